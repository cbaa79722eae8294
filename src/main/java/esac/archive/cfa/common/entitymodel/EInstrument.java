/*
 * Describes the INSTRUMENT table as a single shared entity with four string attributes: its own
 * identifier, an experiment identifier, an observatory identifier and a name.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity INSTRUMENT of the CFA data model.
 */
public final class EInstrument extends CfaEntity {

    private static final EInstrument INSTANCE = new EInstrument();

    public final Attribute INSTRUMENT_ID = attribute("INSTRUMENT_ID", LiteralType.STRING);
    /**
     * These two columns have the same names as the identifiers of EExperiment and EObservatory.
     */
    public final Attribute EXPERIMENT_ID = attribute("EXPERIMENT_ID", LiteralType.STRING);
    public final Attribute OBSERVATORY_ID = attribute("OBSERVATORY_ID", LiteralType.STRING);
    public final Attribute NAME = attribute("NAME", LiteralType.STRING);

    private EInstrument() {
        super("INSTRUMENT");
    }

    public static EInstrument getInstance() {
        return INSTANCE;
    }
}
