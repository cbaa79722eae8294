/*
 * Stand-in (stubs/) for the ABSI framework's VOTABLE writer: writes VOTable 1.1 tags by number, as the
 * views nest them. Texts are written as given (the callers escape them); ACREF escapes the URL.
 */
package esac.archive.absi.modules.cl.aio.util;

import esac.archive.absi.interfaces.common.entitymodel.LiteralType;

import java.io.PrintWriter;

public class VOTABLE {

    /** Tags by number: 0/1 VOTABLE, 2/3 RESOURCE, 4 DATA, 5 TABLEDATA, 8/9 TABLE, 10/11 TR, 12/13 TD, 19/20 closing DATA/TABLEDATA */
    private static final String[] TAGS = { "VOTABLE", "/VOTABLE", "RESOURCE", "/RESOURCE", "DATA", "TABLEDATA",
            null, null, "TABLE", "/TABLE", "TR", "/TR", "TD", "/TD", null, null, null, null, null, "/DATA",
            "/TABLEDATA" };

    private final PrintWriter printWriter;

    public VOTABLE(PrintWriter printWriter) {
        this.printWriter = printWriter;
    }

    public void DTD() {
        printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public void add(int tag) {
        printWriter.print("<" + TAGS[tag] + ">");
    }

    public void add(int tag, String attributes) {
        printWriter.print("<" + TAGS[tag] + " " + attributes + ">");
    }

    public void DESCRIPTION(String description) {
        printWriter.print("<DESCRIPTION>" + description + "</DESCRIPTION>");
    }

    public void INFO(String name, String value) {
        printWriter.print("<INFO name=\"" + name + "\" value=\"" + value + "\"/>");
    }

    public void INFO(String name, String value, String text) {
        printWriter.print("<INFO name=\"" + name + "\" value=\"" + value + "\">" + text + "</INFO>");
    }

    public void ACREF(String url) {
        printWriter.print(escape(url));
    }

    /** @return the FIELD attributes for values of that type */
    public static String getDataTypeFromLiteralType(LiteralType literalType) {
        switch (literalType) {
        case BOOLEAN:
            return "datatype=\"boolean\"";
        case INTEGER:
            return "datatype=\"int\"";
        case LONG:
            return "datatype=\"long\"";
        default:
            return "datatype=\"char\" arraysize=\"*\"";
        }
    }

    /** @return the text with the XML special characters escaped */
    public static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
