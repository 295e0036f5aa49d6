/* Stand-in of the form platform: how a form is opened: form id, app, permission-check app, custom params. */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter {

    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private String formId;
    private String appId;
    private String checkRightAppId;

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }
}
