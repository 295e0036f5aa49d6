/*
 * Shared helpers for bill form plugins, reached through one static instance. They read the app a
 * form was opened from and copy it into the permission check, tell whether the form came from a
 * workflow task, and read bill system parameters. The exclusion filter queries the person's file
 * versions at the excluded levels and turns their boids into a not-in filter on the given field.
 */
package kd.wtc.wtbs.business.bill;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

/**
 * 单据公共服务。
 */
public class BillCommonService {

    /**
     * Holds no state, so one instance is shared by every caller.
     */
    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    public String getAuthAppIdForFormPlugin(IFormView view) {
        return getAuthAppIdForFormPlugin(view.getFormShowParameter());
    }

    /**
     * 单据打开时所在的应用。
     */
    public String getAuthAppIdForFormPlugin(FormShowParameter formShowParameter) {
        return formShowParameter.getAppId();
    }

    /**
     * 权限校验改用单据打开时所在的应用。
     */
    public void resetAuthCheckInfo(FormShowParameter formShowParameter) {
        // After this, permission checks use the app the form was opened from; opened from app
        // wtam, the shown checkRightAppId becomes wtam.
        formShowParameter.setCheckRightAppId(getAuthAppIdForFormPlugin(formShowParameter));
    }

    /**
     * 是否从工作流任务打开：打开参数带有任务id。
     */
    public boolean sourceWF(IFormView view) {
        // Any non-null value of the wftaskid parameter counts, whatever its type.
        return view.getFormShowParameter().getCustomParam("wftaskid") != null;
    }

    /**
     * 为他人申请的单据是否允许为本人申请。
     */
    public boolean otherBillCanApplyForMyself() {
        // Queries the parameter row afresh on each call.
        return SystemParamQueryUtil.getBillSystemParam().isOtherBillCanApplyForMyself();
    }

    /**
     * 排除不允许选择的档案级别：field 不在该考勤人这些级别档案的 boid 中。
     */
    public QFilter getExcludeAttFileLevelFilter(Object extra, long attPersonId, String field) {
        // Example: person 100 with a version at an excluded level whose boid is 5 yields field not
        // in [5]. Repeated boids collapse through distinct, and with no such versions the list is
        // empty.
        QFilter filter = new QFilter("attperson", "=", attPersonId);
        filter.and(new QFilter("level", "in", SystemParamQueryUtil.getBillSystemParam().getExcludeAttFileLevels()));
        List<Long> boIds = Arrays.stream(new HRBaseServiceHelper(BillUnifyService.ATT_FILE).query("boid", new QFilter[]{filter}))
                .map(file -> file.getLong("boid")).distinct().collect(Collectors.toList());
        return new QFilter(field, "not in", boIds);
    }
}
