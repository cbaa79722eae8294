/*
 * Static helpers for a retrieval web service: parsing and formatting dates in GMT or CET, writing
 * fixed HTML page sections, estimating the size of a retrieval request against a quota, and
 * mapping exceptions to error beans with HTTP-style codes. The quota check walks the retrieval
 * elements and turns each one into a dataset id and a time interval. For each, it runs a metadata
 * request for matching active files ordered by dataset id, keeps the first file of each dataset,
 * and scales that file's size to the interval. The GMT date helpers change the JVM-wide default
 * time zone as a side effect. The HTML writers must be called in page order: header, body start,
 * page content, body end, footer.
 */
package esac.archive.cfa.modules.cl.aio.utils;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.model.exceptions.QuotaExceededException;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.bean.ErrorBean;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.exceptions.MalformedException;
import esac.archive.absi.modules.cl.aio.request.MetadataRequest;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.common.adqltoquerybean.DataModelParser;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.cfa.common.entitymodel.CFAModel;
import esac.archive.cfa.common.model.utils.CfaRetrievalInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class CfaUtils {

	private static Logger logger = Logger.getLogger(CfaUtils.class);

	/**
	 * The pattern has no minimum integer digits and two fixed fraction digits, so 1234.5 prints as
	 * "1234.50" and 0.5 prints as ".50". It is used for KB figures in log and exception text.
	 */
	public final static NumberFormat SHORT_FLOAT_FORMAT = new DecimalFormat(".00");
	
	/** Date patterns */
	public final static String BASIC_ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public final static String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * The three patterns differ only in the number of fractional-second digits. parseISODate tries
	 * them from fewest to most digits.
	 */
	public final static String FULL_ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";
	
	/**
	 * Parses a date using a date pattern string.
	 * 
	 * @param strDate
	 *            String holding the date to parse
	 * @param pattern
	 *            date pattern string.
	 * @return the parsed Date.
	 * 
	 * @throws ParseException
	 *             exception
	 */
	public static Date parseDate(String strDate, String pattern)
			throws ParseException {

		// A null input returns null instead of throwing, unlike parseISODate, which throws on null
		// or empty input.
		if (strDate == null) {
			return null;
		}

		Date parsedDate = null;
		
		TimeZone tzGMT = TimeZone.getTimeZone("GMT0");
		// This sets the default zone for the whole JVM, not just for this call. The formatter
		// created next picks up that default, so the string is read as GMT.
		TimeZone.setDefault(tzGMT);
			
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over: month 13
		// becomes January of the following year.
		parsedDate = dateFormat.parse(strDate);
		
		return parsedDate;
	}
	
	public static Date parseISODate(String inDate)
			throws ParseException {
		if (inDate == null || inDate.length() == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("inDate parameter is null or empty");
			}
			// The error offset is 0. getErrorCode maps any ParseException to a 400 error bean
			// carrying this message.
			throw new ParseException("Input string to parse is NULL", 0);
		}

		TimeZone tzGMT = TimeZone.getTimeZone("GMT0");
		TimeZone.setDefault(tzGMT);
	
		SimpleDateFormat dateFormat;
		
		// Each pattern is tried in turn and the first one that parses wins. A ParseException from
		// an earlier attempt only moves on to the next pattern.
		try {
			dateFormat = new SimpleDateFormat(BASIC_ISO_DATE_FORMAT);
			dateFormat.setTimeZone(tzGMT);
			// Only this first attempt is strict, so a field such as hour 25 fails here instead of
			// rolling over. The later attempts keep the default lenient mode and the GMT default
			// zone set above.
			dateFormat.setLenient(false);
			return dateFormat.parse(inDate.trim());
		} catch(ParseException pe) {
			// fall through to the next pattern
		}
		
		try {
			dateFormat = new SimpleDateFormat(ISO_DATE_FORMAT);
			return dateFormat.parse(inDate.trim());
		} catch(ParseException pe) {
			// fall through to the next pattern
		}
		
		// If this last pattern also fails, its ParseException reaches the caller.
		dateFormat = new SimpleDateFormat(FULL_ISO_DATE_FORMAT);
		return dateFormat.parse(inDate.trim());
	}

	
	/**
	 * Format a date using a date pattern string.
	 *
	 * @param date
	 *            Date to be formatted
	 * @param pattern
	 *            string to use to format the date
	 * @return the String formatted date.
	 */
	public static String formatDate(Date date, String pattern) {

		// A null date returns null, so callers that build strings from the result must handle
		// null.
		if (date == null) {
			return null;
		}
		
		String formattedDate = null;
		
		TimeZone tzGMT = TimeZone.getTimeZone("GMT0");
		// This has the same JVM-wide side effect as in parseDate. The formatter then writes the
		// date in GMT.
		TimeZone.setDefault(tzGMT);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		formattedDate = dateFormat.format(date);
		return formattedDate;
	}
	
	/**
	 * Format a date in the CET time zone using a date pattern string.
	 *
	 * @param date
	 *            Date to be formatted
	 * @param pattern
	 *            string to use to format the date
	 * @return the String formatted date.
	 */
	public static String formatDateInCET(Date date, String pattern) {

		if (date == null) {
			return null;
		}
		
		String formattedDate = null;
		TimeZone tzCET = TimeZone.getTimeZone("CET");
			
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		// Only this formatter's zone is changed, so unlike formatDate the JVM default is left
		// alone.
		dateFormat.setTimeZone(tzCET);
		formattedDate = dateFormat.format(date);
		return formattedDate;
	}
	
	public static Float getDiffTimeInMinutes(Date latest, Date oldest) 
	{
			// If either date is null the result is 0 rather than an exception. The result is
			// negative when latest is before oldest.
			if(latest==null || oldest==null) return 0f;
	        long diff = latest.getTime() - oldest.getTime();
	        // The division converts milliseconds to minutes: 90,000 ms gives 1.5.
	        Float diffInMins =  new Float(diff) / (60 * 1000);                         
	        return diffInMins;
	}

	
	
	/********* HTML ***********/
	
	public static void htmlHeader(PrintWriter printWriter) {
		// Passing null adds no extra stylesheet.
		htmlHeader(printWriter,null);
	}
	
	public static void htmlHeader(PrintWriter printWriter, String otherStyle ) {
		printWriter.println("<!DOCTYPE HTML>");
		printWriter.println("<head lang=\"en-GB\" xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en-GB\" class=\"wf-notesesabold-n4-active wf-active\">");
		printWriter.println(" <title>CAIO - Cluster Science Archive Inter-Operability subsystem</title>");
		printWriter.println(" <meta name=\"description\" content=\"Home page for the Cluster Science Archive Inter-Operability subsystem (CAIO)\" />");
		printWriter.println(" <meta name=\"keywords\"    content=\"cluster, Cluster II, SAT archive, cluster data, cluster retrieve, sat esac, esac, cluster products, cluster archive\" />");
		printWriter.println(" <meta http-equiv=\"content-type\" content=\"text/html; charset=iso-8859-1\" />");
		printWriter.println(" <link rel=\"shortcut icon\" href=\"favicon.ico\" type=\"image/x-icon\" />");
		printWriter.println(" <link rel=\"stylesheet\" type=\"text/css\" href=\"/cfa/aio/html/style/style.css\" title=\"style\" />");
		printWriter.println(" <link rel=\"stylesheet\" type=\"text/css\" href=\"/cfa/aio/html/esa-style/esa-style.css\" title=\"style\" />");
		if (otherStyle != null) {
			// The argument is a path appended to the fixed application prefix. Its link comes
			// after the two default stylesheets, so its rules can override theirs.
			printWriter.println(" <link rel=\"stylesheet\" type=\"text/css\" href=\"/cfa/aio/" + otherStyle + "\" />");
		}
			
		printWriter.println("</head>");
	}
	
	public static void htmlBodyStart(PrintWriter out) {
		htmlBodyStart(out, null);
	}
      
    public static void htmlBodyStart(PrintWriter out, String bodyAttribute) {
        if (bodyAttribute != null) {
            // The attribute text is inserted into the tag as given, for example a class or an
            // onload handler.
            out.println("<body " + bodyAttribute + ">");
        } else {
            out.println("<body>");
        }

        // The elements opened from here stay open for the page content. htmlBodyEndBeforeFooter
        // closes the two innermost divs, and htmlFooter closes the rest along with body and html.
        out.println("<div style=\"overflow: visible; display: block;\">");
        out.println(" <div id=\"bg_top\"></div>");
        out.println(" <div id=\"bg_bottom\"></div>");
        out.println(" <ul id=\"bg_edge\">");
        out.println("  <li class=\"layout\"><div id=\"edge_left\"></div></li>");
        out.println("  <li class=\"layout\">");
        out.println("   <div id=\"container\">");
        out.println("    <div id=\"head\">");
        out.println("     <div id=\"header\">");
        out.println("      <div class=\"shadow\"></div>");
        out.println("      <p>&nbsp;</p>");
        out.println("      <p>&nbsp;</p>");
        out.println("      <div class=\"head_subtext\">Archive Inter-Operability subsystem (AIO)</div>");
        out.println("      <div class=\"head_undertext\"><i>developed by</i> ESAC Science Archives Team</div>");
        out.println("     </div>");
        out.println("    </div>");
        out.println("    <div id=\"content\">");
        out.println("     <div id=\"content_without_sidebar\">");
    }

    /**
     * Call this after writing the page content and before htmlFooter. It closes the content divs
     * opened at the end of htmlBodyStart.
     */
    public static void htmlBodyEndBeforeFooter(PrintWriter out) {
        out.println("     </div>");
        out.println("    </div>");
    }

    /**
     * The footer is written inside the container that is still open. The method then closes the
     * container, list item, list and outer div opened by htmlBodyStart.
     */
    public static void htmlFooter(PrintWriter out) {
        //Start  footer
        out.println("     <div id=\"footer\">");
        out.println("      <div id=\"footer_top\">");
        out.println("       <div class=\"follow_us\"><h2>Connect with us</h2></div>");
        out.println("       <div class=\"web2\">");
        out.println("        <ul>");
        out.println("         <li><a href=\"http://www.esa.int/Services/RSS_Feeds\"target=\"blank\"><img src=\"/cfa/aio/html/esa-style/rss.png\"width=\"32\" height=\"32\" border=\"0\" alt=\"RSS\"/></a></li>");
        out.println("         <li><a href=\"http://www.youtube.com/user/ESA\" target=\"blank\"><img src=\"/cfa/aio/html/esa-style/ytb.png\" width=\"32\" height=\"32\" border=\"0\" alt=\"Youtube\"/></a></li>");
        out.println("         <li><a href=\"http://twitter.com/esa\" target=\"_blank\" ><img src=\"/cfa/aio/html/esa-style/twitter_bird.png\" width=\"32\" height=\"32\" border=\"0\" alt=\"Twitter\"/></a></li>");
        out.println("         <li><a href=\"http://www.flickr.com/photos/europeanspaceagency\" target=\"_blank\"><img src=\"/cfa/aio/html/esa-style/fli.png\" width=\"32\" height=\"32\" border=\"0\" alt=\"Flickr\"/></a></li>");
        out.println("         <li><a href=\"https://plus.google.com/+EuropeanSpaceAgency/posts\" target=\"_blank\"><img src=\"/cfa/aio/html/esa-style/gpl.png\" width=\"32\" height=\"32\" border=\"0\" alt=\"Google Buzz\"/></a></li>");
        out.println("         <li><a href=\"https://www.facebook.com/EuropeanSpaceAgency\" target=\"_blank\"><img src=\"/cfa/aio/html/esa-style/fbk.png\" width=\"32\" height=\"32\" border=\"0\" alt=\"Facebook\"/></a></li>");
        out.println("         <li><a href=\"http://www.livestream.com/eurospaceagency\" target=\"_blank\"><img src=\"/cfa/aio/html/esa-style/livestream.png\" width=\"32\" height=\"32\" border=\"0\" alt=\"Livestream\"/></a></li>");
        out.println("        </ul>");
        out.println("       </div>");
        out.println("       <div class=\"web2_r\">");
        out.println("        <ul>");
        out.println("        <li><a href=\"http://twitter.com/ESAscience\" target=\"_blank\"><img src=\"/cfa/aio/html/esa-style/twitter_bird.png\" width=\"32\" height=\"32\"border=\"0\" alt=\"ESA Science Twitter\"/></a></li>");
        out.println("        </ul>");
        out.println("       </div>");
        out.println("       <div class=\"follow_us_r\"><h2>Follow ESA science</h2></div>");
        out.println("      </div>");
        out.println("     </div>");
        out.println("     <div id=\"sb\">");
        out.println("      <ul style=\"float:left;\">");
        out.println("       <li><div><h3>Copyright 2000 - 2013 &copy; European Space Agency. All rights reserved.</h3></div></li>");
        out.println("      </ul>");
        out.println("      <form action=\"http://sci.esa.int/esasearch\" name=\"servicesearch\" id=\"searchformb\">");
        out.println("       <ul style=\"float:right;margin:0 10px 0 0;\">");
        out.println("        <li class=\"sb_sep\"><img src=\"/cfa/aio/html/esa-style/sb_sep.gif\" width=\"2\" height=\"34\"></li>");
        out.println("        <li><div><h3><a href=\"http://sci.esa.int/science-e/www/object/index.cfm?fobjectid=51481\">Terms and Conditions</a></h3></div></li>");
        out.println("       </ul>");
        out.println("      </form>");
        out.println("     </div>");
        out.println("    </div>");
        out.println("   </li>");
        out.println("   <li class=\"layout\"><div id=\"edge_right\"></div></li>");
        out.println("  </ul>");
        out.println(" </div>");
        out.println(" <br style=\"clear:both\">");
        out.println("</body>");
        out.println("</html>");
    }

	
	/*******************Data Center specific methods*********************/
	
	/**
	 * Returns the current distribution directory built from the current date in CET
	 * @return the distribution directory name
	 */
	public static String getCurrentDistributionDirForHeaders() {	
		
		// The timestamp has minute resolution, so calls within the same minute return the same
		// name. It is appended to the prefix with no separator.
		String currentDate = CfaUtils.formatDateInCET(new Date(), "yyyyMMdd_HHmm");
		return AioConstants.HEADER_DISTRIBUTION_DIR + currentDate;
	}
	
	/** Error code Request Entity Too Large 413*/
	private static final int QUOTA_EXCEEDED_CODE = 413;

	/**
	 * Extracts the retrieval elements from the retrieval bean,
	 * approximates the total size of the requested data and
	 * checks it against the maximum quota.
	 * @param retrievalBean
	 * @param currentUser
	 * @param maxQuota
	 * @param projectDetails
	 * @param userTO
	 * @return false if the quota is not exceeded
	 * @throws QuotaExceededException if the total size exceeds the quota
	 * @throws Exception
	 */
	public static boolean checkExceedsQuota(RetrievalBean retrievalBean, UserTO currentUser, Long maxQuota, ProjectDetails projectDetails, UserTO userTO) 
			throws Exception {

		// The conversion to KB uses long division and truncates, so a quota of 1,500 is logged as
		// 1 KB.
		logger.info("Checking if data required excceed maximum quota [ " + maxQuota/1000 + " KB ]...");
		boolean exceeds = false; 
		
		HashSet retrievalElementSet = retrievalBean.getRetrievalElementSet();
		
		// A missing or empty set has nothing to measure, so the method returns false without
		// running any query.
		if(retrievalElementSet == null || retrievalElementSet.size() == 0) {
			return exceeds;
		}

		Long totalAccumulated = 0L;

		RetrievalElement retrievalElement = null;
		
		Iterator it = retrievalElementSet.iterator();

		if(logger.isDebugEnabled()) logger.debug("RetrievalElement set size = " + retrievalElementSet.size());
		
		/** For each RetrievalElement query the file sizes of its datasets
		 * and add up the size estimated for the requested interval.
		 * */
		
		while (it.hasNext() && totalAccumulated <= maxQuota) {
			
			// The loop condition stops iterating as soon as the running total passes the quota, so
			// the remaining elements are never queried.
			retrievalElement = (RetrievalElement) it.next();
			
			if (retrievalElement!=null) {
				
				ArrayList<Object> infoExtracted = extractInfoFromRetrievalElement(retrievalElement);
				
				// A null here means the element is not a non-graphical product, so it adds nothing
				// to the total.
				if (infoExtracted!=null) {
					
					String originalId = (String) infoExtracted.get(0);
					Date startDate = (Date)infoExtracted.get(1);
					Date endDate = (Date)infoExtracted.get(2);
					
					// A "*" in the id becomes the LIKE wildcard "%", so "AB_*" turns into "AB_%"
					// and one query covers every matching dataset.
					boolean isMultipleDatasets = (originalId.contains("*"));
					String id = originalId;
					if (isMultipleDatasets) 
						id = originalId.replaceAll("\\*", "%");
					
					DataContainer fileSizeDataContainer = createDataContainerToGetFilesizeByDatasetId(id, startDate, endDate); 
					
					if(logger.isDebugEnabled()) logger.debug("Query size for [" + id + "] at "+ formatDate(startDate, "yyyy-MM-dd HH:mm:ss") + " / " + formatDate(endDate, "yyyy-MM-dd HH:mm:ss"));
					
					DataModelParser.setModel(EnvironmentDefs.getARCHIVE_MODEL());
					final MetadataRequest metadataRequest = new MetadataRequest(fileSizeDataContainer, projectDetails, userTO);
					metadataRequest.execute();
					
					final ResultBean result = (ResultBean) metadataRequest.getDataContainerOutput().getResultBean();
					
					// An element with no matching files contributes zero bytes.
					if(result.size()>0) {
						if(logger.isDebugEnabled()) logger.debug("Result size: " + result.size());
						// Instead of summing every file, one file per dataset stands for the whole
						// dataset. Its size per minute is scaled to the requested interval.
						List<ResultBeanItem> filesFromDifferentDatasets = extractFilesFromDifferentDatasets(result);
						
						for (ResultBeanItem fileUsedForCalculation : filesFromDifferentDatasets) {
							Double elementSize = calculateSize(fileUsedForCalculation, startDate, endDate);
							// longValue drops the fractional bytes of each dataset's estimate
							// before adding it to the total.
							totalAccumulated += elementSize.longValue();
							logger.info("Size per Dataset: " + CfaUtils.SHORT_FLOAT_FORMAT.format(elementSize/1000) + " KB");
						}
						
					} else {
						logger.debug("[checkExceedsQuota] No results found");
					}
				}
			}
		}

		// Dividing by 1000d keeps two decimals in the KB total, unlike the truncated quota figure.
		String totalInKB = CfaUtils.SHORT_FLOAT_FORMAT.format(totalAccumulated/1000d);

		logger.info("Aproximate total size of data to retrieve = " + totalInKB + " kB");

		// When the total is over the quota the method throws, so the only value callers ever
		// receive is false. The exception text carries both the size and the quota in KB.
		if(totalAccumulated > maxQuota) {
			exceeds = true;
			throw new QuotaExceededException("Data request size [ "+ totalInKB + "kB ] "
					 		+ "exceeds quota of [ " + maxQuota/1000+ "kB ]");
		}
		return exceeds;
	}

	/**
	 * This relies on the items arriving sorted by dataset id, as the query from
	 * createDataContainerToGetFilesizeByDatasetId requests. It keeps the first item of each run of
	 * equal ids, compared ignoring case: ids A, a, B, A yield items for A, B, A.
	 */
	private static List<ResultBeanItem> extractFilesFromDifferentDatasets(ResultBean resultBean) {
		List<ResultBeanItem> itemsList = new ArrayList<ResultBeanItem>();
		Attribute datasetIdAttr = CFAModel.getInstance().DATASET.DATASET_ID;
		String currentDatasetId = "";
		
		if(logger.isDebugEnabled()) logger.debug("Nr. ResultBean items: " + resultBean.getResultBeanItems().size());
		
		for (IResultBeanItem item : resultBean.getResultBeanItems()) {
            ResultBeanItem fileItem = (ResultBeanItem)item;
            String id = (String)fileItem.getAttribute(datasetIdAttr);
            if(logger.isDebugEnabled()) logger.debug("ID: " + id);
            if (!currentDatasetId.equalsIgnoreCase(id)) {
            	itemsList.add(fileItem);
            	currentDatasetId = id;
            }
        }
		return itemsList;
	}

	/**
	 * Returns the dataset id, start date and end date as a list read by position in
	 * checkExceedsQuota. Returns null for retrieval types other than PRODUCT and for graphical
	 * products.
	 */
	private static ArrayList<Object> extractInfoFromRetrievalElement(RetrievalElement retrievalElement) 
											throws ParseException, MalformedException {

		String retrievalType = (String) retrievalElement.getValue("RetrievalType");
		logger.debug("RetrievalType:  " + retrievalType);
		
		if ( retrievalType.equalsIgnoreCase("PRODUCT")) {
			
			Object prodType = retrievalElement.getProductType();
			// A product element with no product type is rejected as malformed, which getErrorCode
			// maps to code 400.
			if (prodType==null)
				throw new MalformedException("DATASET_ID parameter is mandatory");

			logger.debug("ProductType:  " + prodType.toString());
			if ( (!(prodType.equals(CfaRetrievalInterface.ProductType.GRAPHICAL))) ) {
				
				// Get the dataset ID
				String datasetId = (String) retrievalElement.getValue("DATASET.DATASET_ID");
				// get the StartDate and EndDate;
				Date startDate = null;
				Date endDate = null;
				// A failed lookup or cast only logs a warning and leaves the dates null, so the
				// fixed defaults below are used instead.
				try {
					startDate = (Date) retrievalElement.getValue("START_DATE");
					endDate = (Date) retrievalElement.getValue("END_DATE");
				} catch (Exception e) {
					logger.warn("Unable to parse START/END DATES");
				}
				
				// A missing bound is replaced by a fixed default instant, parsed in GMT. An
				// open-ended request is therefore sized over that whole default span.
				if (startDate == null) {
					startDate = CfaUtils.parseDate("2001-01-01 00:00:00", "yyyy-MM-dd HH:mm:ss");
				}
				
				if (endDate == null) {
					endDate = CfaUtils.parseDate("2014-12-31 23:59:59", "yyyy-MM-dd HH:mm:ss");
				}
				
				// Index 0 holds the id, 1 the start and 2 the end, matching the casts in
				// checkExceedsQuota.
				ArrayList<Object> info = new ArrayList<Object>(3);
				info.add(datasetId);
				info.add(startDate);
				info.add(endDate);
				
				return info;
			}
		}
		return null;
	}

	/**
	 * Builds a FILE query that selects the size, coverage dates and dataset id of active files
	 * whose coverage overlaps the interval from startDate to endDate.
	 */
	private static DataContainer createDataContainerToGetFilesizeByDatasetId(String datasetId, Date startDate, Date endDate) {
		DataContainer dataContainer = new DataContainer();
		String[] selectedFieldsArray = new String[4];
		selectedFieldsArray[0] = "FILE.FILE_SIZE";
		selectedFieldsArray[1] = "FILE.START_DATE";
		selectedFieldsArray[2] = "FILE.END_DATE";
		selectedFieldsArray[3] = "DATASET.DATASET_ID";
		
		dataContainer.setFields(selectedFieldsArray);
		dataContainer.setExtraFields(new Hashtable<String, String>());
		
		String datasetIdField = "DATASET.DATASET_ID";
		String fileStartDateField = "FILE.START_DATE";
		String fileEndDateField = "FILE.END_DATE";
		String fileActiveField =  "FILE.ACTIVE";
		
		StringBuffer queryStr = new StringBuffer(datasetIdField + " like '");
		// escape quotes so the dataset ID cannot break out of the literal
		queryStr.append(datasetId.replace("'", "''") + "' AND ");
		// These two conditions form an overlap test: a file covering 10:00 to 12:00 matches a
		// request for 11:30 to 13:00, because it starts before the request ends and ends after it
		// starts.
		queryStr.append(fileStartDateField + " <= '" + CfaUtils.formatDate(endDate, CfaUtils.BASIC_ISO_DATE_FORMAT) + "' AND ");				
		queryStr.append(fileEndDateField + " >= '" + CfaUtils.formatDate(startDate, CfaUtils.BASIC_ISO_DATE_FORMAT) + "' AND ");
		queryStr.append(fileActiveField + "==1");
		
		if(logger.isDebugEnabled()) logger.debug("Query for file size = " + queryStr.toString());
		
		// The string is written in the Translator's input syntax, which uses "==", and is
		// converted to SQL here.
		dataContainer.setWhereQuery(Translator.convertPythonToSQL(queryStr.toString()));
		dataContainer.setAdqlQuery("");
		// The ascending dataset-id order lets extractFilesFromDifferentDatasets pick one file per
		// dataset by comparing each item with the one before it.
		dataContainer.setOrderByList(new String[]{datasetIdField});
		dataContainer.setOrderCriteria(new String[]{"asc"});
		dataContainer.setReturnType(AioConstants.RETURN_TYPE_JSON);
		dataContainer.setResourceClass("FILE");
		dataContainer.setFormat("");
		return dataContainer;
	}

	/**
	 * Estimates the size of the requested interval by scaling the file size
	 * per minute of file coverage to the length of the interval.
	 * @param fileFields
	 * @param startDate
	 * @param endDate
	 * @return the estimated size
	 */
	private static Double calculateSize(ResultBeanItem fileFields, Date startDate, Date endDate) {
		
		// The casts expect a Long size and Date bounds, which are the fields selected by the query
		// built in createDataContainerToGetFilesizeByDatasetId.
		Long fileSize =  (Long) fileFields.getAttribute(CFAModel.getInstance().FILE.FILE_SIZE); 
		Date fileStartDate = (Date) fileFields.getAttribute(CFAModel.getInstance().FILE.START_DATE);
		Date fileEndDate = (Date) fileFields.getAttribute(CFAModel.getInstance().FILE.END_DATE);

		Float intervalMin = CfaUtils.getDiffTimeInMinutes(endDate, startDate); // in minutes
		
		Float fileCoverageInMin = CfaUtils.getDiffTimeInMinutes(fileEndDate, fileStartDate); //in minutes
				
		Double sizeAverage = 0d;
		// Zero coverage, including the case where getDiffTimeInMinutes gets a null date, counts
		// the whole file size without scaling.
		if (fileCoverageInMin.floatValue() == 0) {
			sizeAverage = new Double(fileSize);
		} else {
			sizeAverage = new Double(fileSize) / new Double(fileCoverageInMin);
		}
		
		// A 6,000-byte file covering 60 minutes averages 100 bytes per minute. A 30-minute request
		// is then estimated at 3,000 bytes and a 120-minute request at 12,000.
		Double size = (fileCoverageInMin.floatValue() == 0) ? sizeAverage : sizeAverage.doubleValue() * intervalMin;
		 
		if(logger.isDebugEnabled()) 
			logger.debug("Interval in min= " + CfaUtils.SHORT_FLOAT_FORMAT.format(intervalMin) 
					+ ", fileCoverage in Min = " + CfaUtils.SHORT_FLOAT_FORMAT.format(fileCoverageInMin) 
					+ ", fileSize = " + fileSize);
		
		if(logger.isDebugEnabled()) 
			logger.debug("Size Average = " + CfaUtils.SHORT_FLOAT_FORMAT.format(sizeAverage) + ", req size= " + size);

		return size;
	}

	/**
	 * Issues code 413 'Request Entity Too Large' in case exception 
	 * is instance of QuotaExceededException, 502 for proxy errors
	 * and 400 for malformed or unparsable requests.
	 * @param errorException
	 * @return the error bean, or null for other exceptions
	 */
	public static ErrorBean getErrorCode(Exception errorException) {
		
		// Any exception type not matched below leaves the result null, and the caller decides the
		// response.
		ErrorBean errorBean = null;		
		if(errorException instanceof QuotaExceededException)
		{
			errorBean = new ErrorBean();
			errorBean.setCode(CfaUtils.QUOTA_EXCEEDED_CODE);
			String quotaMessage = "Maximum Quota Exceeded: " + errorException.getMessage() + ". ";
			errorBean.setMessage(quotaMessage);
		} else if (errorException instanceof IOException && errorException.getMessage() != null && errorException.getMessage().contains("502")) {
			errorBean = new ErrorBean();
			errorBean.setCode(502);
			errorBean.setMessage("Proxy Error");
		} else if (errorException instanceof MalformedException) {
			errorBean = new ErrorBean();
			errorBean.setCode(400);
			// Messages that name a delivery format or interval are rewritten by
			// formatErrorMessage. Other messages pass through unchanged.
			String msg = formatErrorMessage(errorException.getMessage());
			errorBean.setMessage(msg);
		} else if (errorException instanceof ParseException) {
			errorBean = new ErrorBean();
			errorBean.setCode(400);
			errorBean.setMessage(errorException.getMessage());
		}
		
		return errorBean;
	}
	
	/**
	 * The text after the last dot is taken as the bad value, so "x.DeliveryFormat.ZIPPED" becomes
	 * "Invalid value [ZIPPED] for DELIVERY_FORMAT". Matching ignores case. A message with no dot
	 * uses the whole text, and null or unrelated messages are returned as they are.
	 */
	private static String formatErrorMessage(String exMsg) {
		String message = exMsg;
		if (exMsg!=null) {
			if (exMsg.toUpperCase().contains("DELIVERYFORMAT")) {
				String wrongValue = exMsg.substring(exMsg.lastIndexOf(".") + 1).trim();
				message = "Invalid value [" + wrongValue + "] for DELIVERY_FORMAT";
			} else if (exMsg.toUpperCase().contains("DELIVERYINTERVAL")) {
				String wrongValue = exMsg.substring(exMsg.lastIndexOf(".") + 1).trim();
				message = "Invalid value [" + wrongValue + "] for DELIVERY_INTERVAL";
			}
		}
		return message;
	}
}
