/*
 * Stand-in (stubs/) for the ABSI framework's CredentialsHandler: the base of the log-in servlet.
 */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.CredentialsRequest;

public abstract class CredentialsHandler extends AIOServlet {

    private static final long serialVersionUID = 1L;

    /** @return the logged in user; UnknownUserException when the log-in is refused */
    protected UserTO processRequest(ProjectDetails projectDetails, UserTO currentUser) throws Exception {
        CredentialsRequest credentialsRequest = new CredentialsRequest(null, projectDetails, currentUser);
        credentialsRequest.execute();
        return credentialsRequest.getUserTOOutput();
    }
}
