/*
 * Stand-in (stubs/) for the ABSI framework's MetadataRequest: runs a metadata query at the archive server.
 */
package esac.archive.absi.modules.cl.aio.request;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

public class MetadataRequest extends Request {

    private static final long serialVersionUID = 1L;

    private transient DataContainer dataContainerOutput;

    public MetadataRequest(DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) {
        super(dataContainerInput, projectDetails, userTO);
    }

    public void execute() throws Exception {
        prepare();
        dataContainerOutput = getDataContainerInput();
        dataContainerOutput.setResultBean(EnvironmentDefs.getProjectClassesFactory().getServer()
                .doQuery(getDataContainerInput(), getUserTO()));
    }

    /** @return the query settings of the input, with the result bean and its pagination */
    public DataContainer getDataContainerOutput() {
        return dataContainerOutput;
    }
}
