/*
 * Stand-in (stubs/) for the ABSI framework's MetadataDisplay: the base of the display of a metadata result.
 */
package esac.archive.absi.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class MetadataDisplay implements MetadataDisplayInterface {

    private static final Logger logger = Logger.getLogger(MetadataDisplay.class);

    protected HttpServletRequest request;
    protected HttpServletResponse response;
    protected PrintWriter printWriter;
    protected DataContainer dataContainerOutput;

    public MetadataDisplay(HttpServletRequest inputRequest, HttpServletResponse inputResponse,
            DataContainer inputDataContainer) {
        this.request = inputRequest;
        this.response = inputResponse;
        this.dataContainerOutput = inputDataContainer;
        try {
            this.printWriter = inputResponse.getWriter();
        } catch (Exception e) {
            logger.error("Exception in MetadataDisplay()", e);
        }
    }
}
