/*
 * Describes the DATA_TYPE table as a single shared entity with two string attributes, an
 * identifier and a name, which are registered with the base entity in that order.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity DATA_TYPE of the CFA data model.
 */
public final class EDataType extends CfaEntity {

    private static final EDataType INSTANCE = new EDataType();

    public final Attribute DATA_TYPE_ID = attribute("DATA_TYPE_ID", LiteralType.STRING);
    public final Attribute NAME = attribute("NAME", LiteralType.STRING);

    private EDataType() {
        super("DATA_TYPE");
    }

    public static EDataType getInstance() {
        return INSTANCE;
    }
}
