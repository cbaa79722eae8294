/*
 * Turns a product query in the request into a data retrieval and shows its results. doPost and
 * doGet both reach performDataHandling. It builds the query container, resolves the user from
 * request parameters or cookies, runs a CfaDataRequest through processRequest, and passes the
 * result bean to the factory's data display. A missing or empty list of data locations becomes a
 * NoResultsException, so it goes through the same error display as any other failure. HEAD
 * requests only receive a gzip file name built from a random UUID.
 */
package esac.archive.cfa.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.exceptions.NoResultsException;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.interfaces.DataDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.DataRequestErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.servlet.DataHandler;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.cfa.modules.cl.aio.bean.CfaDataContainer;
import esac.archive.cfa.modules.cl.aio.request.CfaDataRequest;
import esac.archive.cfa.modules.cl.aio.utils.CfaTranslator;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CfaDataHandler extends DataHandler {

	private static final long	serialVersionUID	= -6392480600345189441L;

	private static final Logger	logger				= Logger.getLogger(CfaDataHandler.class);

	/**
	 * Logs any failure of the parent initialisation and rethrows it as a ServletException, so the
	 * container treats init as failed.
	 */
	@Override
	public void init() throws ServletException {
		logger.debug("Into CsaDataHandler.init()");
		try {
			super.init();
		}
		catch (Exception e) {
			logger.error("Exception in CsaDataHandler.init()", e);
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
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		logger.debug("Into CsaDataHandler.doPost()");
		// POST requests take the same path as GET.
		doGet(request, response);
	}

	@SuppressWarnings("unchecked")
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		logger.debug("Into CsaDataHandler.doGet()");
		try {
			// Debug request attributes
			if (logger.isDebugEnabled()) {
				logger.debug("===========================================");
				logger.debug("CsaDataHandler -> Request Attributes: ");
				// Each value here is preceded by a space, so a single value logs as [key]=[ v].
				// PASSWORD keys are skipped in any letter case.
				Map<String, String[]> parameterMap = request.getParameterMap();
				if (parameterMap != null) {
					Iterator<Map.Entry<String, String[]>> it = parameterMap.entrySet()
							.iterator();
					while (it.hasNext()) {
						Map.Entry<String, String[]> pairs = it.next();
						if (!pairs.getKey().equalsIgnoreCase("PASSWORD")) {
							String pairStr = "[" + pairs.getKey() + "]=[";
							String[] value = pairs.getValue();
							for (int i = 0; i < value.length; i++) {
								pairStr += " " + value[i];
							}
							logger.debug(pairStr + "]");
						}
					}
				}
				logger.debug("===========================================");
			}
			// End of Debug request attributes

			performDataHandling(request, response);

		}
		catch (ServletException se) {
			// Servlet and IO exceptions are logged rather than propagated, so the container sees a
			// normal completion.
			logger.error("ServletException in CsaDataHandler.doGet()", se);
		}
		catch (IOException ioe) {
			logger.error("IOException in CsaDataHandler.doGet()", ioe);
		}
	}

	/**
	 * Real data handling
	 * 
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	private void performDataHandling(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// Get Project classes factory
		ProjectClassesFactory projectClassesFactory = EnvironmentDefs.getProjectClassesFactory();
		
		// The query and the user are built before the try below, so a failure in either does not
		// reach the error display.
		CfaDataContainer dataContainerInput = CfaTranslator.getProductQuery(request);

		UserTO userTO = getCfaUserDetails(request);
		if (logger.isDebugEnabled()) {
			logger.debug("User: " + userTO.getUserName());
		}

		ProjectDetails projectDetails = new ProjectDetails(EnvironmentDefs.getPROJECT());

		try {
			RetrievalResultbean retrievalResultbean = processRequest(dataContainerInput,
					projectDetails, userTO);

			// Both a null list and an empty list count as no results.
			if ((retrievalResultbean.getDataLocationsArray() == null)
					|| (retrievalResultbean.getDataLocationsArray().size() == 0)) {
				throw new NoResultsException();
			}

			DataDisplayInterface dataDisplay = projectClassesFactory.getDataDisplay(userTO,
					request, response, retrievalResultbean);

			dataDisplay.show();

		}
		catch (Throwable invokingThrowable) {
			// When a cause is present it replaces the thrown object. If either one is not an
			// Exception, the cast fails and the original throwable is wrapped instead.
			Exception invokingException;
			try {
				invokingException = (Exception) invokingThrowable;

				if (invokingThrowable.getCause() != null) {
					invokingException = (Exception) invokingThrowable.getCause();	
				}
			}
			catch (ClassCastException cc) {
				invokingException = new Exception(invokingThrowable);
			}
			
			DataRequestErrorDisplayInterface dataRequestErrorDisplay = projectClassesFactory
					.getDataErrorDisplay(this, request, response, invokingException);

			try {
				// A failure while showing the error page is only logged, so the original error is
				// still logged afterwards.
				dataRequestErrorDisplay.show();
			}
			catch (Exception showException) {
				logger.error("Exception showing DataRequest:", showException);
			}

			logger.error("Exception during DataRequest result display:", invokingException);
		}
	}

	/**
	 * Executes the data request
	 * 
	 * @param dataContainerInput
	 * @param projectDetailsInput
	 * @param currentUser
	 * @return
	 * @throws Exception
	 */
	public RetrievalResultbean processRequest(CfaDataContainer dataContainerInput,
			ProjectDetails projectDetailsInput, UserTO currentUser) throws Exception {

		CfaDataRequest dataRequest = new CfaDataRequest(dataContainerInput, projectDetailsInput,
				currentUser);
		// execute runs before the result bean is read, and any exception it throws reaches the
		// caller unchanged.
		dataRequest.execute();

		return dataRequest.getRetrievalResultbean();
	}

	private UserTO getCfaUserDetails(HttpServletRequest request) {

		// Uses the same lookup as the credentials handler: request parameters first, cookies when
		// those give no user, then statistics information.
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

		// Generate a Responding file name
		String randomStr = UUID.randomUUID().toString();

		if (logger.isDebugEnabled()) {
			logger.debug("HEAD request. Setting filename to: [" + randomStr + "]");
		}

		// Content-Disposition: inline -> lets the browser deal with the resource
		resp.setHeader("Content-Disposition", "inline; filename=\"" + randomStr + ".tar.gz\"");
		resp.setContentType("application/x-gzip");

		resp.setContentLength(0);
	}
}
