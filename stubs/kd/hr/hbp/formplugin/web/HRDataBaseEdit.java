/* Stand-in of the form platform: the base of HR edit plugins. */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
}
