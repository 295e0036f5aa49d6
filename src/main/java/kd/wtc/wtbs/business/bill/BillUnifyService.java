/*
 * Fills a bill's attendance person and file fields, and guards editing with a per-bill lock. The
 * person for the logged-in user is found by user id. The file is chosen from the person's
 * versions, sorted by boid: either the current version or the version valid on a date, optionally
 * after removing versions at excluded levels. isMutex takes the lock when an existing bill opens
 * and handleBeforeClose releases it, both keyed by entity id, bill id and current user.
 */
package kd.wtc.wtbs.business.bill;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 单据统一服务：考勤人、考勤档案的初始化和单据编辑锁。
 */
public class BillUnifyService {

    /** 考勤人 */
    public static final String ATT_PERSON = "wtbs_attperson";
    /** 考勤档案版本 */
    public static final String ATT_FILE = "wtbs_attfile";

    /**
     * 当前登录人对应的考勤人id，未入职时为 null。
     */
    public static Long getUserId(IFormView view) {
        // If several persons match, the first returned wins. Null means the user has no person, so
        // callers must check it before unboxing.
        QFilter filter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        DynamicObject[] persons = new HRBaseServiceHelper(ATT_PERSON).query("id", new QFilter[]{filter});
        return persons.length == 0 ? null : persons[0].getLong("id");
    }

    /**
     * Same as the full form with selfService true.
     */
    public static void initAttFileTopVersion(IFormView view, Long attPersonId, String appNumber, String formId, String propKey) {
        initAttFileTopVersion(view, attPersonId, appNumber, formId, propKey, true);
    }

    /**
     * 设置考勤人及其最新版本的考勤档案，selfService 时排除不允许选择的档案级别。
     */
    public static void initAttFileTopVersion(IFormView view, Long attPersonId, String appNumber, String formId,
            String propKey, boolean selfService) {
        // Picks the version flagged iscurrentversion. The Long attPersonId is unboxed, so it must
        // not be null.
        initAttFile(view, attPersonId, propKey, selfService, file -> file.getBoolean("iscurrentversion"));
    }

    public static void initAttFileByDate(IFormView view, Long attPersonId, String appNumber, String formId,
            String propKey, Date date) {
        initAttFileByDate(view, attPersonId, appNumber, formId, propKey, date, true);
    }

    /**
     * 设置考勤人及其在该时刻有效的考勤档案版本（起止日期 yyyy-MM-dd，含当天）。
     */
    public static void initAttFileByDate(IFormView view, Long attPersonId, String appNumber, String formId,
            String propKey, Date date, boolean selfService) {
        // Dates stored as yyyy-MM-dd strings compare correctly as text, so both bounds are
        // inclusive and a version ending on the formatted day still matches. The day is formatted
        // in the JVM's default time zone, and each version needs both dates.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        initAttFile(view, attPersonId, propKey, selfService, file -> file.getString("startdate").compareTo(day) <= 0
                && day.compareTo(file.getString("enddate")) <= 0);
    }

    /**
     * 取满足条件的第一个档案（按 boid），设置考勤人、档案 boid 和档案版本。
     */
    private static void initAttFile(IFormView view, long attPersonId, String propKey, boolean selfService,
            Predicate<DynamicObject> version) {
        // The person is set even when no version matches, and attfile and propKey then keep their
        // previous values. On a match, attfile gets the version's boid and propKey gets its id.
        view.getModel().setValue("personid", attPersonId);
        attFiles(attPersonId, selfService).filter(version).findFirst().ifPresent(file -> {
            view.getModel().setValue("attfile", file.getLong("boid"));
            view.getModel().setValue(propKey, file.getLong("id"));
        });
    }

    /**
     * 考勤人的档案版本，按 boid 排序，selfService 时排除不允许选择的档案级别。
     */
    private static Stream<DynamicObject> attFiles(long attPersonId, boolean selfService) {
        // selfService adds the exclusion filter, which itself runs a second query for boids at
        // excluded levels.
        QFilter filter = new QFilter("attperson", "=", attPersonId);
        if (selfService) {
            filter.and(BillCommonService.getInstance().getExcludeAttFileLevelFilter(null, attPersonId, "boid"));
        }
        // Sorting by boid makes findFirst pick the lowest boid among matching versions. Versions
        // of the same boid keep query order because the sort on an ordered stream is stable.
        return Arrays.stream(new HRBaseServiceHelper(ATT_FILE).query(
                "id, boid, attperson, level, startdate, enddate, iscurrentversion", new QFilter[]{filter}))
                .sorted(Comparator.comparingLong(file -> file.getLong("boid")));
    }

    /**
     * 考勤人可选档案的 boid，已排除不允许选择的档案级别。
     */
    public static List<Long> getAttFileBoIdByAttPersonId(Long attPersonId, String appNumber, String entityId, String propKey) {
        // Because versions are sorted first, the distinct boids come out in ascending order.
        return attFiles(attPersonId, true).map(file -> file.getLong("boid")).distinct().collect(Collectors.toList());
    }

    /**
     * 编辑已有单据时为当前用户加编辑锁；他人持有时提示并只读，返回 true。
     */
    public static boolean isMutex(IFormView view) {
        // An unsaved bill has id 0 and is never locked. Otherwise the check passes only when
        // require returns the current user's id; any other value means another user holds the
        // lock.
        long billId = view.getModel().getDataEntity().getLong("id");
        long userId = RequestContext.get().getCurrUserId();
        if (billId == 0 || DataMutex.require(view.getEntityId(), billId, userId) == userId) {
            return false;
        }
        // Example: user 1 opens bill 7 while user 2 holds it. User 1 sees this tip, the view turns
        // to VIEW, and true is returned.
        view.showTipNotification(ResManager.loadKDString("单据正在被其他用户编辑，当前只能查看。", "BillUnifyService_0",
                "wtc-wtbs-business"));
        view.setStatus(BillOperationStatus.VIEW);
        return true;
    }

    /**
     * 关闭时释放当前用户在该单据上的编辑锁。
     */
    public static void handleBeforeClose(IFormView view) {
        // Passes the current user, so the release is tied to this user as well as to the bill.
        DataMutex.release(view.getEntityId(), view.getModel().getDataEntity().getLong("id"),
                RequestContext.get().getCurrUserId());
    }
}
