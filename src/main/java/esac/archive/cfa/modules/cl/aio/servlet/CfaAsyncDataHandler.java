/*
 * Servlet entry point for asynchronous requests. GET and POST both go through doGet, which logs
 * the request parameters at debug level and hands over to performDataHandling. That method
 * translates the request into a data container and a user, taken from request parameters or else
 * from cookies. It then runs a CfaAsyncDataRequest and shows the request identifier through
 * CfaAsyncDataDisplay. Any failure, including a missing identifier, is unwrapped to its cause and
 * shown through CfaAsyncDataErrorDisplay. HEAD requests only get a random file name header and an
 * empty body.
 */
package esac.archive.cfa.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.servlet.DataHandler;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.cfa.modules.cl.aio.bean.CfaDataContainer;
import esac.archive.cfa.modules.cl.aio.exceptions.NoRequestIdentifierException;
import esac.archive.cfa.modules.cl.aio.request.CfaAsyncDataRequest;
import esac.archive.cfa.modules.cl.aio.utils.CfaTranslator;
import esac.archive.cfa.modules.cl.aio.view.CfaAsyncDataDisplay;
import esac.archive.cfa.modules.cl.aio.view.CfaAsyncDataErrorDisplay;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CfaAsyncDataHandler extends DataHandler
{

    private static final long serialVersionUID = 324244175857400452L;
    private static final Logger logger = Logger.getLogger(CfaAsyncDataHandler.class);

	@Override
	public void init() throws ServletException {
		logger.debug("Into CsaAsyncDataHandler.init()");
		try{
			// Failures in the parent's initialisation are logged and rethrown as ServletException,
			// so the container treats the servlet as failed to initialise.
			super.init();			
		}
		catch(Exception e){
			logger.error("Exception in CsaAsyncDataHandler.init()", e);
			throw new ServletException(e);
		}
	}
		
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		logger.debug("Into CsaAsyncDataHandler.doPost()");		
		// POST is handled exactly as GET.
		doGet(request, response);
	}	
	
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		
		logger.debug("Into CsaAsyncDataHandler.doGet()");				
		try{
			// The parameter dump is built only when debug logging is on, since it concatenates
			// every value of every parameter.
			if (logger.isDebugEnabled())
			{
				logger.debug("===========================================");
				logger.debug("CsaAsyncDataHandler -> Request Attributes: ");
				
				Map<String, String[]> parameterMap = request.getParameterMap();
				
				if (parameterMap != null){
					Iterator<Map.Entry<String, String[]>> it = parameterMap.entrySet().iterator();
					    
					while (it.hasNext()) 
					{
					    Map.Entry<String, String[]> pairs = it.next();
					    
					    String pairStr = "[";
					    
					    pairStr += pairs.getKey() + "]=[";
					    
					    String[] value = pairs.getValue();
					    
					    // Each value is appended with a leading space; for a parameter "a" with
					    // values "1" and "2" the logged line is "[a]=[ 1 2]".
					    for(int i=0;i<value.length;i++){
					    	pairStr += " " + value[i];
					    }
					    
					    logger.debug(pairStr+ "]");
					    
					}
				}
				
				logger.debug("===========================================");
			}
					
			performDataHandling(request, response);	
		}		
		catch(ServletException se){
			// These exceptions are logged and not rethrown, so the container does not see them for
			// this request.
			logger.error("ServletException in CsaAsyncDataHandler.doGet()" , se );
		}		
		catch(IOException ioe){
			logger.error("IOException in CsaAsyncDataHandler.doGet()" , ioe );
		}
	}
	
	private void performDataHandling(HttpServletRequest request, HttpServletResponse response)
	        throws ServletException, IOException
	{
	    // Retrieve from the request the data container info through
	    // CfaTranslator

	    CfaDataContainer dataContainerInput = CfaTranslator
	            .getProductQuery(request);

	    UserTO userTO = getCfaUserDetails(request);

	    ProjectDetails projectDetails = new ProjectDetails(EnvironmentDefs.getPROJECT());

	    try
	    {
	        String reqId = processRequest(dataContainerInput, projectDetails, userTO);

	        // A null identifier is turned into an exception so that it is reported by the same
	        // error display as any other failure below.
	        if (reqId == null)
	        {
	            throw new NoRequestIdentifierException();
	        }

	        CfaAsyncDataDisplay display = new CfaAsyncDataDisplay(request,
	                response, reqId, dataContainerInput.isNotificationOn());

	        display.show();
	    }
	    catch (Throwable invokingThrowable)
	    {
	        // The error display takes an Exception, so the throwable's cause is used when it has
	        // one, and the throwable itself otherwise. If the chosen object is not an Exception,
	        // for example an Error, the cast fails and the original throwable is wrapped in a new
	        // Exception instead.
	        Exception invokingException;
	        try
	        {
	            invokingException = (Exception) invokingThrowable;
	            if (invokingThrowable.getCause() != null)
	            {
	                invokingException = (Exception) invokingThrowable.getCause();
	            }
	        }
	        catch (ClassCastException cc)
	        {
	            if (logger.isDebugEnabled())
	            {
	                logger.debug("ClassCastException when getting the invoking Exception: "
	                        + cc.getMessage());
	            }
	            invokingException = new Exception(invokingThrowable);
	        }

	        CfaAsyncDataErrorDisplay reqErrorDisplay = new CfaAsyncDataErrorDisplay(
	                this, request, response, invokingException);
	        // A failure while rendering the error page is only logged, so the original error is
	        // still logged afterwards.
	        try
	        {
	            reqErrorDisplay.show();
	        }
	        catch (Exception showException)
	        {
	            logger.error("Exception showing Async DataRequest:", showException);
	        }

	        logger.error("Exception during Async DataRequest result display:", invokingException);
	    }
	}

	private UserTO getCfaUserDetails(HttpServletRequest request)
	{
	    UserTO userTO = CfaTranslator.translateUserTO(request);
	    
	    // Credentials given as request parameters take precedence; cookies are read only when the
	    // request yields no user.
	    if (userTO == null)
	    {
	        // If the credentials are not inside the request, then try to find
	        // them in the cookie
	        if (logger.isDebugEnabled())
	        {
	            logger.debug("Get user details from cookie");
	        }
	        userTO = CfaTranslator.translateUserTO(request.getCookies());
	    }
            
        // Add the user details used by the statistics module
        userTO = Translator.setUserTOInfoForStatistics(request, userTO);
        
        if (logger.isDebugEnabled())
        {
            logger.debug("User: [" + userTO.getUserName() +
                    "], email: [" + userTO.getEmail() + "]");
        }
	    
	    return userTO;
	}

	private String processRequest(CfaDataContainer dataContainerInput,
	        ProjectDetails projectDetailsInput, UserTO currentUser)
	        throws Exception
	{
	    // A new request object is made for each call, so no request state is shared between
	    // servlet invocations.
	    CfaAsyncDataRequest dataRequest = new CfaAsyncDataRequest(
	            dataContainerInput, projectDetailsInput, currentUser);

	    dataRequest.execute();

	    // Null here means no identifier was produced, and performDataHandling treats that as a
	    // failure.
	    return dataRequest.getRequestId();
	}
	
	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		
		// A fresh UUID for each HEAD request gives a unique file name such as "<uuid>.txt", sent
		// inline with a zero content length and no body.
		String randomStr = UUID.randomUUID().toString();		
		if (logger.isDebugEnabled())
		{
			logger.debug("HEAD request. Setting filename to: [" + randomStr + "]");
		}
		
		resp.setHeader("Content-Disposition", "inline; filename=\"" + randomStr + ".txt\"");
		resp.setContentLength(0);
		
	}
	
}
