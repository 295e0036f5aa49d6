/* Stand-in of the form platform: the base of a form plugin; the host sets the view and fires the events. */
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;

public abstract class AbstractFormPlugin {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public void preOpenForm(PreOpenFormEventArgs args) {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterLoadData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void beforeClosed(BeforeClosedEvent e) {
    }
}
