/*
 * Stand-in (stubs/) for the ABSI framework's CredentialsDisplay: the base of the display of a log-in.
 */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.interfaces.CredentialsDisplayInterface;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class CredentialsDisplay implements CredentialsDisplayInterface {

    private static final Logger logger = Logger.getLogger(CredentialsDisplay.class);

    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected PrintWriter printWriter;
    protected UserTO userTOResult;
    protected Exception errorException;

    public CredentialsDisplay(HttpServletResponse response) {
        this.response = response;
        try {
            this.printWriter = response.getWriter();
        } catch (Exception e) {
            logger.error("Exception in CredentialsDisplay()", e);
        }
    }

    public CredentialsDisplay(HttpServletRequest request, HttpServletResponse response, UserTO user) {
        this(response);
        this.request = request;
        this.userTOResult = user;
    }

    public CredentialsDisplay(HttpServletRequest request, HttpServletResponse response, Exception errorException) {
        this(response);
        this.request = request;
        this.errorException = errorException;
    }
}
