/*
 * Servlet filter guarding product downloads. When the container has not authenticated the request,
 * the filter sets up the session user and, for URLs containing "product-action", checks whether
 * that user may download the product. If not, it checks credentials carried in the request through
 * a CredentialsRequest and, on success, forwards a wrapped request carrying a Basic Authorization
 * header. Missing or rejected credentials lead to a login request. Failures become a plain-text
 * error file for non-browser clients or a redirect to the download error page for browsers.
 */
package esac.archive.cfa.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.exceptions.MalformedException;
import esac.archive.absi.modules.cl.aio.request.CredentialsRequest;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;
import esac.archive.cfa.modules.cl.aio.utils.AuthUtils;
import esac.archive.cfa.modules.cl.aio.utils.CfaTranslator;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.dv.util.Base64;

/**
 * AIO http request filter.
 *
 * Checks that the calling user is authorised before a product download
 * (product-action) and, if not, tries to authenticate with the credentials
 * given in the request.
 */
public class CfaAuthenticationFilter implements Filter
{

    private static final Logger logger = Logger
            .getLogger(CfaAuthenticationFilter.class);

    /**
     * No configuration is read and no state is kept, so init and destroy do nothing.
     */
    @Override
    public void init(FilterConfig config) throws ServletException
    {
    }

    /**
     * Filter method
     */
    public void doFilter(ServletRequest servletRequest,
            ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException
    {

        logger.debug("in CsaAuthenticationFilter");
        
        // Is this a non-browser? OutputStream compatible
        boolean isNotBrowser = false;

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        String authType = request.getAuthType();

        try
        {

            // A null auth type means the container has not authenticated the request, so the
            // filter does its own checks; otherwise it only logs the type and passes the request
            // on.
            if (authType == null)
            {
                // Runs for every unauthenticated request, not only product downloads, before the
                // URL is examined.
                UserTO currentUser = AuthUtils.setSessionUser(request, response);

                String queryString = request.getQueryString();

                logger.debug("QUERYSTRING: " + queryString);

                // The non-browser flag is a substring test on the raw query string, so the marker
                // anywhere in the query turns it on; every later login and error path, including
                // the outer catch, reads this flag.
                if (queryString != null && queryString.contains(AioConstants.FLAG_NON_BROWSER))
                {
                    logger.debug("Setting isNotBrowser");
                    isNotBrowser = true;
                }                

                String requestURL = request.getRequestURL().toString();
             
                
                // Any URL containing "product-action" is checked; an authorised user skips this
                // block and reaches the chain call at the end.
                if (requestURL.contains("product-action"))
                {
                    // product-action is only used to download product
                    
                	try{
	                    // Any MalformedException thrown in this block, including one from the
	                    // downstream chain, gets the dedicated handling below instead of the
	                    // general catch.
	                    if (!AuthUtils.isProductAuthorized(currentUser, request))
	                    {
	                        /*
	                         * Not authorised, try the credentials in the request
	                         */
	                    	
	                    	UserTO userInReq = CfaTranslator.translateUserTO(request);

	                        // A null user means no credentials could be read from the request.
	                        if (userInReq != null)
	                        {
	                            if (logger.isDebugEnabled())
	                            {
	                                logger.debug("User Not NULL. Request URL: "
	                                        + request.getRequestURL().toString());

	                            }
	                            
                            // Add the user details used by the statistics module
                            userInReq = Translator.setUserTOInfoForStatistics(request, userInReq);
	                                
	                            /*
	                             * Check if credentials in request are valid
	                             */
	                            String headerValue = authenticateUser(userInReq);
	                            
	                            // A non-null header means CredentialsRequest accepted the
	                            // credentials; null means the user was rejected as unknown.
	                            if (headerValue != null)
	                            {
	                                /*
	                                 * Authetication with credentials was
	                                 * successful, set the authorization header
	                                 * with them
	                                 */
	                                AuthRequestWrapper reqWrapper = new AuthRequestWrapper(
	                                        request);
	                                // Later calls to getHeader("Authorization") on the wrapper
	                                // return this value, so the next stages see the request as
	                                // carrying Basic credentials.
	                                reqWrapper.addAuthorizationHeader(headerValue);

	                                if (logger.isDebugEnabled())
	                                {
	                                    logger.debug("Setting authorization header");
	                                }

	                                // The wrapper, not the original request, is passed on, and the
	                                // method returns so the chain is not invoked a second time at
	                                // the end.
	                                chain.doFilter(reqWrapper, response);

	                                // Leaving doFilter
	                                return;
	                            }
	                            else
	                            {
	                                // Login with credentials did not work, request login
	                                AuthUtils
	                                        .requestLogin(request, response, isNotBrowser);
	                                
	                                return;
	                            }
	                            
	                        }
	                        else 
	                        {
	                            // No auth details on request, request login
	                            AuthUtils.requestLogin(request, response, isNotBrowser);
	                            
	                            return;
	                        }
	                        
	                    }
                	}
                	catch(MalformedException me){
                		// If MalformedException then display the error message (in case of non browser)
                		// or simply redirect the client to the download error page.
                		if(isNotBrowser){
                			// Non-browser clients get the error text as an inline file named
                			// error.log, so download tools save a readable message instead of a
                			// product.
                			response.setHeader("Content-Disposition",
	                                "inline; filename=\"error.log\"");
	
	                        Writer writer = response.getWriter();
	
	                        writer.write(AioConstants.ERROR_MESSAGE);
	                        
	                        // Leaving doFilter
	                        return;	 
                		}
                		else{
                			// The redirect target is relative, so it resolves against the current
                			// request URL.
                			response
                            .sendRedirect("html/download_error.shtml");
                			
                			// Leaving doFilter
                			return;		
                		}
                	}
                }
            }
            else
            {
                logger.info("Auth type: " + authType);
            }

            // Reached when the auth type is set, when the URL is not a product action, or when the
            // user is already authorised.
            chain.doFilter(servletRequest, servletResponse);
        }

        catch (Exception e)
        {
            // This catch also covers exceptions thrown by the downstream chain, so servlet errors
            // after this filter get the same error handling.
            logger.error("Authentication Filter fatal error: ", e);

            // Once the response is committed, headers can no longer be set and a redirect would
            // fail, so the error is rethrown instead.
            if (response.isCommitted())
            {
                // Too late for an error page: the error of the servlet reaches the container
                throw new ServletException(e);
            }

            if (isNotBrowser)
            {
                response.setHeader("Content-Disposition",
                        "inline; filename=\"error.log\"");

                Writer writer = response.getWriter();

                writer.write(AioConstants.ERROR_MESSAGE);
            }
            else
            {
                response
                        .sendRedirect("html/download_error.shtml");
            }

        }
    }

    /**
     * Returns a Basic header built from the request user's own name and password when
     * CredentialsRequest.execute succeeds, and null when it throws UnknownUserException. Any other
     * exception propagates to doFilter's outer catch. For name "u" and password "p", the
     * credentials "u:p" encode to "dTpw", giving "Basic dTpw".
     */
    private String authenticateUser(UserTO userInReq) throws Exception
    {
        ProjectDetails projectDetails = new ProjectDetails(EnvironmentDefs.getPROJECT());

        UserTO userTOResult = new UserTO(
                EnvironmentDefs.getDEFAULT_USERNAME(),
                EnvironmentDefs.getDEFAULT_AIOPASSWORD());

        String credentialsHeader = null;

        try
        {
            CredentialsRequest credentialsRequest = new CredentialsRequest(null,
                    projectDetails, userInReq);
            credentialsRequest.execute();
            userTOResult = credentialsRequest.getUserTOOutput();
            String credentials = userInReq.getUserName() + ":"
                    + userInReq.getPassword();

            String encodedCredentials = Base64.encode(credentials.getBytes());
            credentialsHeader = "Basic " + encodedCredentials;
        }
        catch (UnknownUserException uue)
        {
            logger.error("Authetication with credentials in request failed. "
                    + uue.getMessage());
            if (logger.isDebugEnabled())
            {
                logger.debug("Auth with credentials in request failed", uue);
            }
        }

        return credentialsHeader;

    }

    @Override
    public void destroy()
    {
    }

    /**
     * Request wrapper that supplies an Authorization header value set after construction; all
     * other headers come from the wrapped request.
     */
    public class AuthRequestWrapper extends HttpServletRequestWrapper
    {

        private String authValue = null;

        public AuthRequestWrapper(HttpServletRequest request)
        {
            super(request);
        }

        public void addAuthorizationHeader(String value)
        {
            authValue = value;
        }

        @Override
        public String getHeader(String name)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("[ReqWrapper] getHeader(" + name + ")");
            }
            // The name is compared ignoring case, as HTTP header names are case-insensitive. Only
            // getHeader is overridden, so other header accessors still see the wrapped request's
            // own headers.
            if (name.equalsIgnoreCase("Authorization"))
            {
                return authValue;
            }
            else
            {
                return super.getHeader(name);
            }
        }
    }

}
