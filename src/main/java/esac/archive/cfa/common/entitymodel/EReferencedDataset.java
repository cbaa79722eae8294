/*
 * Describes the REFERENCED_DATASET table as a single shared entity with two string attributes, an
 * identifier and a title, which are registered in that order.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity REFERENCED_DATASET of the CFA data model.
 */
public final class EReferencedDataset extends CfaEntity {

    private static final EReferencedDataset INSTANCE = new EReferencedDataset();

    public final Attribute REFERENCED_DATASET_ID = attribute("REFERENCED_DATASET_ID", LiteralType.STRING);
    public final Attribute TITLE = attribute("TITLE", LiteralType.STRING);

    /**
     * The constructor is private, so INSTANCE is the only instance and getInstance is the only way
     * to reach it.
     */
    private EReferencedDataset() {
        super("REFERENCED_DATASET");
    }

    public static EReferencedDataset getInstance() {
        return INSTANCE;
    }
}
