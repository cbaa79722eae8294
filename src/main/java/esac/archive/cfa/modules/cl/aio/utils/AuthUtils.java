package esac.archive.cfa.modules.cl.aio.utils;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.util.Crypt;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.cfa.cl.remoting.CFAServiceProxy;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.xerces.impl.dv.util.Base64;

/**
 * Class with static methods to permit authorization in the whole
 * application of CAIO.
 */
public class AuthUtils {

	private static final Logger logger = Logger.getLogger(AuthUtils.class);

	/**
	 * Builds the user for the request from the Basic authorization header.
	 * If no credentials are given, the user is taken from the login cookie,
	 * and if there is none, an anonymous user is logged in.
	 *
	 * @param inputRequest
	 * @param inputResponse
	 * @return
	 */
	public static UserTO setSessionUser(HttpServletRequest inputRequest, HttpServletResponse inputResponse) {

		logger.debug("In AuthUtils.setSessionUser()");

		try {
			UserTO user = new UserTO();
			String userName = null;
			String password = null;

			String auth = inputRequest.getHeader("Authorization");
			String[] credentials = parseUsernameAndPassword(auth);

			// Header credentials are used only when they parse into exactly two parts. Otherwise
			// the cookie is tried, then an anonymous login.
			if ((credentials != null) && (credentials.length == 2)) {
				userName = credentials[0];
				password = credentials[1];
			}

			if ((userName == null) || (password == null)) {
				logger.info("Getting user from cookie");
				user = getUserFromCookie(inputRequest);

				if (user == null) {
					logger.info("Setting anonymous user");
					user = new UserTO(AioConstants.ANONYMOUS_USER, AioConstants.ANONYMOUS_USER);
					user.setOrigin(AioConstants.ORIGIN);
					// If the service login returns null, the local anonymous UserTO is kept.
					UserTO anonymousUser = CFAServiceProxy.getInstance().doLogin(user);
					if (anonymousUser != null) {
						logger.debug("====> anonymousUser" + anonymousUser.toString());
						user = anonymousUser;
					}
				} else {
					logger.info("User already logged in: " + user.getUserName() + ", " + user.getEmail());
				}
			} else {
				user.setUserName(userName);
				user.setPassword(password);
			}

			// The origin is set on every successful path.
			user.setOrigin(AioConstants.ORIGIN);

			return user;

		} catch (Exception e) {
			logger.error("Error creating session user. Setting Anonymous user instead.");
			if (logger.isDebugEnabled()) {
				logger.debug("Session cannot be created because user does not exist.", e);
			}
			// On any failure the anonymous user is returned without an origin and without a
			// service login.
			return new UserTO(AioConstants.ANONYMOUS_USER, AioConstants.ANONYMOUS_USER);
		}
	}

	private static String[] parseUsernameAndPassword(String auth) {
		if (auth == null) {
			return null;
		}

		if (!auth.toLowerCase().startsWith("basic ")) {
			return null;
		}
		// The prefix check ignores case. 6 is the length of "basic ".
		auth = auth.substring(6).trim();

		// Decode and parse the authorization credentials
		String unencoded = new String(Base64.decode(auth));

		// The split is at the first colon, so a password may contain colons: "ann:a:b" gives "ann"
		// and "a:b". Both parts are trimmed, so surrounding spaces are lost.
		int colon = unencoded.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String username = unencoded.substring(0, colon).trim();
		String password = unencoded.substring(colon + 1).trim();

		return new String[] { username, password };
	}

	/**
	 * Gets the already logged in user from the login cookie, if a valid
	 * one for this server exists.
	 *
	 * @param inputRequest
	 * @return
	 */
	private static UserTO getUserFromCookie(HttpServletRequest inputRequest) {

		UserTO cookieUser = null;

		Cookie[] cookies = inputRequest.getCookies();

		String userName = "";
		String pwd = "";
		String email = null;

		if ((cookies != null) && (cookies.length > 0)) {
			for (int i = 0; i < cookies.length; i++) {
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("COOKIES_NAME: " + cookies[i].getName());
					}
					// Every cookie is tried, and a later valid cookie overwrites an earlier one,
					// so the last valid one wins. A cookie that fails decryption or lacks four "|"
					// fields is skipped. StringTokenizer skips empty fields, so "a||h|e" gives
					// only three tokens and is rejected.
					String cookieValue = new Crypt().decrypt(cookies[i].getValue());

					StringTokenizer st = new StringTokenizer(cookieValue, "|");

					String userNameTmp = st.nextToken();
					String passwordTmp = st.nextToken();
					String hostNameTmp = st.nextToken();
					String emailTmp = st.nextToken();

					if (logger.isDebugEnabled()) {
						logger.debug("getUserFromCookie(). hostNameTmp: " + hostNameTmp);
					}

					// This ties the cookie to this server. Throwing routes the cookie into the
					// catch, which discards it.
					if (!hostNameTmp.equalsIgnoreCase(EnvironmentDefs.getSERVERHOST())) {
						throw new Exception("To be removed if we want single sign-on");
					}

					userName = userNameTmp;
					pwd = passwordTmp;
					email = emailTmp;

				} catch (Exception e) {
					logger.debug("Cookie not valid due to: " + e.getMessage());
				}
			}
		}
		// A user is returned only when both name and password are non-empty.
		if ((userName == null) || (userName.length() == 0) || (pwd == null) || (pwd.length() == 0)) {
			logger.info("In getUserFromCookie. User is empty.");
			return null;
		} else {
			cookieUser = new UserTO();
			cookieUser.setUserName(userName);
			cookieUser.setPassword(pwd);
			cookieUser.setEmail(email);
			cookieUser.setOrigin(AioConstants.ORIGIN);
			return cookieUser;
		}
	}

	/**
	 * Shows the Login popup or responds the login request.
	 *
	 * @param request
	 * @param response
	 * @param isNotBrowser
	 * @throws IOException
	 */
	public static void requestLogin(HttpServletRequest request, HttpServletResponse response, boolean isNotBrowser) throws IOException {

		performLogin(request, response, isNotBrowser);
	}

	/**
	 * This method asks the user to log in.
	 * If the login request comes from browser, then the login pop up page will be presented. Otherwise,
	 * LOGIN_REQUESTED and the referral URL are written to indicate to the client that a login operation is required.
	 *
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private static void performLogin(HttpServletRequest request, HttpServletResponse response, boolean isNotBrowser) throws IOException {

		if (logger.isDebugEnabled()) {
			logger.debug("At performLogin(req, res) - NOT BROWSER?: " + isNotBrowser);
		}

		if (isNotBrowser) {
			// the request is for a stand alone client (curl).
			performCommandLineLogin(request, response);
		} else {
			response.setContentType(AioConstants.CONTENT_TYPE_HTML);
			PrintWriter out = response.getWriter();

			CfaUtils.htmlHeader(out);

			CfaUtils.htmlBodyStart(out, "onload=\"popupform()\"");

			out.println("      <p>&nbsp;</p>");
			out.println("      <h1>Download requested.</h1>");
			out.println("      <p><a href=\"javascript: window.close()\">Close this page</a></p>");
			out.println("      <p>&nbsp;</p>");

			CfaUtils.htmlBodyEndBeforeFooter(out);

			// Javascript Popup window is launched at page loading
			out.println("<script type=\"text/javascript\">");
			out.println("function popupform() {");

			// Let's try to detect if popup blocker is running
			out.println("var blocked = false;");

			// A 1x1 probe window is opened and closed. If it cannot be closed, the popup is
			// treated as blocked.
			out.println("myWindow = window.open('','','width=1,height=1,left=0,top=0,scrollbars=no');");
			out.println("if (myWindow) {");
			out.println("try {");
			out.println("myWindow.close();");
			out.println("} catch (eOpera) {");
			out.println("// It won't close a window if it didn't open; hence it was probably blocked.");
			out.println("alert('OPERA   " + AioConstants.BLOCKED_POPUP_MESSAGE + "');");
			out.println("blocked = true;");
			out.println("}");
			out.println("}");

			out.println("var popUp = window.open(\"" + AioConstants.HTML_LOGIN + "\", \"Login\", \"height=530, width=1200, scrollbars=no, toolbar=no, status=no, resizable=no, menubar=no\");");

			out.println("if(popUp == null || typeof popUp === 'undefined' || !popUp || popUp.closed || typeof popUp.closed === 'undefined') {");
			out.println("blocked = true;");
			out.println("alert(' BLOCKED  " + AioConstants.BLOCKED_POPUP_MESSAGE + "');");
			out.println("}");
			out.println("else {");

			out.println("popUp.onload = function() {");
			out.println("setTimeout(function() {");
			// A popup still at screenX 0 after loading is treated as blocked.
			out.println("if(popUp.screenX === 0) {");
			out.println("blocked = true;");
			out.println("alert(' TIMEOUT" + AioConstants.BLOCKED_POPUP_MESSAGE + "');");
			out.println("}");
			out.println("}, 0);");
			out.println("};");
			out.println("};");

			// Let's try and focus the popup...
			out.println("if(!blocked) {");
			out.println("popUp.focus();");
			out.println("}");
			out.println("};");
			out.println("</script>");

			CfaUtils.htmlFooter(out);

		}
	}

	/**
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private static void performCommandLineLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setHeader("Content-Disposition", "inline; filename=\"authentication.log\"");
		PrintWriter out = response.getWriter();
		// The body is "LOGIN_REQUESTED <referral URL>" on one line, with no line break.
		out.write(AioConstants.REQUEST_LOGIN);

		logger.info("REQUEST_URL: " + request.getRequestURL());
		logger.info("QUERY_STRING: " + request.getQueryString());
		logger.info("SERVLET_PATH: " + request.getServletPath());

		// The URL to invoke when CAIO server receives a right username/pwd
		StringBuffer referralURL = new StringBuffer();
		referralURL.append(EnvironmentDefs.getPRODSERVERURL());
		String servletPath = request.getServletPath();
		if ((servletPath != null) && !servletPath.isEmpty()) {
			// Drops the leading slash of the servlet path. Like the logout redirect, this assumes
			// the server URL ends with a slash.
			referralURL.append(request.getServletPath().substring(1)); // The first letter of the servlet path is a slash
		}
		String query = request.getQueryString();
		if ((query != null) && !query.isEmpty()) {
			referralURL.append("?");
			referralURL.append(query);
		}

		out.write(" " + referralURL.toString());
	}

	/**
	 * This method logs out the user.
	 *
	 * @param response
	 * @param currentUser
	 * @throws IOException
	 */
	public static void requestLogout(HttpServletResponse response, UserTO currentUser, boolean isNotBrowser) throws IOException {
		logger.debug("In AuthUtils.requestLogout.");
		if (isNotBrowser) {
			// Response for curl clients
			logger.info("Log out requested. Session will now end.");
			response.getWriter().println("Log out requested. Session will now end.");
		} else {
			// Browsers are redirected to the login servlet with SUBMIT=Logout.
			response.sendRedirect(EnvironmentDefs.getPRODSERVERURL() + AioConstants.LOGIN_ACTION_SERVLET + "SUBMIT=Logout");
		}
	}

	/**
	 * Checks if metadata is authorized for the user.
	 *
	 * @param user
	 * @param request
	 * @return true if is authorized, false otherwise
	 * @throws Exception
	 */
	public static Boolean isMetadataAuthorized(UserTO user, HttpServletRequest request) throws Exception {

		if (user == null) {
			logger.info("User is null");
			return false;
		}

		// Any non-null user, anonymous included, may see metadata.
		return true;
	}

	/**
	 * Checks if product is authorized for the user.
	 *
	 * @param user
	 * @param request
	 * @return true if is authorized, false otherwise
	 * @throws Exception
	 */
	public static Boolean isProductAuthorized(UserTO user, HttpServletRequest request) throws Exception {
		if (user == null) {
			logger.info("User is null, so not authorized to retrieve this product.");
			return false;
		}

		// The anonymous name is compared case-sensitively, and the user name must be non-null.
		if (user.getUserName().equals(AioConstants.ANONYMOUS_USER)) {
			logger.info("Anonymous users are not authorized to retrieve this product.");
			return false;
		}

		return true;
	}

	/**
	 * Gets the url for login user.
	 *
	 * @param request
	 * @param user
	 * @return the url for login user
	 */
	public static String getUrlForLoginUser(HttpServletRequest request, UserTO user, boolean isNotBrowser) {
		if (logger.isDebugEnabled()) {
			logger.debug("Incoming URL: " + request.getRequestURL());
			logger.debug("QUERY string: " + request.getQueryString());
			logger.debug("Incoming servlet path: " + request.getServletPath());
		}

		StringBuffer urlForLogin = new StringBuffer();
		urlForLogin.append(AioConstants.LOGIN_ACTION_SERVLET); // like "login-action?

		// User name and password are URL-encoded as UTF-8.
		urlForLogin.append("USERNAME" + "=" + URLEncoder.encode(user.getUserName(), StandardCharsets.UTF_8));
		urlForLogin.append(AioConstants.AMPERSAND + "PASSWORD" + "=" + URLEncoder.encode(user.getPassword(), StandardCharsets.UTF_8));
		urlForLogin.append(AioConstants.AMPERSAND + "SUBMIT=LOGIN");

		// Concat the REFERRAL URL (in other words, the request has a error and
		// needs authentication)

		String query = request.getQueryString();
		if ((query != null) && !query.isEmpty()) {
			// The referrer is the request URL plus its query without login parameters, wrapped in
			// parentheses and not URL-encoded.
			urlForLogin.append(AioConstants.AMPERSAND+AioConstants.REFERRAL_URL_KEY+"=");
			urlForLogin.append("(");
			urlForLogin.append(request.getRequestURL().toString() + "?");
			String queryWithoutLogin = removeLoginParameters(query);
			urlForLogin.append(queryWithoutLogin +")");
		}

		// If the request coming from client is a command line (like curl) then a flag is added to indicate login-action pipeline to not
		// display the popup page but instead to return a response in plain text to indicate the request was successful.
		if (isNotBrowser) {
			urlForLogin.append(AioConstants.AMPERSAND+AioConstants.FLAG_NON_BROWSER);
		}

		// At this point we have something like:
		// login-action?USERNAME=...&PASSWORD=...&SUBMIT=LOGIN&REFERRER=(...)&NON_BROWSER
		logger.info("FORWARD TO: login-action for user " + user.getUserName());
		return urlForLogin.toString();
	}
	
	/**
	 * Get the query parameters from the input and remove the Login ones (USERNAME and PASSWORD).
	 * @param query
	 * @return
	 */
	private static String removeLoginParameters(String query) {

		// "&" has no special meaning in a regular expression, so this splits on the literal
		// character.
		String[] splittedQuery = query.split(AioConstants.AMPERSAND);
		StringBuilder newQuery = new StringBuilder();

		logger.debug("splitted size= "+splittedQuery.length);

		for (int i=0;i<splittedQuery.length;i++) {
			// Drops any parameter whose text contains USERNAME or PASSWORD in any case, values
			// included: "A=1&username=x&B=mypassword" becomes "A=1".
			if (!(splittedQuery[i].toUpperCase().contains("USERNAME") || splittedQuery[i].toUpperCase().contains("PASSWORD"))) {
				if (newQuery.length() !=0) {
					newQuery.append(AioConstants.AMPERSAND);
				}
				newQuery.append(splittedQuery[i]);
				logger.debug("appending= "+splittedQuery[i]);
			}
		}
		return newQuery.toString();
	}


}
