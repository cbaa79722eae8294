/*
 * Downloads products through product-action, which sits behind an authentication filter.
 * Credentials in the query or a log-in cookie get a gzip tar package, whose entry names are
 * checked. Missing or wrong credentials get a LOGIN_REQUESTED answer or, for a browser, a page
 * that opens the log-in window. Selections by several dataset IDs, wildcards, dates, ingestion
 * date and header retrieval are compared with the expected files, and errors with their status
 * codes and messages.
 */
package esac.archive.cfa.modules.cl.aio;

import static esac.archive.cfa.modules.cl.aio.WebApp.entries;
import static esac.archive.cfa.modules.cl.aio.WebApp.get;
import static esac.archive.cfa.modules.cl.aio.WebApp.getBytes;
import static esac.archive.cfa.modules.cl.aio.WebApp.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.Arrays;

import org.junit.Test;

/**
 * product-action: product download behind the authentication filter.
 */
public class ProductDownloadTest {

    private static final String PRODUCT = "/cfa/aio/product-action?";

    private static final String FGM_SPIN_DAY_2 = "C1_CP_FGM_SPIN/C1_CP_FGM_SPIN__20050102_000000_20050103_000000_V01.cef";

    @Test
    public void downloadWithCredentialsInTheRequest() throws Exception {
        // The range ends at noon on 3 January, yet the file of 3 to 4 January is still delivered,
        // as the expected entries show.
        HttpResponse<byte[]> response = getBytes(PRODUCT + query("DATASET_ID=C1_CP_FGM_SPIN",
                "START_DATE=2005-01-02T00:00:00Z", "END_DATE=2005-01-03T12:00:00Z", "USERNAME=jdoe",
                "PASSWORD=cluster4", "NON_BROWSER"), null);
        assertEquals(200, response.statusCode());
        assertEquals("application/x-gzip", response.headers().firstValue("Content-Type").orElse(""));
        assertEquals(Arrays.asList(FGM_SPIN_DAY_2,
                "C1_CP_FGM_SPIN/C1_CP_FGM_SPIN__20050103_000000_20050104_000000_V01.cef"), entries(response.body()));

        // the package is deleted on the server once delivered
        String disposition = response.headers().firstValue("Content-Disposition").orElse("");
        assertTrue(disposition, disposition.matches("attachment; filename=\"CFA_.*\\.tar\\.gz\""));
        // Takes the file name between the first quote and the closing quote at the very end.
        String name = disposition.substring(disposition.indexOf('"') + 1, disposition.length() - 1);
        File delivered = new File(System.getProperty("java.io.tmpdir"), name);
        // Polls at most 50 times, 100 ms apart, about five seconds in all, and stops as soon as
        // the file is gone.
        for (int wait = 0; wait < 50 && delivered.exists(); wait++) {
            Thread.sleep(100); // the server deletes it after the last byte is sent
        }
        assertFalse(delivered.exists());
    }

    @Test
    public void filterAsksForLogInUnlessTheCredentialsAreRight() throws Exception {
        String anonymous = query("DATASET_ID=C1_CP_FGM_SPIN", "START_DATE=2005-01-02T00:00:00Z", "NON_BROWSER");
        // The answer echoes the full request URL with the 8080 prefix, query included.
        assertEquals("LOGIN_REQUESTED http://localhost:8080/cfa/aio/product-action?" + anonymous,
                get(PRODUCT + anonymous).body());

        String wrongPassword = get(PRODUCT + query("DATASET_ID=C1_CP_FGM_SPIN", "USERNAME=jdoe", "PASSWORD=wrong",
                "NON_BROWSER")).body();
        assertTrue(wrongPassword, wrongPassword.startsWith("LOGIN_REQUESTED "));

        String browser = get(PRODUCT + "DATASET_ID=C1_CP_FGM_SPIN").body();
        // Without NON_BROWSER the answer is a page that opens the log-in window.
        assertTrue(browser, browser.contains("window.open(\"html/login.shtml\""));
    }

    @Test
    public void logInCookieGetsTheSelectedFiles() throws Exception {
        String cookie = WebApp.logIn("asmith", "magneto5");
        String day2 = "&START_DATE=2005-01-02T00:00:00Z&END_DATE=2005-01-03T00:00:00Z";

        // Two DATASET_ID parameters combine into one package holding the files of both datasets.
        assertEquals(Arrays.asList(FGM_SPIN_DAY_2,
                "C3_CP_FGM_SPIN/C3_CP_FGM_SPIN__20050102_000000_20050103_000000_V01.cef"),
                entries(getBytes(PRODUCT + "DATASET_ID=C1_CP_FGM_SPIN&DATASET_ID=C3_CP_FGM_SPIN" + day2, cookie).body()));

        // The wildcard C1_CP_FGM_* takes in both the 5VPS and the SPIN dataset.
        assertEquals(Arrays.asList(
                "C1_CP_FGM_5VPS/C1_CP_FGM_5VPS__20050102_000000_20050103_000000_V01.cef", FGM_SPIN_DAY_2),
                entries(getBytes(PRODUCT + "DATASET_ID=C1_CP_FGM_*" + day2, cookie).body()));

        // files ingested before INGESTED_SINCE, and the inactive version, are left out
        assertEquals(Arrays.asList("C1_CP_FGM_SPIN/C1_CP_FGM_SPIN__20050104_000000_20050105_000000_V01.cef"),
                entries(getBytes(PRODUCT + "DATASET_ID=C1_CP_FGM_SPIN&START_DATE=2005-01-01T00:00:00Z"
                        + "&END_DATE=2005-01-05T00:00:00Z&INGESTED_SINCE=2010-06-04T00:00:00Z", cookie).body()));

        // Header retrieval gives one .ceh file per dataset matched by C3_CP_*, under a
        // CSA_Dataset_Metadata_ folder stamped with 8 and 4 digits.
        String headers = String.join(",",
                entries(getBytes(PRODUCT + "DATASET_ID=C3_CP_*&RetrievalType=HEADER", cookie).body()));
        assertTrue(headers, headers.matches("CSA_Dataset_Metadata_\\d{8}_\\d{4}/C3_CP_CIS-HIA_ONBOARD_MOMENTS\\.ceh,"
                + "CSA_Dataset_Metadata_\\d{8}_\\d{4}/C3_CP_FGM_SPIN\\.ceh"));
    }

    @Test
    public void errorsGiveTheirCodes() throws Exception {
        String cookie = WebApp.logIn("jdoe", "cluster4");
        // Each row holds the query, the expected status and the expected message. In the first
        // row, two days of files give 4000.00kB against a 1000kB quota.
        String[][] cases = {
                { "DATASET_ID=C1_CP_FGM_SPIN&START_DATE=2005-01-01T00:00:00Z&END_DATE=2005-01-03T00:00:00Z&MAX_FILE_SIZE=1000",
                        "413", "Maximum Quota Exceeded: Data request size [ 4000.00kB ] exceeds quota of [ 1000kB ]." },
                { "DATASET_ID=C1_CP_FGM_SPIN&DELIVERY_FORMAT=XYZ", "400", "Invalid value [XYZ] for DELIVERY_FORMAT" },
                { "DATASET_ID=C1_CP_FGM_SPIN&START_DATE=yesterday", "400", "Unparseable date: \"yesterday\"" },
                { "START_DATE=2005-01-01T00:00:00Z", "400", "DATASET_ID parameter is mandatory" },
                { "DATASET_ID=C1_CP_FGM_SPIN&START_DATE=2006-01-01T00:00:00Z&END_DATE=2006-01-02T00:00:00Z", "404",
                        "No data found for this request" } };
        for (String[] error : cases) {
            // The cookie gets each request past the filter, so each error comes from the service
            // itself; newlines are removed because some messages span lines.
            HttpResponse<String> response = get(PRODUCT + error[0], cookie);
            assertEquals(error[0], Integer.parseInt(error[1]), response.statusCode());
            assertEquals(error[2], response.body().trim().replace("\n", ""));
        }
    }

    @Test
    public void headTellsALoggedInUserTheFileToExpect() throws Exception {
        // HEAD with a log-in cookie names an inline package with a 36-character ID, while a GET
        // gives an attachment named CFA_ and so on.
        HttpResponse<String> response = WebApp.head(PRODUCT + "DATASET_ID=C1_CP_FGM_SPIN", WebApp.logIn("jdoe", "cluster4"));
        assertEquals("application/x-gzip", response.headers().firstValue("Content-Type").orElse(""));
        assertTrue(response.headers().firstValue("Content-Disposition").orElse("")
                .matches("inline; filename=\"[-0-9a-f]{36}\\.tar\\.gz\""));
    }
}
