/* Stand-in of the form platform: how a bill is opened, with its status. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private BillOperationStatus billStatus;

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
