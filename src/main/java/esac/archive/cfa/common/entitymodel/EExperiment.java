/*
 * Describes the EXPERIMENT table as a single shared entity with three string attributes: an
 * identifier, a name and a description.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity EXPERIMENT of the CFA data model.
 */
public final class EExperiment extends CfaEntity {

    private static final EExperiment INSTANCE = new EExperiment();

    public final Attribute EXPERIMENT_ID = attribute("EXPERIMENT_ID", LiteralType.STRING);
    public final Attribute NAME = attribute("NAME", LiteralType.STRING);
    public final Attribute DESCRIPTION = attribute("DESCRIPTION", LiteralType.STRING);

    private EExperiment() {
        // This name is what CFAModel.getEntity compares against, ignoring case.
        super("EXPERIMENT");
    }

    public static EExperiment getInstance() {
        return INSTANCE;
    }
}
