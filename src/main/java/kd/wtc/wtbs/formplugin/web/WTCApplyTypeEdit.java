/*
 * Edit form for bills where the applicant is either the user themself or someone chosen by HR.
 * When a new bill is created, it fills in the person, the attendance file and the apply type from
 * the open parameters, or from the logged-in user when no person is given. It limits the
 * attendance-file picker to the chosen person's allowed files and shows the change-person label
 * only when the user has more than one file. Mutex and close handling are passed on to
 * BillUnifyService.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 申请类型可选的单据录单插件，区分本人操作和人事操作，
 * 根据打开参数或当前登录人初始化考勤人和考勤档案。
 */
public class WTCApplyTypeEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(WTCApplyTypeEdit.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 申请类型（本人操作和人事操作）
        String applytyperadio = (String) formShowParameter.getCustomParam("applytyperadio");
        Long attfile = (Long) formShowParameter.getCustomParam("attfilebasef7");
        Long attfileBo = (Long) formShowParameter.getCustomParam("attfile");
        Long attperson = (Long) formShowParameter.getCustomParam("personid");
        List<Long> idList = (List<Long>)  formShowParameter.getCustomParam("idList");
        String opType = (String) formShowParameter.getCustomParam("optype");
        // A missing or zero personid means the form was opened directly, so the logged-in user
        // becomes the applicant.
        if (null == attperson || 0 == attperson) {
            setDirectOpenFormParams();
        } else {
            // For from_ex, the passed person goes through the same defaulting path as a direct
            // open. Without from_ex and with no idList, nothing is filled.
            if ("from_ex".equals(opType)) {
                setDirectOpenFormParams(attperson);
            } else if (idList != null) {
                getModel().setValue("applytyperadio", applytyperadio);
                // Only the self-service type "0" copies the person and files. The change-person
                // label is shown when idList holds more than one entry, for example two ids.
                if (HRStringUtils.equals(applytyperadio, "0")) {
                    getModel().setValue("personid", attperson);
                    this.getView().setVisible(idList.size() > 1, "lab_changeperson");
                    getModel().setValue("attfile", attfileBo);
                    if (null != attfile) {
                        // The attendance-file F7 is only set when a value was passed, but the boid
                        // field attfile is always set, even if it is null.
                        getModel().setValue("attfilebasef7", attfile);
                    }
                }
            }
        }
    }

    /**
     * 直接打开页面时默认使用当前登录人
     */
    private void setDirectOpenFormParams() {
        // The user id is resolved from the view by BillUnifyService and may come back null or
        // zero, which the overload treats as not onboarded.
        Long attPerson = BillUnifyService.getUserId(this.getView());
        setDirectOpenFormParams(attPerson);
    }

    /**
     * 直接打开页面的默认值
     * @param attPerson 考勤人id
     */
    private void setDirectOpenFormParams(Long attPerson) {
        if (Objects.nonNull(attPerson) && 0 != attPerson) {
            //直接打开单据默认值为本人操作
            getModel().setValue("applytyperadio", "0");
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            String appNumber = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
            String formId = WTCDynamicObjectUtils.getEntityId(formShowParameter);
            String propKey = "attfilebasef7";
            Object recordDateStr = formShowParameter.getCustomParam("recorddate");
            // Without recorddate, the top version of the attendance file is used. With it, the
            // file valid on that moment is chosen.
            if (null == recordDateStr) {
                BillUnifyService.initAttFileTopVersion(getView(),attPerson,appNumber,formId, propKey);
            }else {
                try {
                    // The parameter must be a String in "yyyy-MM-dd HH:mm:ss" form. A parse or
                    // lookup failure is only logged at warn, so the attendance file stays empty.
                    Date recordDate = WTCDateUtils.parseDate((String) recordDateStr, "yyyy-MM-dd HH:mm:ss");
                    BillUnifyService.initAttFileByDate(getView(),attPerson,appNumber,formId, propKey,recordDate);
                }catch (Exception e){
                    LOG.warn("WTCApplyTypeEdit.setDirectOpenFormParams initAttFileByDate error:{}", e.getMessage());
                }
            }
        }else {
            // 您未完成入职，请先完成入职。
            getView().showTipNotification(
                    ResManager.loadKDString("您未完成入职，请先完成入职。", "WTCApplyTypeList_1",
                            "wtc-wtbs-formplugin"));
        }

    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 来源于工作流时隐藏切换人员
        boolean sourceWF = BillCommonService.getInstance().sourceWF(this.getView());
        // Workflow-opened bills always hide the change-person label.
        if (sourceWF) {
            this.getView().setVisible(Boolean.FALSE, "lab_changeperson");
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        BillUnifyService.isMutex(this.getView());
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Loaded bills recompute the label visibility from the logged-in user's files, not from
        // the bill's person.
        this.setChangeVisible();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit attFileEdit = getView().getControl("attfilebasef7");
        // Registering here is what makes beforeF7Select below run for the attendance-file field.
        attFileEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //过滤
        if ("attfilebasef7".equals(beforeF7SelectEvent.getProperty().getName())) {
            Object attPerson = this.getModel().getValue("personid");
            Long attPersonId;
            // personid may hold the loaded base-data object or a raw Long id, so both forms are
            // accepted.
            if (attPerson instanceof DynamicObject) {
                attPersonId = ((DynamicObject) attPerson).getLong("id");
            } else {
                attPersonId = (Long) attPerson;
            }
            if (null == attPersonId) {
                attPersonId = BillUnifyService.getUserId(this.getView());
            }
            // If no id can be resolved at all, the filter uses 0.
            long personId = 0;
            if (null != attPersonId) {
                personId = attPersonId;
            }
            List<QFilter> qFilters = new ArrayList<>(1);
            QFilter qFilter = new QFilter("attperson", "=", personId);
            qFilters.add(qFilter);
            // 排除不允许选择的档案级别
            QFilter excludeAttFileLevelFilter = BillCommonService.getInstance().getExcludeAttFileLevelFilter(null, personId, "boid");
            qFilters.add(excludeAttFileLevelFilter);
            beforeF7SelectEvent.setCustomQFilters(qFilters);
            // The picker is told to skip org control, so the person and level filters alone decide
            // which files it offers.
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("ignoreorgcontrol", Boolean.TRUE);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        BillUnifyService.handleBeforeClose(this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // The label is recomputed only after a successful operation, since a save can change the
        // bill status.
        if (null != operationResult && operationResult.isSuccess()) {
            setChangeVisible();
        }
    }

    /**
     * 新增或编辑时，当前登录人有多个考勤档案才显示切换人员。
     */
    private void setChangeVisible() {
        // The cast assumes the form was opened with a BillShowParameter. Views and other statuses
        // leave the label as it is.
        BillOperationStatus billStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        if (BillOperationStatus.EDIT == billStatus || BillOperationStatus.ADDNEW == billStatus) {
            Long userId = BillUnifyService.getUserId(this.getView());
            if (null == userId || 0 == userId) {
                return;
            }
            String appNumber = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
            String entityId = this.getView().getEntityId();
            List<Long> idList = BillUnifyService.getAttFileBoIdByAttPersonId(userId, appNumber, entityId, "attfilebasef7");
            // Visibility depends on how many attendance-file boids the logged-in user has for this
            // app and entity. With one file or none, the label is hidden.
            this.getView().setVisible(idList.size() > 1, "lab_changeperson");
        }
    }
}
