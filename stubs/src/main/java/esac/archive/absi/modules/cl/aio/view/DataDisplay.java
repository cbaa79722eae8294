/*
 * Stand-in (stubs/) for the ABSI framework's DataDisplay: over HTTP (the PROTOCOL parameter, HTTP by
 * default) streams the package the archive server prepared as an attachment; else writes its location.
 */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.interfaces.DataDisplayInterface;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataDisplay implements DataDisplayInterface {

    protected UserTO userTO;
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected RetrievalResultbean retrievalResultbean;
    protected String protocol = "HTTP";

    public DataDisplay(UserTO inputUserTO, HttpServletRequest inputRequest, HttpServletResponse inputResponse,
            RetrievalResultbean inputRetrievalResultbean) {
        this.userTO = inputUserTO;
        this.request = inputRequest;
        this.response = inputResponse;
        this.retrievalResultbean = inputRetrievalResultbean;
        String requestProtocol = Translator.getValueNotNull(inputRequest, "PROTOCOL");
        if (requestProtocol.trim().length() > 0) {
            this.protocol = requestProtocol.trim();
        }
    }

    public void show() throws Exception {
        if ("HTTP".equalsIgnoreCase(protocol)) {
            File file = new File(retrievalResultbean.getDataLocationsArray().get(0));
            response.setContentType("application/x-gzip");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
            response.setContentLengthLong(file.length());
            Files.copy(file.toPath(), response.getOutputStream());
        } else {
            response.setContentType("text/plain");
            for (String location : retrievalResultbean.getDataLocationsArray()) {
                response.getWriter().println(location);
            }
        }
    }
}
