/*
 * Writes a description of the entity model to an HTTP response: either a table of a fixed list of
 * thirteen entities, each with a link requesting its metadata, or the attribute names and literal
 * types of one client-named entity. The constructor captures the response, its writer and the two
 * request values. show() then branches on whether the resource class is null or empty, and then on
 * the return type, so four private writers share one response and one writer. HTML pages are
 * framed by CfaUtils helpers, and VOTable documents are built through a VOTABLE object that writes
 * to the same PrintWriter as the direct print calls.
 */
package esac.archive.cfa.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.VOTABLE;
import esac.archive.absi.modules.common.adqltoquerybean.QueryBeanFactory;
import esac.archive.cfa.common.entitymodel.EDataType;
import esac.archive.cfa.common.entitymodel.EDataset;
import esac.archive.cfa.common.entitymodel.EDatasetInventory;
import esac.archive.cfa.common.entitymodel.EExperiment;
import esac.archive.cfa.common.entitymodel.EFile;
import esac.archive.cfa.common.entitymodel.EInstrument;
import esac.archive.cfa.common.entitymodel.EInstrumentType;
import esac.archive.cfa.common.entitymodel.EMeasurementType;
import esac.archive.cfa.common.entitymodel.EMission;
import esac.archive.cfa.common.entitymodel.EObservatory;
import esac.archive.cfa.common.entitymodel.EParameter;
import esac.archive.cfa.common.entitymodel.EQlDataset;
import esac.archive.cfa.common.entitymodel.EReferencedDataset;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;
import esac.archive.cfa.modules.cl.aio.utils.CfaUtils;

import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This is the class that prints all the Entities and their Attributes of CFA data model
 */
public class CfaUmlDisplay {

    /**
     * Logger
     */
    private static Logger logger = Logger.getLogger(CfaUmlDisplay.class);

    /**
     * List of entities of CFA data model
     */
    private ArrayList<IEntity> entityList = new ArrayList<IEntity>() {
        // Required because the anonymous subclass of ArrayList inherits Serializable.
        private static final long serialVersionUID = 5607940918580329179L;

        {
            // Instance initializer of the anonymous subclass; the order of these adds is the row
            // order of both full-project views, HTML and VOTable.
            this.add(EMission.getInstance());
            this.add(EObservatory.getInstance());
            this.add(EExperiment.getInstance());
            this.add(EInstrument.getInstance());
            this.add(EInstrumentType.getInstance());
            this.add(EMeasurementType.getInstance());
            this.add(EDataset.getInstance());
            this.add(EQlDataset.getInstance());
            this.add(EDataType.getInstance());
            this.add(EFile.getInstance());
            this.add(EParameter.getInstance());
            this.add(EReferencedDataset.getInstance());
            this.add(EDatasetInventory.getInstance());
        }
    };

    /**
     * HttpServletResponse object where the XML will be printed
     */
    private HttpServletResponse httpResponse;
    /**
     * PrintWriter that is using to print the results
     */
    private PrintWriter printWriter;

    /**
     * Resource Class complete name passed by the client in
     * the GET method
     */
    private String resourceClass;
    /**
     * Return type passed by the client in the GET method
     */
    private String returnType;

    /**
     * Basic Constructor
     *
     * @param inputHttpResponse
     * @param inputResourceClass
     * @param inputReturnType
     */
    public CfaUmlDisplay(final HttpServletResponse inputHttpResponse,
                         final String inputResourceClass,
                         final String inputReturnType) {
        // A failure here, such as getWriter throwing, is only logged: the object is still built,
        // with printWriter left null.
        try {
            this.httpResponse = inputHttpResponse;
            this.resourceClass = inputResourceClass;
            this.returnType = inputReturnType;
            this.printWriter = inputHttpResponse.getWriter();
        } catch (final Exception e) {
            logger.error("Exception in CsaUmlDisplay()", e);
        }
    }

    /**
     * If RESOURCE_CLASS is not null displays information about the corresponding resource class.
     * Otherwise displays the Full UML project.
     *
     * @throws Exception
     */
    public final void show() throws Exception {

        // Check if a single entity must be displayed:
        if ((this.resourceClass == null) || (this.resourceClass.equals(""))) {
            // Show full project Uml
            this.showProjectUml();
        } else {
            // Displays one entity
            this.showEntityUml();
        }
    }

    /**
     * Selects between displaying in HTML format or in VOTable format:
     *
     * @throws Exception
     */
    private void showProjectUml() throws Exception
    {
        // A null return type, or one equal to RETURN_TYPE_HTML in any letter case, picks HTML; any
        // other non-null value, whatever it names, picks VOTable.
        if (this.returnType == null
                || AioConstants.RETURN_TYPE_HTML.equalsIgnoreCase(this.returnType)) {
            this.showFullProjectUmlInHtmlFormat();
        } else {
            this.showProjectUmlInVoTableFormat();
        }
    }

    /**
     * Selects between displaying in HTML format or in VOTable format:
     *
     * @throws Exception
     */
    private void showEntityUml() throws Exception
    {
        // Same return-type choice as in showProjectUml, applied to the single-entity writers.
        if (this.returnType == null
                || AioConstants.RETURN_TYPE_HTML.equalsIgnoreCase(this.returnType)) {
            this.showEntityUmlInHtmlFormat();
        } else {
            this.showEntityUmlInVoTableFormat();
        }
    }

    /**
     * Displays the attributes of one entity in VOTable format
     *
     * @throws Exception
     */
    private void showEntityUmlInVoTableFormat() throws Exception {

        // VOTABLE writes to the same PrintWriter used by the direct print calls below, so its
        // calls and those prints must stay in this exact interleaved order.
        VOTABLE voTable = new VOTABLE(this.printWriter);

        // Set before any body output, since a servlet response ignores a content type set after it
        // is committed.
        this.httpResponse.setContentType(AioConstants.CONTENT_TYPE_VOTABLE);

        voTable.DTD();

        // The numeric add codes are defined by VOTABLE; this method emits the same sequence of
        // codes as showProjectUmlInVoTableFormat, differing only in the description, status, field
        // IDs and cell contents.
        voTable.add(0, "version=\"1.1\"");
        voTable.add(2, "type=\"results\"");

        // The resource class comes from the client request, so it is escaped before being placed
        // in the description text.
        voTable.DESCRIPTION("Description of Entity: " + escapeHtml(this.resourceClass));

        // Creates QueryBeanFactory object
        Attribute[] attributes = null;
        // A failed lookup does not stop the document: it records a FAILED query status with an
        // error message and continues, so the client still gets a complete VOTable whose table has
        // no rows.
        try {
            attributes = (new QueryBeanFactory()).getAttributes(this.
                    resourceClass);
            voTable.INFO(AioConstants.VOTABLE_QUERY_STATUS, AioConstants.VOTABLE_QUERY_STATUS_OK, AioConstants.VOTABLE_QUERY_STATUS_OK);
        } catch (Exception e) {
            voTable.INFO(AioConstants.VOTABLE_QUERY_STATUS, AioConstants.VOTABLE_QUERY_STATUS_FAILED,
                    "ERROR: " + escapeHtml(this.resourceClass) + " not found in CSA UML");
        }

        voTable.add(8);

        // The two FIELD declarations are printed directly and match the two cells written per row
        // below: attribute name, then literal type.
        String fields = "<FIELD ID=\"Attribute.ID\"/> <FIELD ID=\"Attribute.Type\"/>";
        this.printWriter.print(fields);

        voTable.add(4);

        voTable.add(5);

        // attributes stays null only when the lookup threw, which leaves the table body empty.
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                // Each attribute becomes one row of two cells; the cell text is printed directly
                // between the VOTABLE codes.
                voTable.add(10);
                voTable.add(12);
                this.printWriter.print(attribute.getAttributeName());
                voTable.add(13);
                voTable.add(12);
                this.printWriter.print(attribute.getLiteralType().toString());
                voTable.add(13);
                voTable.add(11);
            }
        }

        // These closing codes run even when no rows were written, so the document is completed in
        // every case.
        voTable.add(20);
        voTable.add(19);
        voTable.add(9);
        voTable.add(3);

        voTable.add(1);
    }

    /**
     * Displays the attributes of one entity in HTML format
     *
     * @throws Exception
     */
    private void showEntityUmlInHtmlFormat() throws Exception {

        // Creates QueryBeanFactory object
        Attribute [] attributes = null;
        // Unlike the VOTable path, a failed lookup here ends the method.
        try {
            attributes = (new QueryBeanFactory()).getAttributes(this.resourceClass);
        } catch (Exception e) {
            // The message is printed before any content type, page header or frame is written, so
            // the client receives only this line.
            this.printWriter.print("Entity " + escapeHtml(this.resourceClass) + " not found in CSA UML");
            return;
        }

        this.httpResponse.setContentType(AioConstants.CONTENT_TYPE_HTML);

        // The page frame wraps the table: header and body start here, then table footer, body end
        // and page footer after the rows, in that order.
        CfaUtils.htmlHeader(this.printWriter, "html/style/table.css");
        CfaUtils.htmlBodyStart(this.printWriter);

        // Two column headers matching the two cells printed for each attribute.
        this.htmlTableHeader(new String [] {"Attribute ID", "Attribute Type"});

        for (Attribute attribute : attributes) {

            // Attribute ID
            this.printWriter.println("  <tr class=\"odd\">");
            // Every row gets the same odd class; no alternation is applied.
            this.printWriter.print("   <td>");
            this.printWriter.print(attribute.getAttributeName());
            this.printWriter.println("</td>");

            // Attribute Type
            this.printWriter.print("   <td>");
            this.printWriter.print(attribute.getLiteralType().toString());
            this.printWriter.println("</td>");

            // Close this line
            this.printWriter.println("  </tr>");
        }

        this.htmlTableFooter();

        CfaUtils.htmlBodyEndBeforeFooter(this.printWriter);
        CfaUtils.htmlFooter(this.printWriter);

    }

    /**
     * Displays the whole UML project in HTML format
     *
     * @throws Exception
     */
    private void showFullProjectUmlInHtmlFormat() throws Exception {

        this.httpResponse.setContentType(AioConstants.CONTENT_TYPE_HTML);

        CfaUtils.htmlHeader(this.printWriter, "html/style/table.css");
        CfaUtils.htmlBodyStart(this.printWriter);

        // The second column holds a link built from the entity name, not the attribute list
        // itself.
        this.htmlTableHeader(new String [] {"Entity ID", "Entity Attributes Link"});

        // One row per entityList entry, in the list's fixed order; entity names come from that
        // list, not from the request.
        for (int i = 0; i < this.entityList.size(); i++) {
            String entity = this.entityList.get(i).getEntityName();
            this.printWriter.println("    <tr>");
            // Entity Name
            this.printWriter.print("     <td>");
            this.printWriter.print(entity);
            this.printWriter.println("</td>");

            // METADATA query link
            this.printWriter.print("     <td>");
            // Builds the query for that entity's metadata in HTML: for an entity named X, the
            // metadata action path, then format key and metadata format, resource class key and X,
            // return type key and HTML, each key and value joined by EQUALS and each pair by
            // AMPERSAND.
            String reference = AioConstants.METADATA_ACTION_SERVLET
                    + AioConstants.FORMAT_KEY + AioConstants.EQUALS + AioConstants.FORMAT_METADATA
                    + AioConstants.AMPERSAND + AioConstants.RESOURCE_CLASS_KEY + AioConstants.EQUALS
                    + entity
                    + AioConstants.AMPERSAND
                    + AioConstants.RETURN_TYPE_KEY
                    + AioConstants.EQUALS
                    + AioConstants.RETURN_TYPE_HTML;
            // The link is made absolute by prefixing the production server URL from
            // EnvironmentDefs; the entity name is also the link text.
            this.printWriter.print("<a href=\"" + EnvironmentDefs.getPRODSERVERURL() + reference + "\">"
                    + entity + "</a>");
            this.printWriter.println("</td>");

            this.printWriter.println("    </tr>");

        }
        
        this.htmlTableFooter();

        CfaUtils.htmlBodyEndBeforeFooter(
                this.printWriter);

        CfaUtils.htmlFooter(this.printWriter);
    }

    /**
     * Displays the whole UML project in VOTable format
     *
     * @throws Exception
     */
    private void showProjectUmlInVoTableFormat() throws Exception {

        VOTABLE voTable = new VOTABLE(this.printWriter);

        this.httpResponse.setContentType(AioConstants.CONTENT_TYPE_VOTABLE);

        voTable.DTD();

        voTable.add(0, "version=\"1.1\"");
        voTable.add(2, "type=\"results\"");

        voTable.DESCRIPTION("UML Description");

        // No lookup runs in this path, so the query status is always OK.
        voTable.INFO(AioConstants.VOTABLE_QUERY_STATUS, AioConstants.VOTABLE_QUERY_STATUS_OK, AioConstants.VOTABLE_QUERY_STATUS_OK);

        voTable.add(8);

        // Two FIELD declarations matching the two cells per row: entity name, then link.
        String fields = "<FIELD ID=\"Entity.ID\"/> <FIELD ID=\"Entity.LINK\"/>";
        this.printWriter.print(fields);

        voTable.add(4);

        voTable.add(5);

        for (int i = 0; i < this.entityList.size(); i++) {
            String entity = this.entityList.get(i).getEntityName();
            voTable.add(10);
            voTable.add(12);
            this.printWriter.print(entity);
            voTable.add(13);
            voTable.add(12);
            // Same query as in the HTML view except the return type, which asks for VOTable
            // output.
            String reference = AioConstants.METADATA_ACTION_SERVLET
                    + AioConstants.FORMAT_KEY + AioConstants.EQUALS + AioConstants.FORMAT_METADATA
                    + AioConstants.AMPERSAND + AioConstants.RESOURCE_CLASS_KEY + AioConstants.EQUALS
                    + entity
                    + AioConstants.AMPERSAND
                    + AioConstants.RETURN_TYPE_KEY
                    + AioConstants.EQUALS
                    + AioConstants.RETURN_TYPE_VOTABLE;
            // ACREF writes the absolute link as the second cell of the row.
            voTable.ACREF(EnvironmentDefs.getPRODSERVERURL() + reference);
            voTable.add(13);
            voTable.add(11);
        }

        voTable.add(20);
        voTable.add(19);
        voTable.add(9);
        voTable.add(3);

        voTable.add(1);
    }

    /**
     * Prints the opening of an HTML table with the given column headers.
     *
     * @param fields
     */
    private void htmlTableHeader(final String [] fields) {
        // Opens thead, prints one th per given header, then opens tbody; htmlTableFooter must be
        // called after the rows to close tbody and table.
        this.printWriter.print("    <table><thead>");
        this.printWriter.println("    <tr>");
        for (final String field : fields) {
            this.printWriter.println("     <th scope=\"col\">" + field + "</th>");
        }
        this.printWriter.println("    </tr></thead>"
                + "<tbody>");
    }
 
    /**
     * Prints the closing of an HTML table.
     */
    private void htmlTableFooter() {
        this.printWriter.println("    </tbody></table>");
    }

    /**
     * Escapes HTML special characters of a client-supplied text.
     *
     * @param text
     * @return the escaped text, or null if text is null
     */
    private static String escapeHtml(final String text) {
        // A null input is passed through, and string concatenation in the callers then prints it
        // as the word null.
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b", and "R&D" becomes "R&amp;D".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
