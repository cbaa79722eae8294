/*
 * Answers an asynchronous data request once it has been queued. A browser client is redirected to
 * a success page carrying the request ID and notification flag. A non-browser client gets a
 * plain-text reply with the request ID, the archive URL to fetch later and a Content-Location
 * header. The constructor only stores state, and show() reads it afterwards.
 */
package esac.archive.cfa.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.interfaces.DataDisplayInterface;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CfaAsyncDataDisplay implements DataDisplayInterface { 


	private static final Logger logger = Logger.getLogger (CfaAsyncDataDisplay.class);	
	private HttpServletRequest request=null;
	private HttpServletResponse response=null;
	private String requestID;
	/**
	 * Defaults to the HTTP protocol constant and is replaced only by a non-blank protocol
	 * parameter from the request.
	 */
	private String protocol=AioConstants.HTTP_PROTOCOL; 
	//boolean to know if the user wants to be notified when the data is ready
	private boolean isNotificationOn; 
	/**
	 * Constructor
	 * @param inputRequest
	 * @param inputResponse
	 * @param inputRequestId
	 * @param notify
	 */
    public CfaAsyncDataDisplay (HttpServletRequest inputRequest,					          
					          HttpServletResponse inputResponse,
					          String inputRequestId,
					          boolean notify){
        // Any exception during setup is logged and swallowed, so the object keeps whatever fields
        // were assigned before the failure.
        try {
        	this.response = inputResponse;
        	this.request = inputRequest;	
        	this.requestID = inputRequestId;	
        	String protocol = Translator.getValueNotNull(request, AioConstants.PROTOCOL_KEY);  
        	// A value of only whitespace, such as "  ", trims to length 0 and leaves the HTTP
        	// default in place.
        	if( protocol.trim().length()>0  )
        		 this.protocol = protocol;
        	isNotificationOn = notify;

        } catch (Exception e) {
            logger.error("Error initializing CsaAsyncDataDisplay", e);
        }			
    }
    
	/**
	 * Shows the DataDisplay on the screen
	 * @throws Exception
	 */
    @Override
    public void show() throws Exception {
    	if(logger.isDebugEnabled())
    		logger.debug("Into CsaAsyncDataDisplay.show(). Protocol: " + this.protocol);
    	// Only the presence of the non-browser flag parameter matters, whatever its value; an
    	// absent flag means a browser.
    	boolean isBrowser = request.getParameter(AioConstants.FLAG_NON_BROWSER)==null;
    	if(isBrowser){
    		// With request ID "abc" and notify true, the query string becomes
    		// "?REQID=abc&NOTIFY=true".
    		response.sendRedirect(AioConstants.HTML_ASYNC_REQ_SUCCESS + "?REQID=" + requestID + "&NOTIFY=" + isNotificationOn );
    	}else{
    		// For request ID "abc" this header is "abc.txt".
    		response.addHeader("Content-Location", requestID+".txt");
    		response.getWriter().println("Your request has been sent.");
    		response.getWriter().println();
    		response.getWriter().println("Your request ID is: [" + requestID + "]");
    		response.getWriter().println();
    		/*
    		 * Add the host in the returned file url.
    		 */
    		response.getWriter().println("The file will be available at http://" +
    				EnvironmentDefs.getSERVERHOST() + "/ftp_public/" + requestID +"/"+requestID+".tar.gz");
    		// The email notice is appended only when the caller asked for notification.
    		if(isNotificationOn){
    			response.getWriter().println();
    			response.getWriter().println("You will be notified by email when the data is ready for download");            			
    		}
    		logger.debug("Response contains location: " +response.containsHeader("Content-Location"));
    	}
    }

}
