/*
 * Configures the bill's attachment panel from the bill system parameters and fills in its hint
 * text. After binding, it pushes the size, count and format limits into the panel's control
 * metadata. It then fetches the hint configured on the prompt page, fills the same three limits
 * into it and sets it on the panel and its related containers. If the view already has a hint for
 * the panel, only the limits are applied and the hint is left untouched.
 */
package kd.wtc.wtbs.formplugin.web;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.formplugin.util.WTCFormUtils;

/**
 * 单据附件上传格式、大小和数量的限制及提示。
 */
public class AttachmentLimitPlugin extends AbstractFormPlugin {

    private static final Log LOG = LogFactory.getLog(AttachmentLimitPlugin.class);
    private static final String ATTACHMENT_PANEL = "attachmentpanel";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 获取附件容量，附件类型，和附件数量
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        // 附件容量
        Integer maxCapacity = billSystemParam.getMaxcapacity();
        // 附件类型
        String attachmentFormat = billSystemParam.getAttachmentFormat();
        // 附件数量
        int maxUploadNums = billSystemParam.getMaxuploadnums();

        // 将获取到的数据更改到附件面板
        Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(3);
        ctrl.put("maxatmsize",maxCapacity);
        ctrl.put("maxatmcount",maxUploadNums);
        ctrl.put("ext",attachmentFormat);
        // The three limits apply even when the hint step below returns early, because the panel
        // metadata is updated before the existing-hint check.
        getView().updateControlMetadata(ATTACHMENT_PANEL,ctrl);

        // The prompt map is read once for the debug log and again in the check below, so with
        // debug logging on it is fetched twice.
        IFormView view = this.getView();
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttachmentLimitPlugin_PromptMap:{}", SerializationUtils.toJsonString(WTCFormUtils.getPromptMap(view)));
        }

        // 获取到附件面板的提示
        if (WTCFormUtils.getPromptMap(view).get(ATTACHMENT_PANEL) != null) {
            // 如果已经有附件提示了那么就不做操作
            return;
        }

        String sourcePage = "wtbs_attachmentprompt";
        String sourceKey = "attachmentpanelap";
        // The control map and the empty data entity below both describe the prompt page, so hint
        // lookup runs against that page's configuration rather than the current bill.
        Map<String, Set<String>> controlMap = WTCFormUtils.createControlMap(sourcePage);

        if (LOG.isDebugEnabled()) {
            LOG.debug("AttachmentLimitPlugin_afterBindData  controlMap： {}", JSON.toJSONString(controlMap));
        }

        // A blank entity of the prompt page type is the only data source passed in, keyed by the
        // page id so keyMap can point to it.
        DynamicObject dataEntity = new DynamicObject(EntityMetadataCache.getDataEntityType(sourcePage));
        Map<String, DynamicObject> dataMap = ImmutableMap.of(sourcePage, dataEntity);

        // Four different controls on this bill all map to the same prompt-page key, so each of
        // them receives the same configured hint.
        Map<String, Map<String, String>> keyMap = ImmutableMap.of(sourcePage,
                ImmutableMap.of("attachflex", sourceKey, "attflex", sourceKey,
                        ATTACHMENT_PANEL, sourceKey,
                        "attchmentcontentpanel", sourceKey));

        // 获取各控件对应的提示
        Map<String, String> promptMap = WTCFormUtils.getPromptMap(view, controlMap, dataMap, keyMap, null, Boolean.TRUE);

        // 筛选出keyMap中存在提示的控件
        final Map<String, String> attachmentPromptMap = keyMap.get(sourcePage).keySet().stream()
                .filter(key -> promptMap.get(key) != null)
                .collect(Collectors.toMap(key -> key, promptMap::get, (v1, v2) -> v1));

        // 遍历该Map并通过MessageFormat装配参数
        attachmentPromptMap.forEach((key, value) -> {
            // MessageFormat fills {0} with capacity, {1} with count and {2} with the format list.
            // For example "max {0}MB, {1} files" with 10 and 5 becomes "max 10MB, 5 files".
            // Numbers use the default locale, so 1000 may show as "1,000". Only existing keys are
            // overwritten with the formatted text.
            attachmentPromptMap.put(key, MessageFormat.format(value, maxCapacity,maxUploadNums,attachmentFormat));
        });
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttachmentLimitPlugin_afterBindData  attachmentPromptMap： {}", JSON.toJSONString(attachmentPromptMap));
        }
        // Only controls that actually had a hint reach this call, because the stream above dropped
        // keys whose prompt was null.
        WTCFormUtils.setTips(view, attachmentPromptMap);
    }
}
