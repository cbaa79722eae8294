/*
 * Describes the QL_DATASET table as a single shared entity with two string attributes, an
 * identifier and a title, which are registered in that order.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity QL_DATASET of the CFA data model.
 */
public final class EQlDataset extends CfaEntity {

    /**
     * Built during class initialization, which the first getInstance call triggers.
     */
    private static final EQlDataset INSTANCE = new EQlDataset();

    public final Attribute QL_DATASET_ID = attribute("QL_DATASET_ID", LiteralType.STRING);
    public final Attribute TITLE = attribute("TITLE", LiteralType.STRING);

    private EQlDataset() {
        super("QL_DATASET");
    }

    public static EQlDataset getInstance() {
        return INSTANCE;
    }
}
