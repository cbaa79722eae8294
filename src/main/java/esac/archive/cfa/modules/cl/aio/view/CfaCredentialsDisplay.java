/*
 * Reports a successful login. Browsers are redirected to the login success page with the user name
 * and referrer URL-encoded as query parameters. Non-browser clients get a one-line confirmation on
 * the parent's writer. The constructors only pass their arguments to the parent.
 */
package esac.archive.cfa.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.view.CredentialsDisplay;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CfaCredentialsDisplay extends CredentialsDisplay {

	private static final Logger logger = Logger.getLogger(CfaCredentialsDisplay.class);
	
	public CfaCredentialsDisplay (
			HttpServletResponse response){
		super(response);
	}
	
	public CfaCredentialsDisplay (HttpServletRequest request,HttpServletResponse response,
			UserTO user) {
		super(request,response,user);
	}
	
	public CfaCredentialsDisplay(HttpServletRequest inputRequest,
			HttpServletResponse inputResponse, Exception inputException) {
		super(inputRequest,inputResponse,inputException);
	}	
	
	public void show() {		
		// Only the presence of this parameter is tested; when it is absent, the client is treated
		// as a browser.
		String nonBrowser = request.getParameter(AioConstants.FLAG_NON_BROWSER);
		String referrer = request.getParameter(AioConstants.REFERRAL_URL_KEY);

		logger.info("In CsaCredentialsDisplay->REFERRING URL: "+ referrer);
		
		try {
			if (nonBrowser == null) {
				// String.valueOf turns a null name or referrer into the text "null", so a request
				// without a referrer redirects with "referrer=null".
				response.sendRedirect(AioConstants.HTML_LOGIN_SUCCESS + "?username="+ URLEncoder.encode(String.valueOf(userTOResult.getUserName()), AioConstants.URL_ENCODING)
						+"&referrer="+URLEncoder.encode(String.valueOf(referrer), AioConstants.URL_ENCODING));
			} else {
				logger.info("Using NonBrowser client. Login of [ "+userTOResult.getUserName()+ " ] sucessfull.");
		        printWriter.println("[" + userTOResult.getUserName() + "] has successfully logged in!");
			}
		} catch (Exception e) {
			// The exception itself is not logged, and show() returns normally after any failure.
			logger.error("Error loading Login success page");
		}

	}

}
