/*
 * Describes the PARAMETER table as a single shared entity with three string attributes: its
 * identifier, a dataset identifier and a name.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity PARAMETER of the CFA data model.
 */
public final class EParameter extends CfaEntity {

    private static final EParameter INSTANCE = new EParameter();

    public final Attribute PARAMETER_ID = attribute("PARAMETER_ID", LiteralType.STRING);
    /**
     * This column has the same name as the DATASET_ID attributes of EDataset and EFile.
     */
    public final Attribute DATASET_ID = attribute("DATASET_ID", LiteralType.STRING);
    public final Attribute NAME = attribute("NAME", LiteralType.STRING);

    private EParameter() {
        super("PARAMETER");
    }

    public static EParameter getInstance() {
        return INSTANCE;
    }
}
