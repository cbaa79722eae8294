/*
 * Renders one page of a result bean as VOTable XML on the writer it shares with the base class.
 * write() does all of the work. It reads the paging counts and writes the header through
 * showVOTableHeader. It declares the columns once, through showVOTableFields, from the first
 * item's attributes. It then prints each item's cells, followed by optional link cells built from
 * that item's key attribute. Last, it closes the document through showVOTableFooter. In streamed
 * mode, calls on consecutive pages add to one document, so only page 1 gets the header and FIELDs,
 * and the footer waits until the last record is reached.
 */
package esac.archive.cfa.modules.cl.aio.view.metadata;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.cl.aio.util.VOTABLE;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;

import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *
 * CSA VO TABLE VIEW
 *
 * <p/>
 * This class is responsible of converting the data in the DataResultBean
 * object into the output
 * appropiate to the requested format and desired display.
 * <p/>
 * See the base class documentation for more information.
 *
 * @see esac.archive.cfa.modules.cl.aio.view.metadata.AbstractMetadataView
 *
 *
 */
public class VoTableView extends AbstractMetadataView {

    /**
     * One logger for the whole class, used only for debug traces of the write pass and of the
     * entity name behind detail links.
     */
    private static Logger logger = Logger.getLogger(VoTableView.class);

    /**
     * Default constructor.
     * <p/>
     *
     * @param inputPrintWriter where output must be written.
     * @param inputResultBean  where the data to write is contained.
     */
    public VoTableView(PrintWriter inputPrintWriter,
                       IResultBean inputResultBean) {
        // The base class keeps the writer and bean as printWriter and resultBean, which every
        // method here reads.
        super(inputPrintWriter, inputResultBean);
    }

    /**
     * Writes in the fixed order header, column declarations, rows, footer; moving any step changes
     * the element order of the produced document.
     */
    @Override
    public final void write() throws Exception {

        logger.debug("Into VOTableView.write()");


        // VOTABLE wraps the same printWriter, so its tag output and the raw cell strings printed
        // directly come out in call order.
        VOTABLE voTable = new VOTABLE(printWriter);

        // The cast throws ClassCastException if the bean's pagination object is of another type.
        PaginationRB paginationRB = (PaginationRB) resultBean.getPaginationRB();

        int numberOfRecords = paginationRB.getCountItems();
        int numberOfPage = paginationRB.getPage();
        int pageSize = paginationRB.getPageSize();
        // lastRecord is used only to decide whether this call writes the footer.
        int lastRecord = paginationRB.lastElement();

        // index counts rows from 1 within this call; only row 1 triggers the column declarations.
        int index = 1;

        // Non-streamed output is always a complete document; in streamed output, page 2 adds rows
        // to the document that page 1 opened.
        if ((!streamedFormat) || (numberOfPage == 1)) {
            showVOTableHeader(voTable, numberOfRecords, pageSize, numberOfPage);
        }

        Attribute primaryAttribute = null;
        String primaryAttributeValue = null;
        IEntity primaryAttributeEntity = null;

        // In case we have zero records --> Display empty 'TABLE'
        if (!this.resultBean.hasNextItem()) {
            // With no items the FIELD list is skipped, but the two codes that normally follow it
            // are still written, so the code sequence matches a page with rows, minus the FIELDs
            // and rows.
            voTable.add(4);
            voTable.add(5);
        }

        // -----------------------------------------------------------------
        // Iterate over IResultBean items ----------------------------------
        // -----------------------------------------------------------------
        while (this.resultBean.hasNextItem()) {

            ResultBeanItem resultBeanItem = (ResultBeanItem)this.resultBean
                    .nextItem();

            // Attributes of the current item/record -------------------------
            Map<Attribute, Object> attributes = resultBeanItem.getAttributes();

            // Reset for each item so that a key found in the previous record cannot produce links
            // for a record that has none.
            primaryAttribute = null;
            primaryAttributeValue = null;
            primaryAttributeEntity = null;

            // ---------------------------------------------------------------
            // Show VOTable FIELD tags -------------------------------------
            // ---------------------------------------------------------------

            if ((!streamedFormat) || (numberOfPage == 1)) {
                // Columns come from the first item only; later items must carry the same
                // attributes in the same order for their cells to line up.
                if (index == 1) {
                    showVOTableFields(attributes);
                    voTable.add(4);
                    voTable.add(5);
                }
            }

            // ---------------------------------------------------------------

            StringBuffer record = new StringBuffer();

            // From begin a new TableDATA record (or tuple) -----------------
            voTable.add(10);

            // For all attributes of the current ResultBeanItem -------------
            Iterator<Attribute> it = attributes.keySet().iterator();
            // If several attributes count as key attributes, the last one met in iteration wins.
            while (it.hasNext()) {

                Attribute attribute = it.next();
                Object value = attributes.get(attribute);

                // A null value is written as the VOTABLE null constant, never as an empty cell.
                String valueString = AioConstants.VOTABLE_STRING_NULL_VALUE;

                if (value != null) {
                    valueString = value.toString();
                }

                // A null key value has already become the null constant here, so
                // primaryAttributeValue is non-null and links are still built for it.
                if (isKeyAttribute(attribute.getCompleteName())) {

                    primaryAttribute = attribute;
                    primaryAttributeValue = valueString;
                    primaryAttributeEntity = attribute.getEntity();
                }

                record.append("<TD>");
                // Each value is escaped before it goes inside TD; the whole row is buffered and
                // printed in one call after the last cell.
                record.append(VOTABLE.escape(valueString));
                record.append("</TD>");
            }

            // Write out the current TableDATA record (tuple) ---------------
            printWriter.print(record);


            // ---------------------------------------------------------------
            // Show VOTable FIELD DATA_LINK tag --------------------------
            // ---------------------------------------------------------------

            if ((showDownload) && (primaryAttributeValue != null)) {
                // The URL is retrieveURL + PRODUCT_ACTION_SERVLET + short attribute name + EQUALS
                // + value encoded in URL_ENCODING; only the value is URL-encoded.
                voTable.add(12);
                String downloadURL = retrieveURL + AioConstants.PRODUCT_ACTION_SERVLET
                        + primaryAttribute.getAttributeName() + AioConstants.EQUALS
                        + URLEncoder.encode(primaryAttributeValue, AioConstants.URL_ENCODING);
                voTable.ACREF(downloadURL);
                voTable.add(13);
            }

            // Same shape as the download link, but built on retrieveAsyncURL and
            // ASYNC_ACTION_SERVLET.
            if ((showAsyncDownload) && (primaryAttributeValue != null)) {
                voTable.add(12);
                String asyncDownloadURL = retrieveAsyncURL + AioConstants.ASYNC_ACTION_SERVLET
                        + primaryAttribute.getAttributeName() + AioConstants.EQUALS
                        + URLEncoder.encode(primaryAttributeValue, AioConstants.URL_ENCODING);
                voTable.ACREF(asyncDownloadURL);
                voTable.add(13);
            }

            // Reuses PRODUCT_ACTION_SERVLET on postcardURL and appends a RetrievalType=POSTCARD
            // parameter.
            if ((showPostcard) && (primaryAttributeValue != null)) {
                voTable.add(12);
                String postcardURL = this.postcardURL + AioConstants.PRODUCT_ACTION_SERVLET
                        + primaryAttribute.getAttributeName() + AioConstants.EQUALS
                        + URLEncoder.encode(primaryAttributeValue, AioConstants.URL_ENCODING)
                        + AioConstants.AMPERSAND + "RetrievalType" + AioConstants.EQUALS + "POSTCARD";
                voTable.ACREF(postcardURL);
                voTable.add(13);
            }

            // ---------------------------------------------------------------
            // Show VOTable FIELD DETAILS_LINK tag --------------------------
            // ---------------------------------------------------------------

            if ((showDetails) && (primaryAttributeValue != null)) {

                // This link uses the complete attribute name, not the short one; the entity name
                // goes in unencoded as both resource class and selected fields, followed by the
                // VOTable return type.
                String entityName = primaryAttributeEntity.getEntityName();

                logger.debug("ENTITY_NAME: " + entityName);

                voTable.add(12);
                String detailsURL = this.detailsURL + AioConstants.METADATA_ACTION_SERVLET
                        + primaryAttribute.getCompleteName() + AioConstants.EQUALS
                        + URLEncoder.encode(primaryAttributeValue, AioConstants.URL_ENCODING)
                        + AioConstants.AMPERSAND + AioConstants.RESOURCE_CLASS_KEY + AioConstants.EQUALS + entityName + AioConstants.AMPERSAND
                        + AioConstants.SELECTED_FIELDS_KEY + AioConstants.EQUALS + entityName + AioConstants.AMPERSAND
                        + AioConstants.RETURN_TYPE_KEY + AioConstants.EQUALS + AioConstants.RETURN_TYPE_VOTABLE;
                voTable.ACREF(detailsURL);
                voTable.add(13);
            }

            // From end current TableDATA record (tuple) --------------------
            voTable.add(11);

            index++;

        } // while (this.resultBean.hasNextItem())

        // For example, with a count of 250, a page where lastElement() returns 250 writes the
        // footer, while one returning 200 does not.
        if ((!streamedFormat) || (lastRecord >= numberOfRecords)) {
            showVOTableFooter(voTable);
        }
    }

    private void showVOTableHeader(VOTABLE voTable, int numberOfRecords,
                                   int pageSize, int numberOfPage)
            throws Exception {

        // The DTD comes first, then codes 0 and 2 carrying the version and type attributes, before
        // any description text.
        voTable.DTD();
        voTable.add(0, "version=\"1.1\"");
        voTable.add(2, "type=\"results\"");

        String description = "CSA Archive Inter-operability Service - \n";

        // For 250 records, page size 100 and page 2, the non-streamed description ends "Total
        // number of records:\t250\nPage Size:\t100\nPage number:\t2".
        description += "Total number of records:" + "\t" + numberOfRecords;

        // Streamed output leaves out page size and number, since its header is written only once
        // for all pages.
        if (!streamedFormat) {
            description += "\n" + "Page Size:" + "\t" + pageSize + "\n"
                    + "Page number:" + "\t" + numberOfPage;
        }

        voTable.DESCRIPTION(description);

        // The query status is always written as OK; nothing here reports a failed query.
        voTable.INFO(AioConstants.VOTABLE_QUERY_STATUS, AioConstants.VOTABLE_QUERY_STATUS_OK);

        voTable.add(8);
    }

    private void showVOTableFooter(VOTABLE voTable) throws Exception {

        // A fixed tail of five codes; write() emits it on every non-streamed call, or on the
        // streamed page whose lastElement() reaches the count.
        voTable.add(20);
        voTable.add(19);
        voTable.add(9);
        voTable.add(3);
        voTable.add(1);
    }

    private void showVOTableFields(Map<Attribute, Object> attributes)
            throws Exception {
        // All FIELD tags are built up in one string and printed once at the end.
        String newline = "";

        Attribute attribute;

        boolean hasKeyAttribute = false;

        Iterator<Attribute> it = attributes.keySet().iterator();
        while (it.hasNext()) {

            attribute = it.next();

            // hasKeyAttribute reflects the first item only, so whether link columns are declared
            // rests on that item alone.
            if (isKeyAttribute(attribute.getCompleteName())) {
                hasKeyAttribute = true;
            }

            // Each FIELD takes the complete attribute name as its ID, and its datatype attributes
            // come from the VOTABLE mapping of the literal type.
            newline += "<FIELD ID=" + "\""
                    + attribute.getCompleteName()
                    + "\" "
                    + VOTABLE.getDataTypeFromLiteralType(attribute
                    .getLiteralType()) + "/>";
        }


        // Link FIELDs are declared in the order DATA_LINK, ASYNC_LINK, POSTCARD_LINK,
        // DETAILS_LINK, the same order in which write() emits link cells.
        if ((showDownload) && (hasKeyAttribute)) {
            newline += "<FIELD ID=" + "\"" + "DATA_LINK" + "\"/>";
        }

        if ((showAsyncDownload) && (hasKeyAttribute)) {
            newline += "<FIELD ID=" + "\"" + "ASYNC_LINK" + "\"/>";
        }

        if ((showPostcard) && (hasKeyAttribute)) {
            newline += "<FIELD ID=" + "\"" + "POSTCARD_LINK" + "\"/>";
        }

        if ((showDetails) && (hasKeyAttribute)) {
            newline += "<FIELD ID=" + "\"" + "DETAILS_LINK" + "\"/>";
        }

        printWriter.print(newline);
    }
}
