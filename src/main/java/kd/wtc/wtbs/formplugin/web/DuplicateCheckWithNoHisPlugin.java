/*
 * Blocks save, submit and submit-and-audit when any other non-LD record of the entity shares this
 * record's name or number, including disabled ones. One query fetches the candidates, and the
 * first clash cancels the operation with an error notification.
 */
package kd.wtc.wtbs.formplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 保存、提交时校验名称/编码是否重复，停用的数据也要校验。
 */
@Deprecated
public class DuplicateCheckWithNoHisPlugin extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        if (!StringUtils.equalsAny(operateKey, "save", "submit", "submitandaudit")) {
            return;
        }

        String entityId = this.getView().getEntityId();
        // The primary key is cast directly to Long, so this assumes the entity's key is a Long.
        Long pkValue = (Long)getModel().getDataEntity().getPkValue();
        String name = getModel().getDataEntity().getString("name");
        String number = getModel().getDataEntity().getString("number");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        String queryField = "id, name, number";
        // Unlike the boid-based check, this has no enable condition, so disabled records still
        // count as duplicates.
        QFilter filter = new QFilter("status", "!=", "LD");
        filter.and(new QFilter("name", "=", name).or(new QFilter("number", "=", number)));
        // Only the record itself is excluded by id. Another row with the same boid but a different
        // id can still count as a duplicate.
        filter.and(new QFilter("id", "!=", pkValue));

        DynamicObject[] queryResults = helper.query(queryField, new QFilter[]{filter});

        for(DynamicObject dyObject : queryResults) {
            String nameRes = dyObject.getString("name");
            String numberRes = dyObject.getString("number");
            // A number clash takes priority over a name clash, and the loop stops at the first
            // error.
            if (StringUtils.equals(number, numberRes)) {
                String errMsg = ResManager.loadKDString("编码已存在，请修改", "DuplicateCheckWithNoHisPlugin_0", "wtc-wtbs-formplugin");
                getView().showErrorNotification(errMsg);
                args.setCancel(true);
                break;
            } else if (StringUtils.equals(nameRes, name)) {
                String errMsg = ResManager.loadKDString("名称已存在，请修改。", "DuplicateCheckWithNoHisPlugin_1", "wtc-wtbs-formplugin");
                getView().showErrorNotification(errMsg);
                args.setCancel(true);
                break;
            }
        }
    }
}
