/* Stand-in of the form platform: an open form; it records what plugins do to it for the host to print. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.BasedataEdit;

public class IFormView {

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final Map<String, Object> controls = new LinkedHashMap<>();
    public final Map<String, Boolean> visible = new LinkedHashMap<>();
    public final Map<String, Boolean> enable = new LinkedHashMap<>();
    public final List<String> notifications = new ArrayList<>();
    public final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    public final Map<String, String> pageCache = new LinkedHashMap<>();
    public BillOperationStatus status;

    public IFormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    /** 实体编码即表单编码 */
    public String getEntityId() {
        return formShowParameter.getFormId();
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        // In this stub any key yields a base data field, made on first request and then reused.
        return (T) controls.computeIfAbsent(key, BasedataEdit::new);
    }

    public Map<String, String> getPageCache() {
        return pageCache;
    }

    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enable.put(key, value);
        }
    }

    public void setStatus(BillOperationStatus status) {
        this.status = status;
    }

    public void showTipNotification(String message) {
        // In this stub the notification is only recorded as text with a tip or error prefix, where
        // the platform shows it to the user.
        notifications.add("tip: " + message);
    }

    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }
}
