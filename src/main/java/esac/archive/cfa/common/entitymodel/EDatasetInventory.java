/*
 * Describes the DATASET_INVENTORY table as a single shared entity with a dataset identifier, start
 * and end times, an instance count and a version string.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

/**
 * Entity DATASET_INVENTORY of the CFA data model.
 */
public final class EDatasetInventory extends CfaEntity {

    private static final EDatasetInventory INSTANCE = new EDatasetInventory();

    public final Attribute DATASET_ID = attribute("DATASET_ID", LiteralType.STRING);
    /**
     * These bounds are typed DATE, as in EDataset, but the columns are named START_TIME and
     * END_TIME rather than START_DATE and END_DATE.
     */
    public final Attribute START_TIME = attribute("START_TIME", LiteralType.DATE);
    public final Attribute END_TIME = attribute("END_TIME", LiteralType.DATE);
    /**
     * NUM_INSTANCES is the only integer attribute of this entity.
     */
    public final Attribute NUM_INSTANCES = attribute("NUM_INSTANCES", LiteralType.INTEGER);
    public final Attribute VERSION = attribute("VERSION", LiteralType.STRING);

    private EDatasetInventory() {
        super("DATASET_INVENTORY");
    }

    public static EDatasetInventory getInstance() {
        return INSTANCE;
    }
}
