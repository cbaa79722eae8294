package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the entities of the CFA data model: an entity is named like its table.
 */
public abstract class CfaEntity implements IEntity {

    private final String entityName;
    private final List<Attribute> attributes = new ArrayList<Attribute>();

    protected CfaEntity(String entityName) {
        this.entityName = entityName;
    }

    /** Adds an attribute to the entity, in display order. */
    protected final Attribute attribute(String attributeName, LiteralType literalType) {
        Attribute attribute = new Attribute(this, attributeName, literalType);
        attributes.add(attribute);
        return attribute;
    }

    @Override
    public String getEntityName() {
        return entityName;
    }

    @Override
    public Attribute[] getAttributes() {
        return attributes.toArray(new Attribute[0]);
    }
}
