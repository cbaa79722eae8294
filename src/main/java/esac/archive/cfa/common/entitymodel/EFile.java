/*
 * Describes the FILE table as a single shared entity with seven attributes: a file identifier, a
 * dataset identifier, a size, three dates and an active flag.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity FILE of the CFA data model.
 */
public final class EFile extends CfaEntity {

    private static final EFile INSTANCE = new EFile();

    public final Attribute LOGICAL_FILE_ID = attribute("LOGICAL_FILE_ID", LiteralType.STRING);
    public final Attribute DATASET_ID = attribute("DATASET_ID", LiteralType.STRING);
    /**
     * FILE_SIZE is the only LONG attribute in the model.
     */
    public final Attribute FILE_SIZE = attribute("FILE_SIZE", LiteralType.LONG);
    public final Attribute START_DATE = attribute("START_DATE", LiteralType.DATE);
    public final Attribute END_DATE = attribute("END_DATE", LiteralType.DATE);
    public final Attribute CAA_INGESTION_DATE = attribute("CAA_INGESTION_DATE", LiteralType.DATE);
    /**
     * ACTIVE is typed INTEGER, not as a distinct boolean type.
     */
    public final Attribute ACTIVE = attribute("ACTIVE", LiteralType.INTEGER);

    private EFile() {
        super("FILE");
    }

    public static EFile getInstance() {
        return INSTANCE;
    }
}
