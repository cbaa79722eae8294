/*
 * Describes the DATASET table as a single shared entity with five attributes: two string
 * identifiers, a string title, and start and end dates.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity DATASET of the CFA data model.
 */
public final class EDataset extends CfaEntity {

    private static final EDataset INSTANCE = new EDataset();

    /**
     * Each initializer appends to the base entity's list, so the order of these declarations is
     * the order in which getAttributes returns them.
     */
    public final Attribute DATASET_ID = attribute("DATASET_ID", LiteralType.STRING);
    public final Attribute EXPERIMENT_ID = attribute("EXPERIMENT_ID", LiteralType.STRING);
    public final Attribute TITLE = attribute("TITLE", LiteralType.STRING);
    public final Attribute START_DATE = attribute("START_DATE", LiteralType.DATE);
    public final Attribute END_DATE = attribute("END_DATE", LiteralType.DATE);

    private EDataset() {
        super("DATASET");
    }

    public static EDataset getInstance() {
        return INSTANCE;
    }
}
