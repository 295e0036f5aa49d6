/* Stand-in of the form platform: a field, known by its key. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
