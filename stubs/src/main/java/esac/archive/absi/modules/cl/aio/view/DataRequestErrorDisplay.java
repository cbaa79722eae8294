/*
 * Stand-in (stubs/) for the ABSI framework's DataRequestErrorDisplay: answers a failed data request with
 * an HTTP status (404 when nothing was found, else 500) and the message as text.
 */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.bean.ErrorBean;
import esac.archive.absi.modules.cl.aio.exceptions.NoResultsException;
import esac.archive.absi.modules.cl.aio.interfaces.DataRequestErrorDisplayInterface;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataRequestErrorDisplay implements DataRequestErrorDisplayInterface {

    protected HttpServlet invokingServlet;
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected Exception errorException;

    public DataRequestErrorDisplay(HttpServlet invokingServlet, HttpServletRequest inputRequest,
            HttpServletResponse inputResponse, Exception inputException) {
        this.invokingServlet = invokingServlet;
        this.request = inputRequest;
        this.response = inputResponse;
        this.errorException = inputException;
    }

    public void show() throws Exception {
        displayHTTP();
    }

    public ErrorBean getErrorCode() {
        ErrorBean errorBean = new ErrorBean();
        errorBean.setCode((errorException instanceof NoResultsException) ? HttpServletResponse.SC_NOT_FOUND
                : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        errorBean.setMessage((errorException.getMessage() != null) ? errorException.getMessage()
                : errorException.toString());
        return errorBean;
    }

    public void displayHTTP() throws Exception {
        ErrorBean errorBean = getErrorCode();
        response.setStatus(errorBean.getCode());
        response.setContentType("text/plain");
        response.getWriter().println(errorBean.getMessage());
    }
}
