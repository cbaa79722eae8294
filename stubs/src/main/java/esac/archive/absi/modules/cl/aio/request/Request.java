/*
 * Stand-in (stubs/) for the ABSI framework's Request: a request to the archive server, with its input,
 * project and user.
 */
package esac.archive.absi.modules.cl.aio.request;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;

import java.io.Serializable;

public class Request implements Serializable {

    private static final long serialVersionUID = 1L;

    private final transient DataContainer dataContainerInput;
    private final ProjectDetails projectDetails;
    private UserTO userTO;

    public Request(DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) {
        this.dataContainerInput = dataContainerInput;
        this.projectDetails = projectDetails;
        this.userTO = userTO;
    }

    /** Readies the request before it is sent; a plain request needs nothing. */
    public void prepare() throws Exception {
    }

    public DataContainer getDataContainerInput() {
        return dataContainerInput;
    }

    public ProjectDetails getProjectDetails() {
        return projectDetails;
    }

    public UserTO getUserTO() {
        return userTO;
    }

    public void setUserTO(UserTO userTO) {
        this.userTO = userTO;
    }
}
