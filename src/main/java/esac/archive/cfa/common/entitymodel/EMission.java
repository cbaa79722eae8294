/*
 * Describes the MISSION table as a single shared entity with three string attributes: an
 * identifier, a name and a description.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity MISSION of the CFA data model.
 */
public final class EMission extends CfaEntity {

    private static final EMission INSTANCE = new EMission();

    public final Attribute MISSION_ID = attribute("MISSION_ID", LiteralType.STRING);
    public final Attribute NAME = attribute("NAME", LiteralType.STRING);
    public final Attribute DESCRIPTION = attribute("DESCRIPTION", LiteralType.STRING);

    /**
     * The constructor is private, so INSTANCE is the only instance and getInstance is the only way
     * to reach it.
     */
    private EMission() {
        super("MISSION");
    }

    public static EMission getInstance() {
        return INSTANCE;
    }
}
