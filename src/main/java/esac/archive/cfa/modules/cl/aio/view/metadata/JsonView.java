/*
 * Writes one page of a result bean as a JSON object holding the total item count and a data array
 * of one object per item, keyed by attribute complete name, optionally followed by download, async
 * download, postcard and details link fields. Link flags and base URLs come from the
 * AbstractMetadataView setters, called before write, and each link uses the item's key attribute
 * as checked by isKeyAttribute. In streamed format successive pages form one document: the header
 * goes out only on page 1, and the closing only when the page reaches the total count.
 */
package esac.archive.cfa.modules.cl.aio.view.metadata;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;
import esac.archive.cfa.modules.cl.aio.utils.JsonKeyword;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * View that transforms the results object (ResultBean) in a JSON format
 */
public class JsonView extends AbstractMetadataView {
    
    /**
     * Class logger
     */
    private static Logger logger = Logger.getLogger(JsonView.class);

    /**
     * Constructor
     *
     * @param inputPrintWriter
     * @param inputResultBean
     */
    public JsonView(final PrintWriter inputPrintWriter,
                      final IResultBean inputResultBean) {
        super(inputPrintWriter, inputResultBean);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public final void write() throws Exception {

        logger.debug("Into JsonView.write()");
        
        // An empty bean always produces a complete empty document with total 0 and returns,
        // whatever the page number or streamed flag.
        if (this.resultBean.size() == 0) {
            logger.warn("No results found. Returning empty Json document.");
            this.printWriter.print(this.generateEmptyJson());
            return;
        }
        
        List<IResultBeanItem> rbiList = this.resultBean.getResultBeanItems();
        
        // The bean's pagination must be a PaginationRB or the cast fails; page number, total count
        // and last element drive the streamed header, comma and footer decisions below.
        PaginationRB pagination = (PaginationRB)this.resultBean.getPaginationRB();
        int numberOfPage  = pagination.getPage();
        int numberOfRecords = pagination.getCountItems();
        int lastRecord = pagination.lastElement();
        
        // JSON header output
        if ((!this.streamedFormat || numberOfPage == 1)) {
            // With streamed pages only page 1 writes this header; later pages continue the same
            // data array.
            this.printWriter.print(JsonKeyword.FILE_START);
            this.printWriter.print(JsonKeyword.QUOTES + JsonKeyword.TOTAL_KEYWORD + JsonKeyword.QUOTES + JsonKeyword.EQUALS
                    + pagination.getCountItems() + JsonKeyword.COMMA);
            this.printWriter.print(JsonKeyword.QUOTES + JsonKeyword.DATA_KEYWORD + JsonKeyword.QUOTES + JsonKeyword.EQUALS
                    + JsonKeyword.DATA_BLOCK_START);
        }
        // Stores the important Id value in case of displaying postcard or details links
        Attribute primaryAttribute=null;
        // Hold the key attribute and its value found in the current item; both are reset for every
        // item so no link uses a value from an earlier item.
        String primaryAttributeValue=null;
        
        // Each item is written straight to the writer, so output grows item by item rather than
        // being buffered for the whole page.
        for (int i = 0; i < rbiList.size(); i++) {
        	ResultBeanItem resultBeanItem = (ResultBeanItem) rbiList.get(i);
            Map<Attribute, Object> attributeMap = resultBeanItem.getAttributes();
            
            // Used for storing the records
            StringBuffer recordLine = new StringBuffer();
            // Initializes the Important Key value for the download, details or postcard links.
            // The Id value is just stored for using when we print the download / details / postcard links
            primaryAttribute = null;
            primaryAttributeValue = null;

            // Loops through the attributes
            if (attributeMap.size() > 0) {
                // An item without attributes writes no braces and, since no key value can be
                // found, no links, so it adds nothing to the output.
                this.printWriter.print(JsonKeyword.DATA_ELEMENT_START + JsonKeyword.END_OF_LINE);
            }
            // Map iteration order sets the field order inside each JSON object.
            Iterator<Attribute> it = attributeMap.keySet().iterator();
            while (it.hasNext()) {
                Attribute att = it.next();
                Object obj = attributeMap.get(att);
                // Stores the value of the attribute
                String value = AioConstants.JSON_STRING_NULL_VALUE;
                // A null value is replaced by the JSON_STRING_NULL_VALUE constant, which
                // attributeNeedsQuotes always quotes.
                if (obj != null) {
                    value = obj.toString();
                }

                // Stores the value of the Important Key value
                if (this.isKeyAttribute(att.getCompleteName())) {
                	// Stores the value of the important attribute
                	primaryAttribute = att;
                	// If an item holds both key attributes, the one met last in the map iteration
                	// is used for the links.
                	primaryAttributeValue = value;                
                } 
                
                // Constructs the corresponding record line
                recordLine.append(JsonKeyword.EMPTY_SPACE);
                // Each field is written as a space, the quoted escaped name, the EQUALS separator,
                // then the value.
                recordLine.append(JsonKeyword.QUOTES);
                recordLine.append(this.escapeCharactersForJson(att.getCompleteName()));
                recordLine.append(JsonKeyword.QUOTES);
                recordLine.append(JsonKeyword.EQUALS);
                // Example: a type other than STRING, DATE or BOOLEAN with value 42 is written
                // bare, while a STRING, DATE or BOOLEAN value, or the null constant, is wrapped in
                // quotes.
                boolean isQuotesNeeded = this.attributeNeedsQuotes(att.getLiteralType(), value);
				if (isQuotesNeeded) {
                    recordLine.append(JsonKeyword.QUOTES); // Condition for quotes in string	
                }
                // The value is escaped even when unquoted; digits and minus signs pass through
                // unchanged.
                recordLine.append(this.escapeCharactersForJson(value));
				if (isQuotesNeeded) {
                    recordLine.append(JsonKeyword.QUOTES);
                }
                // Commas go only between fields, leaving no trailing comma after the last
                // attribute.
                if (it.hasNext()) {
                    recordLine.append(JsonKeyword.COMMA);
                    recordLine.append(JsonKeyword.END_OF_LINE);
                }
            }
            // The record is printed before the links because each link field begins with its own
            // comma that joins it to the last attribute.
            this.printWriter.print(recordLine);
            
            // Generate download link when download is required
            if (this.showDownload && primaryAttributeValue != null) {
                // The download, async and postcard links key on the attribute's short name, while
                // the details link uses the complete name.
                this.generateDownloadLinkJson(primaryAttribute.getAttributeName(),
                        primaryAttributeValue);
            }
            logger.debug("To write aysn donwlad link");
            // Generate async download link when async download is required
            if (this.showAsyncDownload && primaryAttributeValue != null) {
                this.generateAsyncDownloadLinkJson(primaryAttribute.getAttributeName(),
                        primaryAttributeValue);
            }
            // Generate link to postcard
            if (this.showPostcard && primaryAttributeValue != null) {
                this.generatePostcardLinkJson(primaryAttribute.getAttributeName(),
                        primaryAttributeValue);
            }
            // Generate link to details
            if (this.showDetails && primaryAttributeValue != null) {
                // The details link takes the attribute itself because it also needs the
                // attribute's entity name.
                this.generateDetailsLinkJson(primaryAttribute, primaryAttributeValue);
            }
            // Appends the closing brace of the record
            if (attributeMap.size() > 0) {
                // The closing brace takes a comma unless this is the page's last item and either
                // output is not streamed or the page reaches the total. Example: 25 records in
                // pages of 10, page 1 with lastElement 10 keeps the comma after its tenth item;
                // page 3 with lastElement 25 closes its last item without one.
                if (i != rbiList.size()-1 || (this.streamedFormat && lastRecord < numberOfRecords)) {
                    this.printWriter.print(JsonKeyword.DATA_ELEMENT_END + JsonKeyword.COMMA + JsonKeyword.END_OF_LINE);
                } else {
                    this.printWriter.print(JsonKeyword.DATA_ELEMENT_END + JsonKeyword.END_OF_LINE); // Last line without ","
                }
            }
        }
        
        // JSON footer output
        if (!this.streamedFormat || lastRecord >= numberOfRecords) {
            // Closes the data array and the object when not streaming, or when the page's last
            // element reaches the total count, matching the comma rule above.
            this.printWriter.print(JsonKeyword.DATA_BLOCK_END);
            this.printWriter.print(JsonKeyword.FILE_END);
        }
        logger.debug("End of JsonView.write()");
    }

	/**
	 * Checks the LiteralType of the attribute. It also looks if there is not data about to be shown.
	 * @param attrLiteralType, the type of the attribute.
	 * @param value, value being shown.
	 * @return true if attribute needs quotes to be shown. False otherwise.
	 */
	private boolean attributeNeedsQuotes(LiteralType attrLiteralType,
			String value) {
		// Returns false only when the type is none of STRING, DATE or BOOLEAN and the value is not
		// the null constant; every other combination is quoted.
		if ( !(attrLiteralType.equals(LiteralType.STRING)) &&
		     !(attrLiteralType.equals(LiteralType.DATE)) &&
		     !(attrLiteralType.equals(LiteralType.BOOLEAN)) &&
		     !(value.equals(AioConstants.JSON_STRING_NULL_VALUE)) ) {
			return false; //Doesn't need quotes
		}
		return true; //Default: needs quotes
	}
    
	/**
	 * Escapes the quotes, backslashes and control characters of a text for a JSON string.
	 * @param text, text being shown.
	 * @return the escaped text.
	 */
	private String escapeCharactersForJson(String text) {
		StringBuffer escaped = new StringBuffer();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				escaped.append('\\').append(c);
			} else if (c < ' ') {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
     * Generates an empty JSON document
     * @return string
     */
    private String generateEmptyJson() {
        // Builds the same header as write with a total of 0, then closes the data array and the
        // object at once.
        logger.debug("Into JsonView.generateEmptyJson()");
        int totalNumberOfResults = 0;
        // JSON header output
        StringBuffer emptyJson = new StringBuffer();
        emptyJson.append(JsonKeyword.FILE_START);
        emptyJson.append(JsonKeyword.QUOTES);
        emptyJson.append(JsonKeyword.TOTAL_KEYWORD);
        emptyJson.append(JsonKeyword.QUOTES);
        emptyJson.append(JsonKeyword.EQUALS);
        emptyJson.append(totalNumberOfResults);
        emptyJson.append(JsonKeyword.COMMA);
        emptyJson.append(JsonKeyword.QUOTES);
        emptyJson.append(JsonKeyword.DATA_KEYWORD);
        emptyJson.append(JsonKeyword.QUOTES);
        emptyJson.append(JsonKeyword.EQUALS);
        emptyJson.append(JsonKeyword.DATA_BLOCK_START);
        emptyJson.append(JsonKeyword.DATA_BLOCK_END);
        emptyJson.append(JsonKeyword.FILE_END);
        return emptyJson.toString();
    }
  
    /**
     * Internal method to generate the download link.
     *
     * @param attrKey
     * @param attrValue
     * @throws UnsupportedEncodingException
     */
    private void generateDownloadLinkJson(
            final String attrKey,
            final String attrValue) throws UnsupportedEncodingException {
        
        // Produces a field beginning with a comma and line break, named by LINK_DOWNLOAD, whose
        // quoted value is the retrieve URL, the product action path, and the URL-encoded key and
        // value joined by EQUALS.
        StringBuffer showRetrieveLine = new StringBuffer();
        showRetrieveLine.append(JsonKeyword.COMMA);
        showRetrieveLine.append(JsonKeyword.END_OF_LINE);
        showRetrieveLine.append(JsonKeyword.EMPTY_SPACE);
        showRetrieveLine.append(JsonKeyword.QUOTES);
        showRetrieveLine.append(JsonKeyword.LINK_DOWNLOAD);
        showRetrieveLine.append(JsonKeyword.QUOTES);
        showRetrieveLine.append(JsonKeyword.EQUALS);
        showRetrieveLine.append(JsonKeyword.QUOTES);
        showRetrieveLine.append(this.retrieveURL);
        showRetrieveLine.append(AioConstants.PRODUCT_ACTION_SERVLET);
        // URLEncoder encodes with the named charset and throws UnsupportedEncodingException if
        // that charset is unknown; spaces become plus signs, so "a b" gives "a+b".
        showRetrieveLine.append(URLEncoder.encode(attrKey, AioConstants.URL_ENCODING));
        showRetrieveLine.append(AioConstants.EQUALS);
        showRetrieveLine.append(URLEncoder.encode(attrValue, AioConstants.URL_ENCODING));
        showRetrieveLine.append(JsonKeyword.QUOTES);
        this.printWriter.print(showRetrieveLine);
    }
    
    /**
     * Internal method to generate the async download link.
     *
     * @param attributeName
     * @param primaryAttributeValue
     * @throws UnsupportedEncodingException
     */
    private void generateAsyncDownloadLinkJson(final String attributeName, final String primaryAttributeValue)
            throws UnsupportedEncodingException {
        // Same layout as the download link, but named by ASYNC_LINK_DOWNLOAD and built on the
        // async URL and async action path.
        StringBuffer showAsyncLine = new StringBuffer();
        showAsyncLine.append(JsonKeyword.COMMA);
        showAsyncLine.append(JsonKeyword.END_OF_LINE);
        showAsyncLine.append(JsonKeyword.EMPTY_SPACE);
        showAsyncLine.append(JsonKeyword.QUOTES);
        showAsyncLine.append(JsonKeyword.ASYNC_LINK_DOWNLOAD);
        showAsyncLine.append(JsonKeyword.QUOTES);
        showAsyncLine.append(JsonKeyword.EQUALS);
        showAsyncLine.append(JsonKeyword.QUOTES);
        showAsyncLine.append(this.retrieveAsyncURL);
        showAsyncLine.append(AioConstants.ASYNC_ACTION_SERVLET);
        showAsyncLine.append(URLEncoder.encode(attributeName, AioConstants.URL_ENCODING));
        showAsyncLine.append(AioConstants.EQUALS);
        showAsyncLine.append(URLEncoder.encode(primaryAttributeValue, AioConstants.URL_ENCODING));
        showAsyncLine.append(JsonKeyword.QUOTES);
        this.printWriter.print(showAsyncLine);
    }

    /**
     * Internal method to generate the postcard link.
     *
     * @param primaryAttributeKey
     * @param inputPostcardId
     * @throws UnsupportedEncodingException
     */
    private void generatePostcardLinkJson(final String primaryAttributeKey, final String inputPostcardId)
            throws UnsupportedEncodingException {
      
        // Same start as the download link, on the postcard URL, with a protocol parameter and a
        // RetrievalType of POSTCARD appended.
        StringBuffer showPostcardLine = new StringBuffer();
        showPostcardLine.append(JsonKeyword.COMMA);
        showPostcardLine.append(JsonKeyword.END_OF_LINE);
        showPostcardLine.append(JsonKeyword.EMPTY_SPACE);
        showPostcardLine.append(JsonKeyword.QUOTES);
        showPostcardLine.append(JsonKeyword.LINK_POSTCARD);
        showPostcardLine.append(JsonKeyword.QUOTES);
        showPostcardLine.append(JsonKeyword.EQUALS);
        showPostcardLine.append(JsonKeyword.QUOTES);
        showPostcardLine.append(this.postcardURL);
        showPostcardLine.append(AioConstants.PRODUCT_ACTION_SERVLET);
        showPostcardLine.append(URLEncoder.encode(primaryAttributeKey, AioConstants.URL_ENCODING));
        showPostcardLine.append(AioConstants.EQUALS);
        showPostcardLine.append(URLEncoder.encode(inputPostcardId, AioConstants.URL_ENCODING));
        showPostcardLine.append(AioConstants.AMPERSAND);
        showPostcardLine.append(AioConstants.PROTOCOL_KEY);
        showPostcardLine.append(AioConstants.EQUALS);
        showPostcardLine.append(AioConstants.HTTP_PROTOCOL);
        showPostcardLine.append(AioConstants.AMPERSAND);
        showPostcardLine.append("RetrievalType");
        showPostcardLine.append(AioConstants.EQUALS);
        showPostcardLine.append("POSTCARD");
        showPostcardLine.append(JsonKeyword.QUOTES);
        this.printWriter.print(showPostcardLine);
        
    }
    /**
     * Internal method to generate the details link.
     *
     * @param primaryAttribute
     * @param primaryAttributeValue
     * @throws UnsupportedEncodingException
     */
    private void generateDetailsLinkJson(final Attribute primaryAttribute,
            final String primaryAttributeValue) throws UnsupportedEncodingException {
        // The entity name fills both the resource class and the selected fields parameters of the
        // details link.
        String entityName =
                primaryAttribute.getEntity().getEntityName();
        StringBuffer showDetailsLine = new StringBuffer();
        showDetailsLine.append(JsonKeyword.COMMA);
        showDetailsLine.append(JsonKeyword.END_OF_LINE);
        showDetailsLine.append(JsonKeyword.EMPTY_SPACE);
        showDetailsLine.append(JsonKeyword.QUOTES);
        showDetailsLine.append(JsonKeyword.LINK_DETAILS);
        showDetailsLine.append(JsonKeyword.QUOTES);
        showDetailsLine.append(JsonKeyword.EQUALS);
        showDetailsLine.append(JsonKeyword.QUOTES);
        // The details link targets the metadata action path with the key attribute's complete name
        // and asks for JSON output.
        showDetailsLine.append(this.detailsURL);
        showDetailsLine.append(AioConstants.METADATA_ACTION_SERVLET);
        showDetailsLine.append(URLEncoder.encode(primaryAttribute.getCompleteName(), AioConstants.URL_ENCODING));
        showDetailsLine.append(AioConstants.EQUALS);
        showDetailsLine.append(URLEncoder.encode(primaryAttributeValue, AioConstants.URL_ENCODING));
        showDetailsLine.append(AioConstants.AMPERSAND);
        showDetailsLine.append(AioConstants.RESOURCE_CLASS_KEY);
        showDetailsLine.append(AioConstants.EQUALS);
        showDetailsLine.append(URLEncoder.encode(entityName, AioConstants.URL_ENCODING));
        showDetailsLine.append(AioConstants.AMPERSAND);
        showDetailsLine.append(AioConstants.SELECTED_FIELDS_KEY);
        showDetailsLine.append(AioConstants.EQUALS);
        showDetailsLine.append(URLEncoder.encode(entityName, AioConstants.URL_ENCODING));
        showDetailsLine.append(AioConstants.AMPERSAND);
        showDetailsLine.append(AioConstants.RETURN_TYPE_KEY);
        showDetailsLine.append(AioConstants.EQUALS);
        showDetailsLine.append(AioConstants.RETURN_TYPE_JSON);
        showDetailsLine.append(JsonKeyword.QUOTES);
        this.printWriter.print(showDetailsLine);
    }
}
