/* Stand-in of the form platform: the data model over one bill data entity. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public class IDataModel {

    private final DynamicObject dataEntity;

    public IDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }
}
