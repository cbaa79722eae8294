/*
 * Logs incoming request parameters at debug level, then hands the request to the inherited
 * LoginStatus handling. doPost forwards to doGet. doGet skips any PASSWORD parameter while
 * logging, and it logs servlet and IO exceptions from the parent instead of propagating them.
 */
package esac.archive.cfa.modules.cl.aio.servlet;

import esac.archive.absi.modules.cl.aio.servlet.LoginStatus;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Logs the request parameters and delegates the login status handling to LoginStatus
 * 
 */
public class CfaLoginStatus extends LoginStatus {

	private static final long	serialVersionUID	= -2149989091291703684L;

	private static final Logger	logger				= Logger.getLogger(CfaLoginStatus.class);

	/**
	 * Logs any parent initialisation failure and rethrows it as a ServletException, so the
	 * container treats init as failed.
	 */
	@Override
	public void init() throws ServletException {
		logger.debug("Into LoginStatusCsa.init()");
		try {
			super.init();
		}
		catch (Exception e) {
			logger.error("Exception in LoginStatusCsa.init()", e);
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
		logger.debug("Into LoginStatusCsa.doPost()");
		doGet(request, response);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {

		logger.debug("Into LoginStatusCsa.doGet()");
		try {
			// Debug request attributes
			if (logger.isDebugEnabled()) {
				logger.debug("===========================================");
				logger.debug("LoginStatusCsa -> Request Attributes: ");
				Map<String, String[]> parameterMap = request.getParameterMap();
				if (parameterMap != null) {
					Iterator<Map.Entry<String, String[]>> it = parameterMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String[]> pairs = it.next();
						// Keys equal to PASSWORD in any letter case are skipped, so the password
						// never reaches the log. Other values are each preceded by a space.
						if (pairs.getKey().equalsIgnoreCase("PASSWORD")) {
							continue;
						}
						String pairStr = "[" + pairs.getKey() + "]=[";
						String[] value = pairs.getValue();
						for (int i = 0; i < value.length; i++) {
							pairStr += " " + value[i];
						}
						logger.debug(pairStr + "]");
					}
				}
				logger.debug("===========================================");
			}
			// End of Debug request attributes

			super.doGet(request, response);

		}
		catch (ServletException se) {
			// Exceptions from the parent handling are logged here rather than passed on, so the
			// container sees a normal completion.
			logger.error("ServletException in LoginStatusCsa.doGet()", se);
		}
		catch (IOException ioe) {
			logger.error("IOException in LoginStatusCsa.doGet()", ioe);
		}
	}
}
