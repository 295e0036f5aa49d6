/* Stand-in of the form platform: before an F7 list opens: its filters and show parameter. */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {

    private final IDataEntityProperty property;
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(IDataEntityProperty property) {
        this.property = property;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void setCustomQFilters(List<QFilter> filters) {
        customQFilters.clear();
        customQFilters.addAll(filters);
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }
}
