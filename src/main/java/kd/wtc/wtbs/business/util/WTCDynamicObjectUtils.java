/*
 * Returns a form's entity id, read either from the show parameter's form id or from the view.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * 数据与表单工具。
 */
public class WTCDynamicObjectUtils {

    public static String getEntityId(FormShowParameter formShowParameter) {
        return formShowParameter.getFormId();
    }

    public static String getEntityId(IFormView view) {
        return view.getEntityId();
    }
}
