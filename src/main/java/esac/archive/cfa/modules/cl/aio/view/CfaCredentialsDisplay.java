package esac.archive.cfa.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.view.CredentialsDisplay;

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
		String nonBrowser = request.getParameter("NON_BROWSER");
		String referrer = request.getParameter("REFERRER");

		logger.info("In CsaCredentialsDisplay->REFERRING URL: "+ referrer);
		
		try {
			if (nonBrowser == null) {
				response.sendRedirect("html/login_success.shtml?username="+ URLEncoder.encode(String.valueOf(userTOResult.getUserName()), "UTF-8")
						+"&referrer="+URLEncoder.encode(String.valueOf(referrer), "UTF-8"));
			} else {
				logger.info("Using NonBrowser client. Login of [ "+userTOResult.getUserName()+ " ] sucessfull.");
		        printWriter.println("[" + userTOResult.getUserName() + "] has successfully logged in!");
			}
		} catch (Exception e) {
			logger.error("Error loading Login success page");
		}

	}

}
