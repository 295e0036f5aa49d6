/* Stand-in of the form platform: listens for an F7 list about to open. */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
