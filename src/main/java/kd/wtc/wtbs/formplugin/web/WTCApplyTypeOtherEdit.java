/*
 * Edit form for bills filed on behalf of someone else. Before opening, it resolves the authorised
 * app and resets the permission check info. When opened with optype from_ex, it prefills the
 * passed person's attendance file by record date or top version. The file picker hides the user's
 * own files unless configuration allows applying for oneself, and workflow-opened bills lock the
 * file field. The change-person label is always hidden on new bills.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.Date;
import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 为他人申请的单据录单插件，初始化考勤档案并按配置排除本人的档案。
 */
public class WTCApplyTypeOtherEdit extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(WTCApplyTypeOtherEdit.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // 获取授权应用并重设权限校验信息
        BillCommonService.getInstance().getAuthAppIdForFormPlugin(args.getFormShowParameter());
        BillCommonService.getInstance().resetAuthCheckInfo(args.getFormShowParameter());
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit attFileEdit = getView().getControl("attfilebasef7");
        attFileEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String opType = (String) formShowParameter.getCustomParam("optype");
        // Other open types leave the attendance file empty for the user to pick.
        if ("from_ex".equals(opType)) {
            Object attPersonObj = formShowParameter.getCustomParam("personid");
            Long attPerson;
            if (attPersonObj instanceof Long) {
                attPerson = (Long) attPersonObj;
            } else {
                // 前端传递时可能是字符串id
                attPerson = attPersonObj == null ? 0L : Long.parseLong(String.valueOf(attPersonObj));
            }
            String appNumber = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
            String formId = WTCDynamicObjectUtils.getEntityId(this.getView());
            String propKey = "attfilebasef7";
            Object recordDateStr = formShowParameter.getCustomParam("recorddate");
            if (null != recordDateStr) {
                try {
                    Date recordDate = WTCDateUtils.parseDate((String) recordDateStr, "yyyy-MM-dd HH:mm:ss");
                    // The extra false argument separates this call from the self-service overloads
                    // used in WTCApplyTypeEdit. Parse or lookup errors are only logged, leaving
                    // the file unset.
                    BillUnifyService.initAttFileByDate(getView(), attPerson,appNumber,formId, propKey,recordDate,false);
                }catch (Exception e){
                    LOG.warn("WTCApplyTypeEdit.setDirectOpenFormParams initAttFileByDate error:{}", e.getMessage());
                }
            }else {
                BillUnifyService.initAttFileTopVersion(getView(), attPerson,appNumber,formId, propKey,false);
            }
        }
        // This runs for every new bill, whatever its optype.
        this.getView().setVisible(Boolean.FALSE, "lab_changeperson");
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        setAttFileF7Enable();
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        BillUnifyService.isMutex(this.getView());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //过滤
        if ("attfilebasef7".equals(beforeF7SelectEvent.getProperty().getName())) {
            boolean otherBillCanApplyForMyself = BillCommonService.getInstance().otherBillCanApplyForMyself();
            // The self-exclusion only applies when the configuration forbids applying for oneself.
            if (!otherBillCanApplyForMyself) {
                // 不能自己申请，排除自己
                Long attPerson = BillUnifyService.getUserId(this.getView());
                // If the current user cannot be resolved, or resolves to 0, no filter is added and
                // the user's own files stay selectable.
                if (null != attPerson && 0 != attPerson) {
                    QFilter qFilter = new QFilter("attperson.id", "!=", attPerson);
                    // addCustomQFilter appends to any filters already on the event instead of
                    // replacing them.
                    beforeF7SelectEvent.addCustomQFilter(qFilter);
                }
            }
        }
    }

    /**
     * 来源于工作流时考勤档案不可修改
     */
    private void setAttFileF7Enable() {
        boolean sourceWF = BillCommonService.getInstance().sourceWF(this.getView());
        if (sourceWF) {
            String propKey = "attfilebasef7";
            // Only the attendance file field is locked; other fields stay editable for
            // workflow-opened bills.
            this.getView().setEnable(Boolean.FALSE, propKey);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        BillUnifyService.handleBeforeClose(this.getView());
    }
}
