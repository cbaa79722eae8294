/*
 * Stand-in (stubs/) for the ABSI framework's MetadataErrorDisplay: answers a failed metadata query with a
 * VOTable whose QUERY_STATUS is ERROR for return type VOTABLE, else with status 500 and the message as text.
 */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.interfaces.MetadataErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.util.VOTABLE;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class MetadataErrorDisplay implements MetadataErrorDisplayInterface {

    private static final Logger logger = Logger.getLogger(MetadataErrorDisplay.class);

    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected PrintWriter printWriter;
    protected Exception errorException;
    protected String returnType;

    public MetadataErrorDisplay(HttpServletRequest inputRequest, HttpServletResponse inputResponse,
            Exception inputException, String inputReturnType) {
        this.request = inputRequest;
        this.response = inputResponse;
        this.errorException = inputException;
        this.returnType = inputReturnType;
        try {
            this.printWriter = inputResponse.getWriter();
        } catch (Exception e) {
            logger.error("Exception in MetadataErrorDisplay()", e);
        }
    }

    public void show() {
        if ("VOTABLE".equalsIgnoreCase(returnType)) {
            displayVOTable();
        } else {
            displayHTTP();
        }
    }

    public void displayVOTable() {
        response.setContentType("text/xml");
        VOTABLE voTable = new VOTABLE(printWriter);
        voTable.DTD();
        voTable.add(0, "version=\"1.1\"");
        voTable.add(2, "type=\"results\"");
        voTable.INFO("QUERY_STATUS", "ERROR", VOTABLE.escape(getMessage()));
        voTable.add(3);
        voTable.add(1);
    }

    public void displayHTTP() {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setContentType("text/plain");
        printWriter.println(getMessage());
    }

    /** @return the message of the error's cause, which the handlers wrap */
    private String getMessage() {
        Throwable error = (errorException.getCause() != null) ? errorException.getCause() : errorException;
        return (error.getMessage() != null) ? error.getMessage() : error.toString();
    }
}
