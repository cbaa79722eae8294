package esac.archive.cfa.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.view.CredentialsErrorDisplay;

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

		String nonBrowser = request.getParameter("NON_BROWSER");
		String referrer = request.getParameter("REFERRER");
	
		logger.info("In CsaCredentialsErrorDisplay->REFERRING URL: "+ referrer);
		
		//A browser is redirected to the login error page unless the request
		//carries both a query string and a referrer; otherwise the error text is printed
		
		boolean isLoginInRequest = (request.getQueryString()!=null && referrer != null); 
		
		try {
			if (nonBrowser == null && !isLoginInRequest) {
				response.sendRedirect("html/login_error.shtml?referrer=" + URLEncoder.encode(String.valueOf(referrer), "UTF-8"));
			} else {
				logger.info("Using NonBrowser client. Login failed [ "+ errorException.getCause().getMessage() + " ]");
				
		        printWriter.println("Invalid User Name or Password");
		        printWriter.println();
		        printWriter.println("Please enter a valid user name or password that is authorised to access this requested data.");
		        
			}
		} catch (IOException e) {
			logger.error("Error loading login failure page: "+e.getMessage());
		}
	}				
	
}
