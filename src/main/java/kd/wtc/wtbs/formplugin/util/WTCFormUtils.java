/*
 * Sets tips on form controls and keeps every tip set so far as JSON in the page cache under one
 * key. setTips writes each tip into its control's metadata, then merges the new tips with the
 * cached ones and stores the result. The one-argument getPromptMap reads that cache back. The
 * longer getPromptMap builds tips from data rows by mapping target controls to source fields, and
 * createControlMap supplies the fields a page allows.
 */
package kd.wtc.wtbs.formplugin.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.util.third.collect.ImmutableMap;

/**
 * 表单工具：控件提示的读取和设置。
 */
public class WTCFormUtils {

    private static final String PROMPT_CACHE_KEY = "wtc_promptmap";

    /**
     * 视图已设置的控件提示，控件标识 -> 提示。
     */
    public static Map<String, String> getPromptMap(IFormView view) {
        // Returns a new mutable map on each call, so callers may change it without touching the
        // cache. With no cached value the map is empty.
        String cached = view.getPageCache().get(PROMPT_CACHE_KEY);
        Map<String, String> promptMap = new HashMap<>();
        if (cached != null) {
            promptMap.putAll(JSON.parseObject(cached, new TypeReference<Map<String, String>>() {}));
        }
        return promptMap;
    }

    /**
     * 页面 -> 该页面的字段标识。
     */
    public static Map<String, Set<String>> createControlMap(String page) {
        // The set is the key set of the type's defaults, and the map itself is immutable.
        return ImmutableMap.of(page, EntityMetadataCache.getDataEntityType(page).getDefaults().keySet());
    }

    /**
     * 按 keyMap（页面 -> 目标控件 -> 来源字段）取各目标控件的提示：来源字段须列在 controlMap 中，
     * 提示为 dataMap 中该页面数据的字段值。
     */
    public static Map<String, String> getPromptMap(IFormView view, Map<String, Set<String>> controlMap,
            Map<String, DynamicObject> dataMap, Map<String, Map<String, String>> keyMap, Object defaultPrompt,
            Boolean override) {
        Map<String, String> promptMap = new HashMap<>();
        keyMap.forEach((page, keys) -> keys.forEach((target, source) -> {
            // A source field not listed for its page is skipped; when it is listed, dataMap must
            // hold a row for that page. Example: keyMap {p:{tip1:name}} with name listed yields
            // tip1 -> the row's name, which may be null.
            if (controlMap.getOrDefault(page, Collections.emptySet()).contains(source)) {
                promptMap.put(target, dataMap.get(page).getString(source));
            }
        }));
        return promptMap;
    }

    /**
     * 将提示设置到各控件，并记录在视图中。
     */
    public static void setTips(IFormView view, Map<String, String> tipMap) {
        // Each tip goes into its control's metadata under "tips". Because of Guava's of, a null
        // tip throws.
        tipMap.forEach((key, tip) -> view.updateControlMetadata(key, ImmutableMap.of("tips", tip)));
        // Merging with the cached prompts keeps tips from earlier calls, with new values
        // overwriting the same keys.
        Map<String, String> promptMap = getPromptMap(view);
        promptMap.putAll(tipMap);
        view.getPageCache().put(PROMPT_CACHE_KEY, JSON.toJSONString(promptMap));
    }
}
