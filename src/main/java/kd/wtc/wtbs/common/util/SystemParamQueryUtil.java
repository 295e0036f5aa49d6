/*
 * Loads the bill system parameter row and wraps it in BillSystemParam.
 */
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;

/**
 * 系统参数查询。
 */
public class SystemParamQueryUtil {

    private static final String BILL_SYS_PARAM = "wtbs_billsysparam";

    /**
     * 读取单据系统参数行，没有参数行时各项取空值。
     */
    public static BillSystemParam getBillSystemParam() {
        DynamicObject[] rows = new HRBaseServiceHelper(BILL_SYS_PARAM).query(
                "maxcapacity, attachmentformat, maxuploadnums, canapplyformyself, excludelevels", new QFilter[0]);
        // Only the first row is used. With none, a new object carrying the entity's defaults is
        // wrapped instead, so getters read those defaults, or 0, false and null for fields without
        // one.
        return new BillSystemParam(rows.length > 0 ? rows[0] : new DynamicObject(EntityMetadataCache.getDataEntityType(BILL_SYS_PARAM)));
    }
}
