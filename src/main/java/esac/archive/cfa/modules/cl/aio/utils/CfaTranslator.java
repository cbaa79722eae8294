/*
 * Turns incoming HTTP requests and cookies into the archive's query and user objects.
 * getProductQuery turns request parameters into a CfaDataContainer whose ResultBean holds items
 * expanded from multi-valued parameters. getMetadataQuery reads the resource class, ordering and
 * return type, and fills in defaults where they are blank. It may then mark the query DISTINCT or
 * swap in fixed inventory columns before handing off to Translator. getReferral pulls a
 * parenthesised value out of a raw query string, and the two translateUserTO overloads build a
 * UserTO from an encrypted cookie or from request parameters.
 */
package esac.archive.cfa.modules.cl.aio.utils;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.util.Crypt;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.cfa.modules.cl.aio.bean.CfaDataContainer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class CfaTranslator {

	private static final Logger logger = Logger
			.getLogger(CfaTranslator.class);

	/**
	 * Fixed column list that replaces the client's selected fields when the resource class is
	 * DATASET_INVENTORY; see setInventorySelectedFields.
	 */
	private final static String INVENTORY_SELECTED_FIELDS = "DATASET_INVENTORY.DATASET_ID,"
			+ "DATASET_INVENTORY.START_TIME,"
			+ "DATASET_INVENTORY.END_TIME,"
			+ "DATASET_INVENTORY.NUM_INSTANCES,"
			+ "DATASET_INVENTORY.VERSION";

	
	/**
	 * Credentials are skipped, a few control parameters configure the container, and every other
	 * parameter becomes an attribute on the result items; the list starts with one item so
	 * single-valued parameters always have somewhere to land.
	 */
	public static CfaDataContainer getProductQuery (HttpServletRequest request) {
		CfaDataContainer dataContainer = new CfaDataContainer();
		List<ResultBeanItem> rbiList = new ArrayList<ResultBeanItem>();

		// Creation of at least one ResultBeanItem.
		ResultBeanItem firstResultBeanItem = new ResultBeanItem();
		rbiList.add(firstResultBeanItem);
		for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) {
			String key = e.nextElement().trim();
			if (key.equalsIgnoreCase("USERNAME") ||
					key.equalsIgnoreCase("PASSWORD")) {
				// Do nothing
			} else {
				// Translating "retrievalType" into "requestType" attribute of the datacontainer
				// and setting "header" attributes in the resultbeanitem

				String[] values = Translator.getValueNotNullMultipleValues(request, key);
				// Only a HEADER value has an effect. Items cloned later inherit these header
				// attributes because clones copy the first item's attributes.
				if (key.equalsIgnoreCase("RetrievalType")) {
					if (values[0].equalsIgnoreCase("HEADER")) {
						dataContainer.setRequestType("HEADER");
						String distrDir = CfaUtils.getCurrentDistributionDirForHeaders();
						for (ResultBeanItem rbi : rbiList) {
							rbi.setAttribute("RetrievalType", "HEADER");
							rbi.setAttribute("HEADER_DISTRIBUTION_DIR",
									distrDir);
							logger.info("Attrb= "+rbi.getAttributes().toString());
						}
					}
				} else if (key.equalsIgnoreCase(AioConstants.COMPRESSION_PARAM)) {
					dataContainer.setCompression(values[0].toUpperCase());
				} else if (key.equalsIgnoreCase(AioConstants.MAX_FILE_SIZE_PARAM)) {
					// Example: a value of 5 gives a quota of 5000. A non-numeric value makes the
					// Long constructor throw NumberFormatException, which is not caught here.
					Long maxQuota = new Long(values[0]) * 1000;
					dataContainer.setMaximumQuota(maxQuota);
				} else if (key.equalsIgnoreCase(AioConstants.NOTIFICATION_PARAM)) {
					// The parameter's value is not read; its presence alone switches notification
					// off.
					dataContainer.setNotificationOn(false);
				} else {
					logger.debug("setting key: "+key+", value: "+values[0]);
					// We add new key,value to all beans of the list
					for (ResultBeanItem rbi : rbiList) {
						// The first value goes onto every item already in the list, including
						// earlier clones.
						rbi.setAttribute(key, values[0]);
						logger.info("Attrb= "+rbi.getAttributes().toString());
					}

					// Each extra value adds one item copying the first item's attributes except
					// this key. Example: A=x then B=(y,z) gives {A=x,B=y} and {A=x,B=z}. A later
					// C=(p,q) sets C=p on both and adds only {A=x,B=y,C=q}, since clones are based
					// on item 0 alone.
					for (int i = 1; i < values.length; i++) {
						logger.debug("key: "+key+", value: "+values[i]);
						// We have to clone the first resultbean item in the list
						ResultBeanItem tmpResultBeanItem = new ResultBeanItem();
						tmpResultBeanItem.setAttribute(key, values[i]);
						Map oldAttributes = rbiList.get(0).getAttributes();
						for (Iterator it = oldAttributes.keySet().iterator(); it.hasNext();) {
							Object oldKey = it.next();
							// Skipping the current key keeps the clone's own value from being
							// overwritten by the first item's value.
							if (!oldKey.toString().equals(key)) {
								tmpResultBeanItem.setAttribute(oldKey, oldAttributes.get(oldKey));
							}
						}
						rbiList.add(tmpResultBeanItem);
						logger.info("Attrb= "+tmpResultBeanItem.getAttributes().toString());
					}
				}
			}
		}
		// Items are added in list order, so the item holding every first value stays first in the
		// ResultBean.
		ResultBean resultBean = new ResultBean();
		for (ResultBeanItem rbItem : rbiList) {
			resultBean.addItem(rbItem);
		}
		logger.debug("ResultBean List Size= "+rbiList.size());
		dataContainer.setResultBean(resultBean);
		return dataContainer;
	}



	/**
	 * Resource class, order fields and return type are upper-cased and the criteria lower-cased.
	 * Blanks get defaults: order fields from getOrderByFields, criteria from EnvironmentDefs only
	 * when a resource class is given, and the RETURN_TYPE_VOTABLE constant for the return type.
	 * Exceptions from Translator propagate.
	 */
	@SuppressWarnings("rawtypes")
	public static DataContainer getMetadataQuery(HttpServletRequest request) throws Exception {
		// Getting resourceClass
		String resourceClass = Translator.getValueNotNull(request,
				AioConstants.RESOURCE_CLASS_KEY).toUpperCase();
		logger.info("RESOURCE_CLASS:" + resourceClass);

		// Getting OrderFields
		String orderByFields = Translator.getValueNotNull(request,
				"ORDER_BY").toUpperCase();
		logger.info("ORDER_BY:" + orderByFields);
		// Getting Default Order Fields
		if (orderByFields.equals(""))
			orderByFields = getOrderByFields(resourceClass);

		String [] orderByFieldsArray = Translator.getFields(orderByFields);


		// Getting orderByCriteria
		String orderByCriteria = Translator.getValueNotNull(request,
				"ORDER_CRITERIA").toLowerCase();
		logger.info("ORDER_CRITERIA:" + orderByCriteria);
		// Getting Default orderByCriteria
		if (!resourceClass.equals("") && 
				orderByCriteria.equals(""))
			orderByCriteria = EnvironmentDefs.getOrderByCriteria(
					resourceClass);

		String[] orderCriteriaFields = Translator.getFields(orderByCriteria);

		// Getting returnType
		String returnType = Translator.getValueNotNull(request,
				AioConstants.RETURN_TYPE_KEY).toUpperCase();
		// Getting Default returnType
		if (returnType.equals(""))
			returnType = AioConstants.RETURN_TYPE_VOTABLE;
		logger.info("RETURN_TYPE:" + returnType);

		// DISTINCT is decided after order defaults are applied and before the inventory
		// substitution, so the check sees the client's own selected fields.
		Map<String, Object> paramsMap = addDistinctIfPossible(request.getParameterMap(),
				resourceClass, orderByFieldsArray);
		if (resourceClass.equalsIgnoreCase("DATASET_INVENTORY"))
			paramsMap = setInventorySelectedFields(paramsMap);
		
		return Translator.getMetadataQuery(
				paramsMap,
				resourceClass, orderByFieldsArray, orderCriteriaFields,
				returnType);
	}

	/**
	 * Copies the map and adds DISTINCT=true when the selected fields equal the resource class or
	 * contain every order field. The test is by substring: selected "FILE.NAME,FILE.SIZE" with
	 * order field "FILE.NAME" sets the flag. An empty order array leaves the flag true, so
	 * DISTINCT is added.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Map<String, Object> addDistinctIfPossible(
			Map parameterMap, String resourceClass, String[] orderByFieldsArray) {
		Map<String, Object> paramsMap = new HashMap<String, Object>(parameterMap);
		String selectedFields = Translator.getValueNotNull(
				parameterMap, AioConstants.SELECTED_FIELDS_KEY).toUpperCase();
		boolean orderByIsContained = true;
		for (int i = 0; i < orderByFieldsArray.length && orderByIsContained; i++) {
			if (!selectedFields.contains(orderByFieldsArray[i].toUpperCase())) {
				orderByIsContained = false;
			}
		}
		if (resourceClass.equalsIgnoreCase(selectedFields) || orderByIsContained) {
			paramsMap.put("DISTINCT", "true");
		}
		return paramsMap;
	}


	/**
	 * For one project code the defaults are fixed per resource class, with an empty string for any
	 * other class. Other projects read them from EnvironmentDefs.
	 */
	private static String getOrderByFields(String resourceClass) {
		if (EnvironmentDefs.getPROJECT().equals("CSA")) {
			if (resourceClass.equals("DATASET"))
				return "DATASET.DATASET_ID";
			else if (resourceClass.equals("FILE"))
				return "FILE.LOGICAL_FILE_ID";
			else if (resourceClass.equals("EXPERIMENT"))
				return "EXPERIMENT.NAME";
			else if (resourceClass.equals("DATASET_INVENTORY"))
				return "DATASET_INVENTORY.DATASET_ID, DATASET_INVENTORY.START_TIME";
			else return "";
		} else
			return EnvironmentDefs.getOrderByFields(
					resourceClass);
	}

	/**
	 * A new map is built instead of editing the input. Selected fields are replaced only when that
	 * key is present, so a request without it gains no selection.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Map<String, Object> setInventorySelectedFields(
			Map<String, Object> parameterMap) {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		for (Iterator it = parameterMap.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			if (key.equals(AioConstants.SELECTED_FIELDS_KEY))
				paramsMap.put(AioConstants.SELECTED_FIELDS_KEY, INVENTORY_SELECTED_FIELDS);
			else paramsMap.put(key, parameterMap.get(key));
		}
		return paramsMap;
	}




	/**
	 * Returns the text inside the first balanced pair of parentheses after the referral key, or
	 * null. The +1 skips the one character following the key. Example: for key K and query
	 * "K=(a(b)c)&x" the result is "a(b)c".
	 */
	public static String getReferral(String queryString) {
		String foundStr = null;
		if (queryString != null && queryString.length() > 0) {
			if (queryString.contains(AioConstants.REFERRAL_URL_KEY)) {
				int indexOfRef = queryString.indexOf(AioConstants.REFERRAL_URL_KEY);
				indexOfRef = indexOfRef + AioConstants.REFERRAL_URL_KEY.length() + 1;
				// Math.min keeps the index in range when the key ends the string; the empty
				// remainder then yields null.
				String toParse = queryString.substring(Math.min(indexOfRef, queryString.length()));

				char[] cArray = toParse.toCharArray();
				int i;
				int numOpen = 0;
				int indexOpen = -1;
				int indexClose = -1;
				for (i = 0; i < cArray.length; i++) {
					if (cArray[i] == '(') {
						if (numOpen == 0) {
							indexOpen = i;
						}
						numOpen++;
					}
					else if (cArray[i] == ')') {
						numOpen--;
						if (numOpen == 0) {
							indexClose = i;
							break;
						}
					}

				}
				// An unmatched '(' leaves indexClose at -1, so null is returned.
				if (indexOpen >= 0 && indexClose > indexOpen) {
					foundStr = toParse.substring(indexOpen + 1, indexClose);
				}
			}
		}
		return foundStr;
	}



	/**
	 * Every cookie is decrypted. One that splits into exactly four '|' tokens, with its third
	 * token equal to the server host, supplies username, password and email, and later matches
	 * overwrite earlier ones. Decryption or parse failures are logged and skipped. Without a match
	 * the default credentials are used and the email stays null.
	 */
	public static UserTO translateUserTO(Cookie[] cookieArray) {
		String cookieValue = "";
		String username = "";
		String password = "";
		String email = null;
		boolean cookiePresent = false;
		if (cookieArray != null) {
			for (int i = 0; i < cookieArray.length; i++) {
				Cookie tmpCookie = cookieArray[i];
				try {
					cookieValue = new Crypt().decrypt(tmpCookie.getValue());
					StringTokenizer st = new StringTokenizer(
							cookieValue,
							"|");
					int totalTokens = st.countTokens();
					// StringTokenizer drops empty tokens, so a value such as "u||h|e" yields three
					// tokens and is ignored.
					if (totalTokens == 4) {
						String usernameTmp = st.nextToken();
						String passwordTmp = st.nextToken();
						String hostNameTmp = st.nextToken();
						String emailTmp = st.nextToken();
						if (hostNameTmp.equals(EnvironmentDefs.getSERVERHOST())) {
							username = usernameTmp;
							password = passwordTmp;
							email = emailTmp;
							cookiePresent = true;
						}
					}
				} catch (Exception cryptE) {
					logger.debug("Cookie not valid");
				}
			}
		}
		if (!cookiePresent) {
			username = EnvironmentDefs.getDEFAULT_USERNAME();
			password = EnvironmentDefs.getDEFAULT_AIOPASSWORD();
		}
		UserTO userTO = new UserTO(username, password);
		userTO.setEmail(email);
		// The origin is set whether the credentials came from a cookie or from the defaults.
		userTO.setOrigin(AioConstants.ORIGIN);
		return userTO;
	}


	// This method looks for the USERNAME 
	// and PASSWORD parameters in the HttpServletRequest.
	// a userTO is returned if those options are found. Otherwise null is returned
	public static UserTO translateUserTO(HttpServletRequest request) {
		// getValueNotNull makes absent parameters compare as empty strings. A UserTO is still
		// returned when only one of the two parameters is given.
		String username = Translator.getValueNotNull(
				request, "USERNAME");
		String password = Translator.getValueNotNull(
				request, "PASSWORD");
		if (username.equals("") && password.equals("")) return null;
		UserTO userTO = new UserTO(username, password);
		logger.info("username"+username); 
		userTO.setOrigin(AioConstants.ORIGIN);
		return userTO;
	}

}
