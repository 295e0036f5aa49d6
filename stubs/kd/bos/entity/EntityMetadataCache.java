/*
 * Stand-in of the form platform: entity types from the shipped metadata, metadata/<entity>.json on
 * the class path (field key -> default); an entity without one has no defaults.
 */
package kd.bos.entity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entityName) {
        InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + entityName + ".json");
        Map<String, Object> defaults = new LinkedHashMap<>();
        if (in != null) {
            try (Scanner scanner = new Scanner(in, StandardCharsets.UTF_8)) {
                defaults.putAll(JSON.parseObject(scanner.useDelimiter("\\A").next()));
            }
        }
        return new DynamicObjectType(defaults);
    }
}
