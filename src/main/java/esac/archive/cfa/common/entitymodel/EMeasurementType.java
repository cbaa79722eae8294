/*
 * Describes the MEASUREMENT_TYPE table as a single shared entity with two string attributes, an
 * identifier and a name, which are registered in that order.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity MEASUREMENT_TYPE of the CFA data model.
 */
public final class EMeasurementType extends CfaEntity {

    /**
     * Built during class initialization, which the first getInstance call triggers.
     */
    private static final EMeasurementType INSTANCE = new EMeasurementType();

    public final Attribute MEASUREMENT_TYPE_ID = attribute("MEASUREMENT_TYPE_ID", LiteralType.STRING);
    public final Attribute NAME = attribute("NAME", LiteralType.STRING);

    private EMeasurementType() {
        super("MEASUREMENT_TYPE");
    }

    public static EMeasurementType getInstance() {
        return INSTANCE;
    }
}
