package esac.archive.cfa.modules.cl.aio.servlet;

import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.servlet.MetadataHandler;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;
import esac.archive.cfa.modules.cl.aio.utils.CfaTranslator;
import esac.archive.cfa.modules.cl.aio.view.CfaMetadataDisplay;
import esac.archive.cfa.modules.cl.aio.view.CfaMetadataErrorDisplay;
import esac.archive.cfa.modules.cl.aio.view.CfaUmlDisplay;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Metadata handler servlet for the AIO.
 * The functionality we have implemented is the following:
 * <ul> 
 * <li>A doGet method that handles a given request from the Client</li>
 * <li>A doPost method that call the doGet method if a POST request is performed.</li>
 * <li>A doHead method that sets the content type and file name for the requested return type</li>
 * </ul>
 */
public class CfaMetadataHandler extends MetadataHandler {

	/**
	 * Serial ID.
	 */
	private static final long serialVersionUID = 1953638367649933618L;
	private static final Logger logger = Logger.getLogger(CfaMetadataHandler.class);

	/**
	 * Initializes the servlet.
	 */
	@Override
	public void init() throws ServletException {
		logger.debug("Into CsaMetadataHandler.init()");
		try {
			super.init();
		} catch (Exception e) {
			logger.error("Exception in CsaMetadataHandler.init()", e);
			// Wrapping in ServletException makes the container refuse to put the servlet into
			// service.
			throw new ServletException(e);
		}
	}

	/**
	 * Method to handle the post query. The request is handled the same way as a GET request.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		logger.debug("Into CsaMetadataHandler.doPost()");
		// POST is served exactly like GET, so parameters may come from the query string or the
		// form body.
		this.doGet(request, response);
	}

	/**
	 * Method to handle the get query. The query is analyzed and the
	 * specific method to handle the query is called.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		logger.debug("Into CsaMetadataHandler.doGet()");
		try {

			// Some debugging code to print the query and all its parameters
			// and values
			if (logger.isDebugEnabled()) {
				logger.debug("Request: " + request.toString());
				logger.debug("===========================================");
				logger.debug("CsaMetadataHandler -> Request Attributes: ");
				Map<String, String[]> parameterMap = request.getParameterMap();
				if (parameterMap != null) {
					Iterator<Map.Entry<String, String[]>> it = parameterMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String[]> pairs = it.next();
						String pairStr = "[" + pairs.getKey() + "]=[";
						String[] value = pairs.getValue();
						for (int i = 0; i < value.length; i++) {
							pairStr = pairStr + " " + value[i];
						}
						logger.debug(pairStr + "]");
					}
				}

				logger.debug("===========================================");
			}

			performDataHandling(request, response);

		} catch (ServletException se) {
			logger.error("ServletException in CsaMetadataHandler.doGet()", se);
		} catch (IOException ioe) {
			logger.error("IOException in CsaMetadataHandler.doGet()", ioe);
		} catch (Exception e) {
			logger.error("Exception in CsaMetadataHandler.doGet()", e);
		}
	}

	/**
	 * Method that performs the retrieval of the data, handling any possible exception. 
	 * Exceptions will be of type Exception but information about sub-exception will be reported.
	 * <br>The steps performed here are:
	 * <ul>
	 * <li>It receives the kind of request from the query with the associated parameters</li>
	 * <li>Retrieves the appropriate data</li>
	 * <li>Display the data in the appropriate format</li>
	 * <li>Any exception is tracked</li>
	 * </ul>
	 * 
	 * @param request The request we get from the Client
	 * @param response The response we created to the Client
	 * @throws ServletException
	 * @throws IOException
	 * @throws Exception
	 */
	private void performDataHandling(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, Exception {

		// Starts as an empty container so the error handler still has a container to read the
		// return type from if parsing throws.
		DataContainer dataContainerInput = new DataContainer();
		DataContainer dataContainerOutput = null;

		logger.info("CSA Metadata Query:" + request.getQueryString());

		try {
			// Parse the metadata query from the request
			dataContainerInput = CfaTranslator.getMetadataQuery(request);

			// Check format
			if (AioConstants.FORMAT_METADATA.equalsIgnoreCase(dataContainerInput.getFormat())) {

				String resourceClass = dataContainerInput.getResourceClass();
				String returnType = dataContainerInput.getReturnType();
				CfaUmlDisplay umlDisplay = new CfaUmlDisplay(response, resourceClass, returnType);
				umlDisplay.show();

			} else {

				// Project Information
				ProjectDetails projectDetails = new ProjectDetails(EnvironmentDefs.getPROJECT());

				// Upper-cased so it can be matched by exact string against the streamed formats
				// list.
				String returnType = dataContainerInput.getReturnType().toUpperCase();

				// With default pagination, streamed formats are output page by page in a loop.
				if (dataContainerInput.getDefaultPagination() && EnvironmentDefs.getStreamedFormats().contains(returnType)) {
					dataContainerInput.setStreamedFormat(true);
				}
				
				// The user is resolved once and reused for every page of a streamed result.
				UserTO userTO = getCfaUserDetails(request);
				
				boolean recordsPending = true;
				boolean firstCycle = true;
				
				// The body always runs once. It repeats only for streamed formats while the last
				// page reported pending records.
				while ((dataContainerInput.isStreamedFormat() && recordsPending) || firstCycle) {

					dataContainerOutput = processRequest(dataContainerInput, projectDetails, userTO);

					int nrOfMaxRecords = EnvironmentDefs.getDEFAULT_MAXIMUM_RECORDS_LIMIT();
					
					// Reject queries whose result exceeds the maximum records limit
					if ((dataContainerOutput.getPaginationRB().getCountItems() > nrOfMaxRecords) && 
							((dataContainerInput.getPaginationQB().getPageSize() > nrOfMaxRecords ) || dataContainerInput.isStreamedFormat())) {
						throw new QuotaExceededException("Maximum number of records exceeded");
					}
					
					CfaMetadataDisplay metadataDisplay = new CfaMetadataDisplay(request, response, dataContainerOutput);
					metadataDisplay.show();
					
					recordsPending = Translator.areRecordsPending(dataContainerOutput.getPaginationRB());
					// The next pagination is stored after every page. Outside streaming the loop
					// ends after the first pass anyway.
					PaginationQB newPaginationInput = Translator.getNextPagination(dataContainerInput.getPaginationQB());
					dataContainerInput.setPaginationQB(newPaginationInput);
					firstCycle = false;
				}
			}

		} catch (Throwable invokingThrowable) {

			// When the throwable has a cause, the cause is wrapped instead of the throwable, so
			// the error display reports the underlying failure. QuotaExceededException from the
			// loop also ends up here.
			Exception invokingException = new Exception(invokingThrowable);
			if (invokingThrowable.getCause() != null) {
				invokingException = new Exception(invokingThrowable.getCause());
			}
			CfaMetadataErrorDisplay metadataErrorDisplay = new CfaMetadataErrorDisplay(request, response,
					invokingException, dataContainerInput.getReturnType());
			metadataErrorDisplay.show();
			logger.error("Error during query", invokingThrowable);
		}
	}

	/**
	 * A user taken from the request wins. Cookies are read only when that gives null, and
	 * statistics info is added in both cases.
	 */
	private UserTO getCfaUserDetails(HttpServletRequest request) {
		
		UserTO userTO = CfaTranslator.translateUserTO(request);
		
		if (userTO == null) {
			
			if (logger.isDebugEnabled()) {
				logger.debug("Get user details from cookie");
			}
			
			userTO = CfaTranslator.translateUserTO(request.getCookies());
		}
		
		userTO = Translator.setUserTOInfoForStatistics(request, userTO);
		
		if (logger.isDebugEnabled()) {
			logger.debug("User: [" + userTO.getUserName() + "]" + ", email: [" + userTO.getEmail() + "]");
		}
		return userTO;
	}
	
	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		DataContainer dataContainerInput = new DataContainer();

		try {
			dataContainerInput = CfaTranslator.getMetadataQuery(req);
		} catch (Exception e) {
			logger.error("Error during HEAD method", e);
		}

		String type = dataContainerInput.getReturnType().toUpperCase();

		if (AioConstants.RETURN_TYPE_JSON.equalsIgnoreCase(type)) {
			resp.setContentType(AioConstants.CONTENT_TYPE_JSON);
			resp.addHeader(AioConstants.CONTENT_DISPOSITION_HEADER, AioConstants.CONTENT_DISPOSITION_JSON);
		} else if (AioConstants.RETURN_TYPE_VOTABLE.equalsIgnoreCase(type)) {
			resp.setContentType(AioConstants.CONTENT_TYPE_VOTABLE);
			resp.addHeader(AioConstants.CONTENT_DISPOSITION_HEADER, AioConstants.CONTENT_DISPOSITION_VOTABLE);
		} else if (AioConstants.RETURN_TYPE_CSV.equalsIgnoreCase(type)) {
			resp.setContentType(AioConstants.CONTENT_TYPE_CSV);
			resp.addHeader(AioConstants.CONTENT_DISPOSITION_HEADER, AioConstants.CONTENT_DISPOSITION_CSV);
		} else {
			// Unknown return types still get a zero-length response, with only a log-file
			// disposition.
			logger.error("Return Type [" + type + "] not allowed");
			resp.setHeader("Content-Disposition", "inline; filename=\"metadata.log\"");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("HEAD request. Setting filename for type : [" + type + "]");
		}
		// A HEAD response carries no body, so the length is always zero.
		resp.setContentLength(0);
	}
}
