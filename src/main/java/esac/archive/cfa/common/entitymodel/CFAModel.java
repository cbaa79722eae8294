/*
 * Holds the single CFA data model, which gathers the one shared instance of each of the thirteen
 * entity classes into public fields. getEntities lists those entities in a fixed order, and
 * getEntity scans that list to resolve a table name to its entity, ignoring case.
 */
package esac.archive.cfa.common.entitymodel;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.entitymodel.IModel;

/**
 * The CFA data model: its entities, each named like its table.
 */
public final class CFAModel implements IModel {

    /**
     * Built during class initialization; the field initializers below then call each entity's
     * getInstance, so every entity class is initialized along with the model.
     */
    private static final CFAModel INSTANCE = new CFAModel();

    public final EMission MISSION = EMission.getInstance();
    public final EObservatory OBSERVATORY = EObservatory.getInstance();
    public final EExperiment EXPERIMENT = EExperiment.getInstance();
    public final EInstrument INSTRUMENT = EInstrument.getInstance();
    public final EInstrumentType INSTRUMENT_TYPE = EInstrumentType.getInstance();
    public final EMeasurementType MEASUREMENT_TYPE = EMeasurementType.getInstance();
    public final EDataset DATASET = EDataset.getInstance();
    public final EQlDataset QL_DATASET = EQlDataset.getInstance();
    public final EDataType DATA_TYPE = EDataType.getInstance();
    public final EFile FILE = EFile.getInstance();
    public final EParameter PARAMETER = EParameter.getInstance();
    public final EReferencedDataset REFERENCED_DATASET = EReferencedDataset.getInstance();
    public final EDatasetInventory DATASET_INVENTORY = EDatasetInventory.getInstance();

    private CFAModel() {
    }

    public static CFAModel getInstance() {
        return INSTANCE;
    }

    @Override
    public IEntity[] getEntities() {
        // A fresh array is built on each call, so a caller can overwrite it without changing the
        // model; this order is also the order getEntity searches in.
        return new IEntity[] { MISSION, OBSERVATORY, EXPERIMENT, INSTRUMENT, INSTRUMENT_TYPE, MEASUREMENT_TYPE,
                DATASET, QL_DATASET, DATA_TYPE, FILE, PARAMETER, REFERENCED_DATASET, DATASET_INVENTORY };
    }

    @Override
    public IEntity getEntity(String entityName) {
        for (IEntity entity : getEntities()) {
            // The match ignores case: "dataset" and "DATASET" both resolve to DATASET, and a null
            // name matches no entity.
            if (entity.getEntityName().equalsIgnoreCase(entityName)) {
                return entity;
            }
        }
        // Reached when no entity has that name, including when the name is null.
        return null;
    }
}
