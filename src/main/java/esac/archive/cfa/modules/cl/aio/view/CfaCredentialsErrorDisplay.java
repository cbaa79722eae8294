/*
 * Reports a failed login. A browser is sent to the login error page with the encoded referrer. A
 * non-browser client, or any request that carries both a query string and a referrer, gets a
 * plain-text invalid-credentials message on the parent's writer.
 */
package esac.archive.cfa.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.view.CredentialsErrorDisplay;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CfaCredentialsErrorDisplay extends CredentialsErrorDisplay {

	Logger logger = Logger.getLogger(CfaCredentialsErrorDisplay.class);
	
	public CfaCredentialsErrorDisplay (HttpServletRequest request,					          
            HttpServletResponse response){
		super(request,response);
	}		

	public CfaCredentialsErrorDisplay (HttpServletRequest request,					          
            HttpServletResponse response,Exception errorException){
		super(request,response,errorException);
	}	
	
	public void show() {

		String nonBrowser = request.getParameter(AioConstants.FLAG_NON_BROWSER);
		String referrer = request.getParameter(AioConstants.REFERRAL_URL_KEY);
	
		logger.info("In CsaCredentialsErrorDisplay->REFERRING URL: "+ referrer);
		
		//A browser is redirected to the login error page unless the request
		//carries both a query string and a referrer; otherwise the error text is printed
		
		boolean isLoginInRequest = (request.getQueryString()!=null && referrer != null); 
		
		try {
			if (nonBrowser == null && !isLoginInRequest) {
				// When no referrer parameter exists, String.valueOf yields the text "null", and
				// that text is what gets encoded.
				response.sendRedirect(AioConstants.HTML_LOGIN_ERROR + "?referrer=" + URLEncoder.encode(String.valueOf(referrer), AioConstants.URL_ENCODING));
			} else {
				// This log line reads the message of the error exception's cause, not the
				// exception's own message.
				logger.info("Using NonBrowser client. Login failed [ "+ errorException.getCause().getMessage() + " ]");
				
		        // The same text goes to both non-browser clients and browser requests that carry a
		        // query string and a referrer.
		        printWriter.println("Invalid User Name or Password");
		        printWriter.println();
		        printWriter.println("Please enter a valid user name or password that is authorised to access this requested data.");
		        
			}
		} catch (IOException e) {
			// Only IOException is caught here; any other exception propagates out of show().
			logger.error("Error loading login failure page: "+e.getMessage());
		}
	}				
	
}
