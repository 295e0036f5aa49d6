/*
 * Blocks save, submit and submit-and-audit when another enabled, non-LD record of the same entity
 * already uses this record's number or name. One query fetches the candidates, and the first clash
 * found cancels the operation with an error notification.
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
 * 保存、提交时校验已启用数据的名称/编码是否重复。
 */
@Deprecated
public class DuplicateCheckPlugin extends HRDataBaseEdit {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        String operateKey = ((FormOperate)args.getSource()).getOperateKey();
        // Every other operation passes through without a query.
        if (!StringUtils.equalsAny(operateKey, "save", "submit", "submitandaudit")) {
            return;
        }

        String entityId = this.getView().getEntityId();
        // Records are compared by boid rather than id, so other versions that share this record's
        // boid never count as duplicates.
        Long boId = getModel().getDataEntity().getLong("boid");
        String name = getModel().getDataEntity().getString("name");
        String number = getModel().getDataEntity().getString("number");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
        String queryField = "id, name, number";
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("status", "!=", "LD"));
        // The OR is built first and then ANDed in, so it reads as enabled AND not LD AND (name
        // matches OR number matches) AND a different boid.
        filter.and(new QFilter("name", "=", name).or(new QFilter("number", "=", number)));
        filter.and(new QFilter("boid", "!=", boId));

        DynamicObject[] queryResults = helper.query(queryField, new QFilter[]{filter});

        for(DynamicObject dyObject : queryResults) {
            String nameRes = dyObject.getString("name");
            String numberRes = dyObject.getString("number");
            // The number is checked before the name, so a row that matches both reports the number
            // error. The break means only one notification is ever shown.
            if (StringUtils.equals(number, numberRes)) {
                String errMsg = ResManager.loadKDString("编码已存在，请修改", "DuplicateCheckPlugin_0", "wtc-wtbs-formplugin");
                getView().showErrorNotification(errMsg);
                args.setCancel(true);
                break;
            } else if (StringUtils.equals(nameRes, name)) {
                String errMsg = ResManager.loadKDString("名称已存在，请修改。", "DuplicateCheckPlugin_1", "wtc-wtbs-formplugin");
                getView().showErrorNotification(errMsg);
                args.setCancel(true);
                break;
            }
        }
    }
}
