/*
 * Stand-in (stubs/) for the ABSI framework's MetadataHandler: the base of the metadata query servlet.
 */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.MetadataRequest;

public abstract class MetadataHandler extends AIOServlet {

    private static final long serialVersionUID = 1L;

    /** @return the query's output: its settings, with the result bean and its pagination */
    protected DataContainer processRequest(DataContainer dataContainerInput, ProjectDetails projectDetails,
            UserTO currentUser) throws Exception {
        MetadataRequest metadataRequest = new MetadataRequest(dataContainerInput, projectDetails, currentUser);
        metadataRequest.execute();
        return metadataRequest.getDataContainerOutput();
    }
}
