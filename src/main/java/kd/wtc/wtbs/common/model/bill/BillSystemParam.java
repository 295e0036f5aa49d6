/*
 * Typed getters over one parameter row. Each read goes to the row at call time, so a missing field
 * reads as 0, false, null or an empty list.
 */
package kd.wtc.wtbs.common.model.bill;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 单据系统参数，读自参数行。
 */
public class BillSystemParam {

    private final DynamicObject row;

    public BillSystemParam(DynamicObject row) {
        this.row = row;
    }

    /** 附件容量（MB） */
    public Integer getMaxcapacity() {
        // The long is cast to int, so the result is never null even though the return type is
        // Integer.
        return (int) row.getLong("maxcapacity");
    }

    /** 附件格式，逗号分隔 */
    public String getAttachmentFormat() {
        return row.getString("attachmentformat");
    }

    /** 附件数量 */
    public int getMaxuploadnums() {
        return (int) row.getLong("maxuploadnums");
    }

    /** 为他人申请的单据是否允许为本人申请 */
    public boolean isOtherBillCanApplyForMyself() {
        return row.getBoolean("canapplyformyself");
    }

    /** 不允许选择的考勤档案级别 */
    public List<String> getExcludeAttFileLevels() {
        String levels = row.getString("excludelevels");
        // No value gives an empty list. "A,B" gives [A, B] with no trimming, and the list is
        // fixed-size.
        return levels == null ? Collections.emptyList() : Arrays.asList(levels.split(","));
    }
}
