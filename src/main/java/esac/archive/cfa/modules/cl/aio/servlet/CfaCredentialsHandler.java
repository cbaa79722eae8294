/*
 * Logs a user in or out according to the SUBMIT request parameter, then either redirects to a
 * referral URL or shows a credentials page. doPost and doGet both lead to
 * performCredentialsHandling. It reads the user from request parameters or cookies and asks the
 * inherited processRequest to check a login. A successful login stores an encrypted
 * user|password|host|email string in a cookie named JSESSIONID, and a logout overwrites that
 * cookie with the default user's values. A failed login shows the error display and ends handling,
 * so no redirect or normal display follows it.
 */
package esac.archive.cfa.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.servlet.CredentialsHandler;
import esac.archive.absi.modules.cl.aio.util.Crypt;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;
import esac.archive.cfa.modules.cl.aio.utils.CfaTranslator;
import esac.archive.cfa.modules.cl.aio.view.CfaCredentialsDisplay;
import esac.archive.cfa.modules.cl.aio.view.CfaCredentialsErrorDisplay;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Handles the credentials[login/logout] functionality
 * 
 */
public class CfaCredentialsHandler extends CredentialsHandler {

	private static final long	serialVersionUID	= 6843205693399155603L;

	private static final Logger	logger				= Logger.getLogger(CfaCredentialsHandler.class);

	/**
	 * Logs any failure of the parent initialisation and wraps it in a ServletException, so the
	 * container treats init as failed.
	 */
	@Override
	public void init() throws ServletException {
		logger.debug("Into CsaCredentialsHandler.init()");
		try {
			super.init();
		}
		catch (Exception e) {
			logger.error("Exception in CsaCredentialsHandler.init()", e);
			throw new ServletException(e);
		}
	}

	/**
	 * Delegates to doGet
	 * 
	 * @param request
	 * @param response
	 */
	@SuppressWarnings("unchecked")
	public void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		logger.debug("Into CsaCredentialsHandler.doPost()");
		// POST and GET run the same logic, so form submissions and query-string links are handled
		// alike.
		doGet(request, response);
	}

	@SuppressWarnings("unchecked")
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		logger.debug("Into CsaCredentialsHandler.doGet() " + request.toString());
		try {
			// Debug request attributes
			if (logger.isDebugEnabled()) {
				logger.debug("===========================================");
				logger.debug("CsaCredentialsHandler -> Request Attributes: ");
				// Each parameter is logged as [name]=[v1 v2], with values joined by single spaces.
				// A key equal to PASSWORD in any letter case is skipped, so the password never
				// reaches the log.
				Map<String, String[]> parameterMap = request.getParameterMap();
				if (parameterMap != null) {
					Iterator<Map.Entry<String, String[]>> it = parameterMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String[]> pairs = it.next();
						if (!pairs.getKey().equalsIgnoreCase("PASSWORD")) {
							String pairStr = "[" + pairs.getKey() + "]=[";
							String[] value = pairs.getValue();
							for (int i = 0; i < value.length; i++) {
								pairStr += (i != 0 ? " " : "") + value[i];
							}
							logger.debug(pairStr + "]");
						}
					}
				}
				logger.debug("===========================================");
			}
			// End of Debug request attributes

			performCredentialsHandling(request, response);

		}
		catch (IOException ioe) {
			// Only IOException is caught here, and it is logged rather than passed to the
			// container.
			logger.error("IOException in CsaCredentialsHandler.doGet()", ioe);
		}
	}

	/**
	 * Real credentials handling
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void performCredentialsHandling(HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		// Get Project classes factory
		ProjectClassesFactory projectClassesFactory = EnvironmentDefs.getProjectClassesFactory();

		// Get submit parameter
		String submit = Translator.getValueNotNull(request, "SUBMIT").toUpperCase();
		String referralUrl = null;
		boolean isLoginInRequest = false;
		// Without a query string, the referral comes from a request parameter. With a query
		// string, the referral is parsed from it and the request counts as a login link, which
		// later allows a browser to be redirected.
		if (request.getQueryString() == null){
			referralUrl = request.getParameter(AioConstants.REFERRAL_URL_KEY);
		}
		else{
			referralUrl = CfaTranslator.getReferral(request.getQueryString());
			isLoginInRequest = true;
		}
		
		boolean isNotBrowser = false;
		// A referral containing the non-browser flag marks a scripted client. Such a client is
		// redirected whenever the referral is valid, even when the request had no query string.
		if ((referralUrl != null) && (referralUrl.contains(AioConstants.FLAG_NON_BROWSER))){
			isNotBrowser = true;
		}
		
		UserTO userTO = getCfaUserDetails(request);
		if (logger.isDebugEnabled()) {
			logger.debug("Login input parameters, username: " + userTO.getUserName());
			logger.debug("Login input parameters, submit: " + submit);
			logger.debug("Login referral: " + referralUrl);
			logger.debug("Login is not browser = " + isNotBrowser);
		}

		// The result user starts as the default user, so a logout or any other SUBMIT value
		// displays the default credentials.
		ProjectDetails projectDetails = new ProjectDetails(EnvironmentDefs.getPROJECT());

		// Defaults
		UserTO userTOResult = new UserTO(EnvironmentDefs.getDEFAULT_USERNAME(),
				EnvironmentDefs.getDEFAULT_AIOPASSWORD());

		// SUBMIT was upper-cased, so login, Login and LOGIN all match. Any value other than LOGIN
		// or LOGOUT skips both branches and goes straight to the redirect or display step.
		if (submit.equals("LOGIN")) {
			try {
				userTOResult = super.processRequest(projectDetails, userTO);

				// The fields are joined with | before encryption. For user a, password b, host h
				// and email e, the plain text is a|b|h|e.
				String cookieValue = new Crypt().encrypt(userTOResult.getUserName() + "|"
						+ userTOResult.getPassword() + "|" + EnvironmentDefs.getSERVERHOST() + "|"
						+ userTOResult.getEmail());

				if (logger.isDebugEnabled()) {
					logger.debug("Setting Cookie with user [" + userTOResult.getUserName() + "], email ["
							+ userTOResult.getEmail() + "]");
				}

				// Create the cookie
				Cookie userCookie = new Cookie("JSESSIONID", cookieValue);
				// setting cookie to expiry after session time out
				userCookie.setPath("/");
				// The max age is in seconds and comes from the session inactivity interval, so the
				// cookie lapses with the session. HttpOnly keeps it from page scripts, and Secure
				// is set only when the request itself arrived over a secure channel.
				userCookie.setMaxAge(EnvironmentDefs.getSessionInactiveInterval());
				userCookie.setHttpOnly(true);
				userCookie.setSecure(request.isSecure());

				// Add user cookie
				response.addCookie(userCookie);

			}
			catch (Throwable invokingThrowable) {
				Exception invokingException;
				invokingException = new Exception(invokingThrowable);
				// When the caught throwable has a cause, the cause is wrapped instead, so the
				// error page reports the underlying error rather than the wrapper.
				if (invokingThrowable.getCause() != null) {
					invokingException = new Exception(invokingThrowable.getCause());
				}

				// Show error display
				CfaCredentialsErrorDisplay credentialsErrorDisplay = (CfaCredentialsErrorDisplay) projectClassesFactory
						.getCredentialsErrorDisplay(request, response, invokingException);

				credentialsErrorDisplay.show();

				// Returning here keeps the redirect or success display below from writing to a
				// response the error display has already used.
				return; // Exit queryhandling
			}
		}
		else if (submit.equals("LOGOUT")) {
			// If encryption fails, the cookie keeps this empty value, which still replaces the
			// login cookie.
			String cookieValue = "";

			try {
				cookieValue = new Crypt().encrypt(EnvironmentDefs.getDEFAULT_USERNAME() + "|"
						+ EnvironmentDefs.getDEFAULT_AIOPASSWORD() + "|" + EnvironmentDefs.getSERVERHOST() + "|"
						+ EnvironmentDefs.getMAILTO());
			}
			catch (Exception e) {
				logger.error("Problems crypting credentials", e);
			}

			// Create the cookie
			Cookie userCookie = new Cookie("JSESSIONID", cookieValue);
			userCookie.setVersion(1);

			userCookie.setPath("/");
			// A max age of -1 makes this cookie last only until the browser closes, unlike the
			// fixed lifetime of the login cookie.
			userCookie.setMaxAge(-1);

			// Add user cookie
			response.addCookie(userCookie);
		}

		// A referral counts only when it is non-blank and isOwnUrl accepts it.
		boolean isThereReferrer = ((referralUrl != null) && (referralUrl.trim().length() > 0) && isOwnUrl(request, referralUrl));
		// Check http referrer for returning to the original page, if any (of this site only)
		
		if ((isNotBrowser && isThereReferrer) ||
			(!isNotBrowser && isLoginInRequest && isThereReferrer))
		{
			// A redirect happens for a non-browser client with a valid referral, or for a browser
			// whose request had a query string and a valid referral. A browser posting a referral
			// parameter gets the display instead.
			logger.debug("Redirect response");
			// Redirect
			response.sendRedirect(referralUrl);
		}
		else {
			logger.debug("NO Redirect response --> Display it");
			// Show display
			CfaCredentialsDisplay credentialsDisplay = (CfaCredentialsDisplay) projectClassesFactory
					.getCredentialsDisplay(request, response, userTOResult);

			credentialsDisplay.show();
		}

	}

	/**
	 * Tells if the url is relative or names the host of the request or of this server's links, so that no
	 * login leads to another site
	 * 
	 * @param request
	 * @param url
	 */
	private boolean isOwnUrl(HttpServletRequest request, String url) {
		try {
			URI uri = new URI(url.trim());
			if (uri.getHost() == null) {
				return (uri.getScheme() == null);
			}
			return uri.getHost().equalsIgnoreCase(request.getServerName())
					|| uri.getHost().equalsIgnoreCase(new URI(EnvironmentDefs.getPRODSERVERURL()).getHost());
		}
		catch (URISyntaxException e) {
			// Unparseable URLs are rejected, and so is every URL when the configured production
			// server URL cannot be parsed.
			return false;
		}
	}

	private UserTO getCfaUserDetails(HttpServletRequest request) {

		// User details from the request parameters are used when the translator returns them;
		// otherwise the cookies are read. Translator then adds statistics information before the
		// user is returned.
		UserTO userTO = CfaTranslator.translateUserTO(request);
		if (userTO == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Get user details from cookie");
			}

			userTO = CfaTranslator.translateUserTO(request.getCookies());
		}

		userTO = Translator.setUserTOInfoForStatistics(request, userTO);

		if (logger.isDebugEnabled()) {
			logger.debug("User: [" + userTO.getUserName() + "], email: [" + userTO.getEmail() + "]");
		}

		return userTO;

	}

	/**
	 * Set responding File name in HEAD header
	 * 
	 */
	protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {

		// Set header with the filename
		resp.setHeader("Content-Disposition", "inline; filename=\"credentials.log\"");
		// The zero content length tells the client that no body follows the header.
		resp.setContentLength(0);
	}

}
