/*
 * Stand-in (stubs/) for the ABSI framework's Attribute: a column of an entity of the data model.
 */
package esac.archive.absi.interfaces.common.entitymodel;

public class Attribute {

    private final IEntity entity;
    private final String attributeName;
    private final LiteralType literalType;

    public Attribute(IEntity entity, String attributeName, LiteralType literalType) {
        this.entity = entity;
        this.attributeName = attributeName;
        this.literalType = literalType;
    }

    /** @return the attribute name, e.g. DATASET_ID */
    public String getAttributeName() {
        return attributeName;
    }

    /** @return the entity and attribute name, e.g. DATASET.DATASET_ID */
    public String getCompleteName() {
        return entity.getEntityName() + "." + attributeName;
    }

    public LiteralType getLiteralType() {
        return literalType;
    }

    public IEntity getEntity() {
        return entity;
    }

    @Override
    public String toString() {
        return getCompleteName();
    }
}
