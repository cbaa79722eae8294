/*
 * Describes the INSTRUMENT_TYPE table as a single shared entity with two string attributes, an
 * identifier and a name, which are registered in that order.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity INSTRUMENT_TYPE of the CFA data model.
 */
public final class EInstrumentType extends CfaEntity {

    /**
     * Built during class initialization, which the first getInstance call triggers.
     */
    private static final EInstrumentType INSTANCE = new EInstrumentType();

    public final Attribute INSTRUMENT_TYPE_ID = attribute("INSTRUMENT_TYPE_ID", LiteralType.STRING);
    public final Attribute NAME = attribute("NAME", LiteralType.STRING);

    private EInstrumentType() {
        super("INSTRUMENT_TYPE");
    }

    public static EInstrumentType getInstance() {
        return INSTANCE;
    }
}
