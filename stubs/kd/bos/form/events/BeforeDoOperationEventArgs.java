/* Stand-in of the form platform: before an operation runs; a plugin may cancel it. */
package kd.bos.form.events;

import kd.bos.form.operate.FormOperate;

public class BeforeDoOperationEventArgs {

    private final FormOperate source;
    private boolean cancel;

    public BeforeDoOperationEventArgs(FormOperate source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
