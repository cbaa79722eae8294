/*
 * Stand-in (stubs/) for the ABSI framework's IEntity: an entity (table) of an archive data model.
 */
package esac.archive.absi.interfaces.common.entitymodel;

public interface IEntity {

    String getEntityName();

    Attribute[] getAttributes();
}
