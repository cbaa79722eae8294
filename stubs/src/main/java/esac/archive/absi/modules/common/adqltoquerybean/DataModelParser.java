/*
 * Stand-in (stubs/) for the ABSI framework's DataModelParser: holds the data model that queries are read against.
 */
package esac.archive.absi.modules.common.adqltoquerybean;

import esac.archive.absi.interfaces.common.entitymodel.IModel;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

public class DataModelParser {

    private static IModel model;

    public static synchronized void setModel(IModel inputModel) {
        model = inputModel;
    }

    /** @return the model set, or the archive model of the settings when none was */
    public static synchronized IModel getModel() {
        if (model == null) {
            model = EnvironmentDefs.getARCHIVE_MODEL();
        }
        return model;
    }
}
