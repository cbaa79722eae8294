package esac.archive.cfa.modules.cl.aio.view.metadata;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.LiteralType;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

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
        
        if (this.resultBean.size() == 0) {
            logger.warn("No results found. Returning empty Json document.");
            this.printWriter.print(this.generateEmptyJson());
            return;
        }
        
        List<IResultBeanItem> rbiList = this.resultBean.getResultBeanItems();
        
        PaginationRB pagination = (PaginationRB)this.resultBean.getPaginationRB();
        int numberOfPage  = pagination.getPage();
        int numberOfRecords = pagination.getCountItems();
        int lastRecord = pagination.lastElement();
        
        // JSON header output
        if ((!this.streamedFormat || numberOfPage == 1)) {
            this.printWriter.print("{");
            this.printWriter.print("\"total\":" + pagination.getCountItems() + ",");
            this.printWriter.print("\"data\":[");
        }
        // Stores the important Id value in case of displaying postcard or details links
        Attribute primaryAttribute=null;
        String primaryAttributeValue=null;
        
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
                this.printWriter.print("{\n");
            }
            Iterator<Attribute> it = attributeMap.keySet().iterator();
            while (it.hasNext()) {
                Attribute att = it.next();
                Object obj = attributeMap.get(att);
                // Stores the value of the attribute
                String value = new String("-");
                if (obj != null) {
                    value = obj.toString();
                }

                // Stores the value of the Important Key value
                if (this.isKeyAttribute(att.getCompleteName())) {
                	// Stores the value of the important attribute
                	primaryAttribute = att;
                	primaryAttributeValue = value;                
                } 
                
                // Constructs the corresponding record line
                recordLine.append("     ");
                recordLine.append("\"");
                recordLine.append(this.escapeCharactersForJson(att.getCompleteName()));
                recordLine.append("\"");
                recordLine.append(":");
                boolean isQuotesNeeded = this.attributeNeedsQuotes(att.getLiteralType(), value);
				if (isQuotesNeeded) {
                    recordLine.append("\""); // Condition for quotes in string	
                }
                recordLine.append(this.escapeCharactersForJson(value));
				if (isQuotesNeeded) {
                    recordLine.append("\"");
                }
                if (it.hasNext()) {
                    recordLine.append(",");
                    recordLine.append("\n");
                }
            }
            this.printWriter.print(recordLine);
            
            // Generate download link when download is required
            if (this.showDownload && primaryAttributeValue != null) {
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
                this.generateDetailsLinkJson(primaryAttribute, primaryAttributeValue);
            }
            // Appends the closing brace of the record
            if (attributeMap.size() > 0) {
                if (i != rbiList.size()-1 || (this.streamedFormat && lastRecord < numberOfRecords)) {
                    this.printWriter.print("},\n");
                } else {
                    this.printWriter.print("}\n"); // Last line without ","
                }
            }
        }
        
        // JSON footer output
        if (!this.streamedFormat || lastRecord >= numberOfRecords) {
            this.printWriter.print("]");
            this.printWriter.print("}");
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
		if ( !(attrLiteralType.equals(LiteralType.STRING)) &&
		     !(attrLiteralType.equals(LiteralType.DATE)) &&
		     !(attrLiteralType.equals(LiteralType.BOOLEAN)) &&
		     !(value.equals("-")) ) {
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
        logger.debug("Into JsonView.generateEmptyJson()");
        int totalNumberOfResults = 0;
        // JSON header output
        StringBuffer emptyJson = new StringBuffer();
        emptyJson.append("{");
        emptyJson.append("\"");
        emptyJson.append("total");
        emptyJson.append("\"");
        emptyJson.append(":");
        emptyJson.append(totalNumberOfResults);
        emptyJson.append(",");
        emptyJson.append("\"");
        emptyJson.append("data");
        emptyJson.append("\"");
        emptyJson.append(":");
        emptyJson.append("[");
        emptyJson.append("]");
        emptyJson.append("}");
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
        
        StringBuffer showRetrieveLine = new StringBuffer();
        showRetrieveLine.append(",");
        showRetrieveLine.append("\n");
        showRetrieveLine.append("     ");
        showRetrieveLine.append("\"");
        showRetrieveLine.append("download");
        showRetrieveLine.append("\"");
        showRetrieveLine.append(":");
        showRetrieveLine.append("\"");
        showRetrieveLine.append(this.retrieveURL);
        showRetrieveLine.append("product-action?");
        showRetrieveLine.append(URLEncoder.encode(attrKey, "UTF-8"));
        showRetrieveLine.append("=");
        showRetrieveLine.append(URLEncoder.encode(attrValue, "UTF-8"));
        showRetrieveLine.append("\"");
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
        StringBuffer showAsyncLine = new StringBuffer();
        showAsyncLine.append(",");
        showAsyncLine.append("\n");
        showAsyncLine.append("     ");
        showAsyncLine.append("\"");
        showAsyncLine.append("asyncdownload");
        showAsyncLine.append("\"");
        showAsyncLine.append(":");
        showAsyncLine.append("\"");
        showAsyncLine.append(this.retrieveAsyncURL);
        showAsyncLine.append("async-product-action?");
        showAsyncLine.append(URLEncoder.encode(attributeName, "UTF-8"));
        showAsyncLine.append("=");
        showAsyncLine.append(URLEncoder.encode(primaryAttributeValue, "UTF-8"));
        showAsyncLine.append("\"");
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
      
        StringBuffer showPostcardLine = new StringBuffer();
        showPostcardLine.append(",");
        showPostcardLine.append("\n");
        showPostcardLine.append("     ");
        showPostcardLine.append("\"");
        showPostcardLine.append("postcard");
        showPostcardLine.append("\"");
        showPostcardLine.append(":");
        showPostcardLine.append("\"");
        showPostcardLine.append(this.postcardURL);
        showPostcardLine.append("product-action?");
        showPostcardLine.append(URLEncoder.encode(primaryAttributeKey, "UTF-8"));
        showPostcardLine.append("=");
        showPostcardLine.append(URLEncoder.encode(inputPostcardId, "UTF-8"));
        showPostcardLine.append("&");
        showPostcardLine.append("PROTOCOL");
        showPostcardLine.append("=");
        showPostcardLine.append("HTTP");
        showPostcardLine.append("&");
        showPostcardLine.append("RetrievalType");
        showPostcardLine.append("=");
        showPostcardLine.append("POSTCARD");
        showPostcardLine.append("\"");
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
        String entityName =
                primaryAttribute.getEntity().getEntityName();
        StringBuffer showDetailsLine = new StringBuffer();
        showDetailsLine.append(",");
        showDetailsLine.append("\n");
        showDetailsLine.append("     ");
        showDetailsLine.append("\"");
        showDetailsLine.append("details");
        showDetailsLine.append("\"");
        showDetailsLine.append(":");
        showDetailsLine.append("\"");
        showDetailsLine.append(this.detailsURL);
        showDetailsLine.append("metadata-action?");
        showDetailsLine.append(URLEncoder.encode(primaryAttribute.getCompleteName(), "UTF-8"));
        showDetailsLine.append("=");
        showDetailsLine.append(URLEncoder.encode(primaryAttributeValue, "UTF-8"));
        showDetailsLine.append("&");
        showDetailsLine.append("RESOURCE_CLASS");
        showDetailsLine.append("=");
        showDetailsLine.append(URLEncoder.encode(entityName, "UTF-8"));
        showDetailsLine.append("&");
        showDetailsLine.append("SELECTED_FIELDS");
        showDetailsLine.append("=");
        showDetailsLine.append(URLEncoder.encode(entityName, "UTF-8"));
        showDetailsLine.append("&");
        showDetailsLine.append("RETURN_TYPE");
        showDetailsLine.append("=");
        showDetailsLine.append("JSON");
        showDetailsLine.append("\"");
        this.printWriter.print(showDetailsLine);
    }
}
