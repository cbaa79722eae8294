/*
 * Describes the OBSERVATORY table as a single shared entity with three string attributes: its
 * identifier, a mission identifier and a name.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity OBSERVATORY of the CFA data model.
 */
public final class EObservatory extends CfaEntity {

    private static final EObservatory INSTANCE = new EObservatory();

    public final Attribute OBSERVATORY_ID = attribute("OBSERVATORY_ID", LiteralType.STRING);
    /**
     * This column has the same name as EMission.MISSION_ID.
     */
    public final Attribute MISSION_ID = attribute("MISSION_ID", LiteralType.STRING);
    public final Attribute NAME = attribute("NAME", LiteralType.STRING);

    private EObservatory() {
        super("OBSERVATORY");
    }

    public static EObservatory getInstance() {
        return INSTANCE;
    }
}
