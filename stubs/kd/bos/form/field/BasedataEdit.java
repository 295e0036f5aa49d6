/* Stand-in of the form platform: a base data (F7) field; the host fires its listeners. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit {

    private final String key;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key) {
        this.key = key;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** 打开选择列表前通知监听者 */
    public BeforeF7SelectEvent fireBeforeF7Select() {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(() -> key);
        listeners.forEach(listener -> listener.beforeF7Select(event));
        return event;
    }
}
