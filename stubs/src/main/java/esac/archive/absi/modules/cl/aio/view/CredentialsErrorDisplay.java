/*
 * Stand-in (stubs/) for the ABSI framework's CredentialsErrorDisplay: the base of the display of a
 * refused log-in.
 */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.interfaces.CredentialsErrorDisplayInterface;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class CredentialsErrorDisplay implements CredentialsErrorDisplayInterface {

    private static final Logger logger = Logger.getLogger(CredentialsErrorDisplay.class);

    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected PrintWriter printWriter;
    protected Exception errorException;

    public CredentialsErrorDisplay(HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
        this.response = response;
        try {
            this.printWriter = response.getWriter();
        } catch (Exception e) {
            logger.error("Exception in CredentialsErrorDisplay()", e);
        }
    }

    public CredentialsErrorDisplay(HttpServletRequest request, HttpServletResponse response,
            Exception errorException) {
        this(request, response);
        this.errorException = errorException;
    }
}
