/* Stand-in of the form platform: before a form opens. */
package kd.bos.form.events;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs {

    private final FormShowParameter formShowParameter;

    public PreOpenFormEventArgs(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
