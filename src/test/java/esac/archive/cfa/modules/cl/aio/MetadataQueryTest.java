/*
 * Queries the catalogue through metadata-action with resource class, selected fields, condition,
 * ordering and paging parameters, and checks the JSON, VOTable and CSV answers against the test
 * catalogue. JSON answers are paged and carry a total, plus links on dataset rows that are
 * followed to check they work. CSV and VOTable come back as one document over all pages. Errors
 * come back in the requested format, and a records limit applies to streamed answers and to large
 * pages.
 */
package esac.archive.cfa.modules.cl.aio;

import static esac.archive.cfa.modules.cl.aio.WebApp.get;
import static esac.archive.cfa.modules.cl.aio.WebApp.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * metadata-action: queries of the archive catalogue.
 */
public class MetadataQueryTest {

    /**
     * Values go through query(), so the quotes, spaces and % of a QUERY condition reach the server
     * URL encoded.
     */
    private static HttpResponse<String> metadata(String... pairs) throws Exception {
        return get("/cfa/aio/metadata-action?" + query(pairs));
    }

    /**
     * Splitting with limit -1 keeps trailing empty pieces, so a part found n times gives n+1
     * pieces: "a,b," split on "," gives three pieces and a count of 2. Pattern.quote makes the
     * part literal.
     */
    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void jsonQueryGivesRowsTotalAndLinksThatWork() throws Exception {
        HttpResponse<String> response = metadata("RESOURCE_CLASS=DATASET",
                "SELECTED_FIELDS=DATASET.DATASET_ID,DATASET.TITLE,DATASET.START_DATE",
                "QUERY=DATASET.DATASET_ID like '%FGM%'", "RETURN_TYPE=JSON");
        String body = response.body();
        assertEquals(200, response.statusCode());
        // The total counts every matching dataset, here three; the CIS dataset does not match the
        // like condition.
        assertTrue(body, body.startsWith("{\"total\":3,\"data\":[{"));
        assertTrue(body.contains("\"DATASET.DATASET_ID\":\"C1_CP_FGM_5VPS\""));
        assertTrue(body.contains("\"DATASET.START_DATE\":\"2005-01-01T00:00:00.000Z\""));
        assertFalse(body.contains("CIS"));
        // Download links carry the dataset ID and the 8080 prefix the service writes.
        assertTrue(body.contains("\"download\":\"http://localhost:8080/cfa/aio/product-action?DATASET_ID=C3_CP_FGM_SPIN\""));
        assertTrue(body.contains(
                "\"asyncdownload\":\"http://localhost:8080/cfa/aio/async-product-action?DATASET_ID=C3_CP_FGM_SPIN\""));

        // the details link: that dataset alone, with all its attributes
        Matcher details = Pattern.compile("\"details\":\"([^\"]*C1_CP_FGM_SPIN[^\"]*)\"").matcher(body);
        assertTrue(details.find());
        String detailsBody = get(WebApp.path(details.group(1))).body();
        assertTrue(detailsBody, detailsBody.startsWith("{\"total\":1,"));
        assertTrue(detailsBody.contains("\"DATASET.EXPERIMENT_ID\":\"FGM\""));
        assertTrue(detailsBody.contains("\"DATASET.END_DATE\":\"2005-01-05T00:00:00.000Z\""));
    }

    @Test
    public void textValuesAreEscaped() throws Exception {
        String json = metadata("RESOURCE_CLASS=OBSERVATORY", "SELECTED_FIELDS=OBSERVATORY.NAME",
                "QUERY=OBSERVATORY.OBSERVATORY_ID=='C1'", "RETURN_TYPE=JSON").body();
        // JSON escapes double quotes with a backslash; VOTable writes & as &amp;.
        assertTrue(json, json.contains("\"OBSERVATORY.NAME\":\"Cluster 1 \\\"Rumba\\\"\""));
        String voTable = metadata("RESOURCE_CLASS=EXPERIMENT", "SELECTED_FIELDS=EXPERIMENT.DESCRIPTION",
                "QUERY=EXPERIMENT.EXPERIMENT_ID=='PEACE'", "RETURN_TYPE=VOTABLE").body();
        assertTrue(voTable, voTable.contains("<TD>Plasma Electron &amp; Current Experiment</TD>"));
    }

    @Test
    public void fileQueryJoinsTheDatasetAndIsOrderedAndPaged() throws Exception {
        // PAGE counts from 1. Of the five files in descending order, page 2 with PAGE_SIZE=2 holds
        // rows 3 and 4: the 2 January file, then the 1 January file.
        String body = metadata("RESOURCE_CLASS=FILE", "SELECTED_FIELDS=FILE.LOGICAL_FILE_ID,FILE.FILE_SIZE",
                "QUERY=DATASET.DATASET_ID=='C1_CP_FGM_SPIN'", "ORDER_BY=FILE.LOGICAL_FILE_ID", "ORDER_CRITERIA=desc",
                "PAGE=2", "PAGE_SIZE=2", "RETURN_TYPE=JSON").body();
        assertTrue(body, body.startsWith("{\"total\":5,"));
        // Each JSON row repeats its keys, so the key count equals the row count.
        assertEquals(2, count(body, "\"FILE.LOGICAL_FILE_ID\""));
        int first = body.indexOf("C1_CP_FGM_SPIN__20050102_000000_20050103_000000_V01");
        int second = body.indexOf("C1_CP_FGM_SPIN__20050101_000000_20050102_000000_V01");
        assertTrue(body, first > 0 && second > first);
        assertTrue(body.contains("\"FILE.FILE_SIZE\":2000000"));
        // links are for datasets only
        assertFalse(body.contains("download"));
    }

    @Test
    public void streamedFormatsAreOneDocumentOverAllPages() throws Exception {
        String condition = "QUERY=FILE.START_DATE >= '2005-01-02T00:00:00Z'";
        String csv = metadata("RESOURCE_CLASS=FILE", "SELECTED_FIELDS=FILE.LOGICAL_FILE_ID", condition,
                "RETURN_TYPE=CSV").body();
        // 19 lines are one header line plus 18 rows, the same 18 rows the VOTable holds.
        assertEquals(csv, 19, csv.split("\n").length);
        assertEquals(1, count(csv, "\"FILE.LOGICAL_FILE_ID\""));

        String voTable = metadata("RESOURCE_CLASS=FILE", "SELECTED_FIELDS=FILE.LOGICAL_FILE_ID", condition,
                "RETURN_TYPE=VOTABLE").body();
        assertEquals(18, count(voTable, "<TR>"));
        assertEquals(1, count(voTable, "<FIELD "));
        assertEquals(1, count(voTable, "<VOTABLE"));
        // A single VOTABLE root and a single FIELD mean the pages are joined inside one TABLEDATA,
        // not written as separate documents.
        assertTrue(voTable, voTable.endsWith("</TABLEDATA></DATA></TABLE></RESOURCE></VOTABLE>"));
    }

    @Test
    public void inventoryGivesItsFixedFields() throws Exception {
        // The inventory always puts its four fixed columns before the selected VERSION; 5 lines
        // are the header plus four rows.
        String csv = metadata("RESOURCE_CLASS=DATASET_INVENTORY", "SELECTED_FIELDS=DATASET_INVENTORY.VERSION",
                "QUERY=DATASET_INVENTORY.DATASET_ID=='C3_CP_FGM_SPIN'", "RETURN_TYPE=CSV").body();
        String[] lines = csv.split("\n");
        assertEquals("\"DATASET_INVENTORY.DATASET_ID\",\"DATASET_INVENTORY.START_TIME\",\"DATASET_INVENTORY.END_TIME\","
                + "\"DATASET_INVENTORY.NUM_INSTANCES\",\"DATASET_INVENTORY.VERSION\"", lines[0]);
        assertEquals(5, lines.length);
        assertTrue(lines[1], lines[1].startsWith("\"C3_CP_FGM_SPIN\",\"2005-01-01T00:00:00.000Z\""));
    }

    @Test
    public void errorsAreReportedInTheReturnType() throws Exception {
        // An unknown class comes back as a VOTable INFO with QUERY_STATUS ERROR; an unknown
        // attribute in JSON gives status 500 and a plain message.
        String voTable = metadata("RESOURCE_CLASS=NOPE", "RETURN_TYPE=VOTABLE").body();
        assertTrue(voTable, voTable.contains("<INFO name=\"QUERY_STATUS\" value=\"ERROR\">Unknown RESOURCE_CLASS [NOPE]"));

        HttpResponse<String> json = metadata("RESOURCE_CLASS=DATASET", "SELECTED_FIELDS=DATASET.NOPE",
                "RETURN_TYPE=JSON");
        assertEquals(500, json.statusCode());
        assertEquals("Unknown attribute [DATASET.NOPE]", json.body().trim());
    }

    @Test
    public void recordsLimitHoldsForStreamedAndLargePages() throws Exception {
        // 25 files, more than DEFAULT_MAXIMUM_RECORDS_LIMIT
        String voTable = metadata("RESOURCE_CLASS=FILE", "RETURN_TYPE=VOTABLE").body();
        assertTrue(voTable, voTable.contains("value=\"ERROR\">Maximum number of records exceeded"));

        // The same 25 rows pass as a 10-row page but fail as a 50-row page, so the limit is
        // checked against the requested page size, not the rows found.
        HttpResponse<String> largePage = metadata("RESOURCE_CLASS=FILE", "PAGE_SIZE=50", "RETURN_TYPE=JSON");
        assertEquals(500, largePage.statusCode());
        assertEquals("Maximum number of records exceeded", largePage.body().trim());

        // JSON is not streamed: its default page is within the limit
        String json = metadata("RESOURCE_CLASS=FILE", "RETURN_TYPE=JSON").body();
        assertTrue(json, json.startsWith("{\"total\":25,"));
        // The default JSON page holds 10 rows out of the total of 25.
        assertEquals(10, count(json, "\"FILE.LOGICAL_FILE_ID\""));
    }

    @Test
    public void headTellsTheFileToExpect() throws Exception {
        // Each row holds the RETURN_TYPE, the expected Content-Type and the expected
        // Content-disposition; java.net.http header lookup ignores case.
        String[][] expected = { { "JSON", "application/json", "attachment;filename=CSA-Results.json" },
                { "VOTABLE", "text/xml", "attachment;filename=CSA-Results.xml" },
                { "CSV", "text/csv", "attachment;filename=CSA-Results.csv" } };
        for (String[] type : expected) {
            HttpResponse<String> response = WebApp.head("/cfa/aio/metadata-action?RESOURCE_CLASS=DATASET&RETURN_TYPE="
                    + type[0], null);
            assertEquals(type[1], response.headers().firstValue("Content-Type").orElse(""));
            assertEquals(type[2], response.headers().firstValue("Content-disposition").orElse(""));
        }
    }
}
