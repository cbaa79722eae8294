/*
 * Stand-in (stubs/) for the ABSI framework's archive data model type.
 */
package esac.archive.absi.interfaces.common.entitymodel;

public interface IModel {

    /** @return the entity of that name, ignoring case, or null */
    IEntity getEntity(String entityName);

    IEntity[] getEntities();
}
