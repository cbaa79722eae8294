/*
 * Stand-in (stubs/) for the ABSI framework's CredentialsRequest: logs a user in at the archive server.
 */
package esac.archive.absi.modules.cl.aio.request;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

public class CredentialsRequest extends Request {

    private static final long serialVersionUID = 1L;

    private UserTO userTOOutput;

    public CredentialsRequest(DataContainer dataContainerInput, ProjectDetails projectDetails, UserTO userTO) {
        super(dataContainerInput, projectDetails, userTO);
    }

    /** @throws esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException when the log-in is refused */
    public void execute() throws Exception {
        prepare();
        userTOOutput = EnvironmentDefs.getProjectClassesFactory().getServer().doLogin(getUserTO());
    }

    public UserTO getUserTOOutput() {
        return userTOOutput;
    }
}
