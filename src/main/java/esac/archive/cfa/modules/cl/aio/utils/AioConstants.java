package esac.archive.cfa.modules.cl.aio.utils;

/**
 * Constants for AIO.
 */
public class AioConstants {

	/** The Constant HEADER_DISTRIBUTION_DIR. */
	public static final String HEADER_DISTRIBUTION_DIR = "CSA_Dataset_Metadata_";

	/** The Constant ANONYMOUS_USER. */
	public static final String ANONYMOUS_USER = "anonymous";

	/** The Constant ORIGIN. */
	public static final String ORIGIN = "AIO";

	public static final String HTTP_PROTOCOL = "HTTP";

	/**
	 * Holds the same text as RETURN_TYPE_HTML.
	 */
	public static final String HTML_PROTOCOL = "HTML";

	/** The Constant PROTOCOL_KEY. */
	public static final String PROTOCOL_KEY = "PROTOCOL";

	/** The Constant FLAG_NON_BROWSER. */
	public static final String FLAG_NON_BROWSER = "NON_BROWSER";

	/** The Constant RETURN_TYPE_KEY. */
	public static final String RETURN_TYPE_KEY = "RETURN_TYPE";

	/** The Constant FORMAT_KEY. */
	public static final String FORMAT_KEY = "FORMAT";

	/** The Constant FORMAT_METADATA. */
	public static final String FORMAT_METADATA = "METADATA";

	/** The Constant RESOURCE_CLASS_KEY. */
	public static final String RESOURCE_CLASS_KEY = "RESOURCE_CLASS";

	/** The Constant SELECTED FIELDS. */
	public static final String SELECTED_FIELDS_KEY = "SELECTED_FIELDS";

	/** The Constant RETURN_TYPE_JSON. */
	public static final String RETURN_TYPE_JSON = "JSON";

	/** The Constant RETURN_TYPE_HTML. */
	public static final String RETURN_TYPE_HTML = "HTML";

	/** The Constant RETURN_TYPE_VOTABLE. */
	public static final String RETURN_TYPE_VOTABLE = "VOTABLE";

	/** The Constant RETURN_TYPE_CSV. */
	public static final String RETURN_TYPE_CSV = "CSV";

	/** The Constant CONTENT_TYPE_VOTABLE. */
	public static final String CONTENT_TYPE_VOTABLE = "text/xml";

	/** The Constant CONTENT_TYPE_JSON. */
	public static final String CONTENT_TYPE_JSON = "application/json";

	/** The Constant CONTENT_TYPE_CSV. */
	public static final String CONTENT_TYPE_CSV = "text/csv";

	/** The Constant CONTENT_TYPE_HTML. */
	public static final String CONTENT_TYPE_HTML = "text/html";

	/** The Constant CONTENT_DISPOSITION_HEADER. */
	public static final String CONTENT_DISPOSITION_HEADER = "Content-disposition";

	/** The Constant CONTENT_DISPOSITION_CSV. */
	public static final String CONTENT_DISPOSITION_CSV = "attachment;filename=CSA-Results.csv";

	/** The Constant CONTENT_DISPOSITION_VOTABLE. */
	public static final String CONTENT_DISPOSITION_VOTABLE = "attachment;filename=CSA-Results.xml";

	/** The Constant CONTENT_DISPOSITION_JSON. */
	public static final String CONTENT_DISPOSITION_JSON = "attachment;filename=CSA-Results.json";

	/** The Constant JSON_STRING_NULL_VALUE. */
	public static final String JSON_STRING_NULL_VALUE = "-";

	/** The Constant VOTABLE_STRING_NULL_VALUE. */
	public static final String VOTABLE_STRING_NULL_VALUE = "-";

	/** The Constant VOTABLE_QUERY_STATUS. */
	public static final String VOTABLE_QUERY_STATUS = "QUERY_STATUS";

	/** The Constant VOTABLE_QUERY_STATUS_OK. */
	public static final String VOTABLE_QUERY_STATUS_OK = "OK";

	/** The Constant VOTABLE_QUERY_STATUS_FAILED. */
	public static final String VOTABLE_QUERY_STATUS_FAILED = "ERROR";

	/** The Constant URL_ENCODING. */
	public static final String URL_ENCODING = "UTF-8";

	/** The Constant END_OF_LINE. */
	public static final String END_OF_LINE = "\n";

	/** The Constant EQUALS. */
	public static final String EQUALS = "=";

	/** The Constant AMPERSAND. */
	public static final String AMPERSAND = "&";

	/**
	 * The servlet names end in "?" so query parameters can be appended directly, as in
	 * getUrlForLoginUser.
	 */
	public static final String METADATA_ACTION_SERVLET = "metadata-action?";

	public static final String PRODUCT_ACTION_SERVLET = "product-action?";

	public static final String ASYNC_ACTION_SERVLET = "async-product-action?";

	/**
	 * Used both for the login URL and for the logout redirect with SUBMIT=Logout.
	 */
	public static final String LOGIN_ACTION_SERVLET = "login-action?";

	/** The Constant REFERRAL_URL_KEY. */
	public static final String REFERRAL_URL_KEY = "REFERRER";

	/** The Constant REQUEST_LOGIN. */
	public static final String REQUEST_LOGIN = "LOGIN_REQUESTED";

	/** The Constant REQUEST_LOGOUT. */
	public static final String REQUEST_LOGOUT = "REQUEST_LOGOUT";

	/**
	 * This text is inserted into single-quoted JavaScript alerts in AuthUtils, so it must not
	 * contain a single quote or a line break.
	 */
	public static final String BLOCKED_POPUP_MESSAGE = "CAIO login pop-up blocked. Please disable your pop-up blocker and refresh this page.";

	/** The Constant EMPTY_PRODUCT_MESSAGE. */
	public static final String EMPTY_PRODUCT_MESSAGE = "No product was found that matches this query. Please check your input parameters.";

	/** The Constant ERROR_MESSAGE. */
	public static final String ERROR_MESSAGE = "There has been a error whilst trying to retrieve the requested data.\n" +
													"\n" +
													"If problems persist, please verify that:\n" +
													"  a) you are authorised to retrieve this particular data,\n" +
													"  b) the requested data has been spelt correctly in the above URL.\n";

	/**
	 * These paths have no leading slash, so the browser resolves them against the current page.
	 * HTML_LOGIN is the page opened in the login popup.
	 */
	public static final String HTML_LOGIN = "html/login.shtml";

	public static final String HTML_LOGIN_ERROR = "html/login_error.shtml";

	public static final String HTML_LOGIN_SUCCESS = "html/login_success.shtml";

	public static final String HTML_ASYNC_REQ_SUCCESS = "html/async_success.shtml";

	public static final String COMPRESSION_PARAM = "COMPRESSION";

	public static final String DATASET_ID_PARAM = "DATASET_ID";

	public static final String EXPERIMENT_PARAM = "EXPERIMENT.NAME";

	public static final String START_DATE_PARAM = "START_DATE";

	public static final String END_DATE_PARAM = "END_DATE";

	public static final String DELIVERY_FORMAT_PARAM = "DELIVERY_FORMAT";

	public static final String DELIVERY_INTERVAL_PARAM = "DELIVERY_INTERVAL";

	public static final String REF_DOC_PARAM = "REF_DOC";

	public static final String INGESTED_SINCE_PARAM = "INGESTED_SINCE";

	public static final String MAX_FILE_SIZE_PARAM = "MAX_FILE_SIZE";

	/**
	 * The parameter name is NO_NOTIFY, unlike the constant name.
	 */
	public static final String NOTIFICATION_PARAM = "NO_NOTIFY";

	/**
	 * Default constructor.
	 * @throws UnsupportedOperationException always
	 */
	protected AioConstants() {
		// Throwing here means the class is used only through its static fields. Any subclass
		// instance would fail too.
		throw new UnsupportedOperationException();
	}

	/** The Constant DEFAULT_SYNC_MAX_QUOTA. */
	public static final Long DEFAULT_SYNC_MAX_QUOTA = 100000000L;

	/** The Constant DEFAULT_ASYNC_MAX_QUOTA. */
	public static final Long DEFAULT_ASYNC_MAX_QUOTA = 50000000000L;

}
