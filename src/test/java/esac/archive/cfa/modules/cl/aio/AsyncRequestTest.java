/*
 * Exercises the asynchronous product endpoint through the shared WebApp client. A non-browser
 * request with credentials in the query gets a text answer that names a request ID and a package
 * URL. That package is then fetched from the /ftp_public delivery folder and unpacked to check its
 * entries. Browser requests are checked for their redirect, and error cases for their status codes
 * and exact messages.
 */
package esac.archive.cfa.modules.cl.aio;

import static esac.archive.cfa.modules.cl.aio.WebApp.entries;
import static esac.archive.cfa.modules.cl.aio.WebApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * async-product-action: asynchronous product requests.
 */
public class AsyncRequestTest {

    private static final String ASYNC = "/cfa/aio/async-product-action?";

    /**
     * The range yields the files of 2 and 3 January, the two entries the first test expects in the
     * delivered package.
     */
    private static final String DAYS_2_AND_3 = "DATASET_ID=C1_CP_FGM_SPIN&START_DATE=2005-01-02T00:00:00Z"
            + "&END_DATE=2005-01-04T00:00:00Z";

    @Test
    public void requestIsPackedForDelivery() throws Exception {
        String answer = get(ASYNC + DAYS_2_AND_3 + "&USERNAME=jdoe&PASSWORD=cluster4&NON_BROWSER").body();
        // Captures the ID between the square brackets; the same ID names both the folder and the
        // tar.gz file in the URL built below.
        Matcher id = Pattern.compile("Your request ID is: \\[(.+)\\]").matcher(answer);
        assertTrue(answer, answer.startsWith("Your request has been sent.") && id.find());
        // Port 8080 is expected because the service writes links with its configured host, not the
        // test server's free port; path() strips that prefix before fetching.
        String url = "http://localhost:8080/ftp_public/" + id.group(1) + "/" + id.group(1) + ".tar.gz";
        assertTrue(answer, answer.contains("The file will be available at " + url));
        assertTrue(answer.contains("You will be notified by email when the data is ready for download"));

        // No cookie is sent: the package is served by the plain ResourceHandler of the delivery
        // folder, outside the webapp.
        HttpResponse<byte[]> delivered = WebApp.getBytes(WebApp.path(url), null);
        assertEquals(200, delivered.statusCode());
        assertEquals(Arrays.asList("C1_CP_FGM_SPIN/C1_CP_FGM_SPIN__20050102_000000_20050103_000000_V01.cef",
                "C1_CP_FGM_SPIN/C1_CP_FGM_SPIN__20050103_000000_20050104_000000_V01.cef"), entries(delivered.body()));
    }

    @Test
    public void browserIsRedirectedAndNoNotifyIsHeard() throws Exception {
        String cookie = WebApp.logIn("jdoe", "cluster4");
        HttpResponse<String> browser = get(ASYNC + DAYS_2_AND_3, cookie);
        // Without NON_BROWSER a browser is redirected to the success page; NOTIFY=true because
        // NO_NOTIFY was not given, and this Location carries the real port.
        assertEquals(302, browser.statusCode());
        assertTrue(browser.headers().firstValue("Location").orElse("")
                .matches("http://localhost:\\d+/cfa/aio/html/async_success\\.shtml\\?REQID=[-0-9a-f]+&NOTIFY=true"));

        String noNotify = get(ASYNC + DAYS_2_AND_3 + "&NO_NOTIFY&NON_BROWSER", cookie).body();
        assertTrue(noNotify, noNotify.contains("The file will be available at "));
        // With NO_NOTIFY the answer keeps the delivery URL but drops the sentence about the e-mail
        // notice.
        assertFalse(noNotify.contains("notified"));
    }

    @Test
    public void errorsGiveTheirCodes() throws Exception {
        String cookie = WebApp.logIn("jdoe", "cluster4");
        // Each row holds the query, the expected status and the expected trimmed body. Two days of
        // one dataset give 4000.00kB against a 1000kB quota; C*_ also takes in the C3 dataset,
        // giving 8000.00kB against 5000kB.
        String[][] cases = {
                { "DATASET_ID=C1_CP_FGM_SPIN&START_DATE=2006-01-01T00:00:00Z&END_DATE=2006-01-02T00:00:00Z", "404",
                        "Empty Data Request. No data request ID returned." },
                { "DATASET_ID=C1_CP_FGM_SPIN&RetrievalType=HEADER", "400",
                        "Invalid Request. Asynchronous Request only accepts PRODUCT as RETRIEVALTYPE" },
                { DAYS_2_AND_3 + "&MAX_FILE_SIZE=1000", "413",
                        "Maximum Quota Exceeded: Data request size [ 4000.00kB ] exceeds quota of [ 1000kB ]." },
                // each dataset of a wildcard counted once
                { DAYS_2_AND_3.replace("C1_", "C*_") + "&MAX_FILE_SIZE=5000", "413",
                        "Maximum Quota Exceeded: Data request size [ 8000.00kB ] exceeds quota of [ 5000kB ]." } };
        for (String[] error : cases) {
            HttpResponse<String> response = get(ASYNC + error[0] + "&NON_BROWSER", cookie);
            assertEquals(error[0], Integer.parseInt(error[1]), response.statusCode());
            assertEquals(error[2], response.body().trim());
        }
        // With neither cookie nor credentials, the answer asks for log-in and echoes the request
        // URL with the 8080 prefix.
        String anonymous = get(ASYNC + DAYS_2_AND_3 + "&NON_BROWSER").body();
        assertTrue(anonymous, anonymous.startsWith("LOGIN_REQUESTED http://localhost:8080/cfa/aio/async-product-action?"));
    }

    @Test
    public void headTellsTheFileToExpect() throws Exception {
        // HEAD names the inline file a GET would give: a 36-character ID of hex digits and hyphens
        // with .txt, the text answer rather than the package.
        HttpResponse<String> response = WebApp.head(ASYNC + DAYS_2_AND_3, WebApp.logIn("jdoe", "cluster4"));
        assertTrue(response.headers().firstValue("Content-Disposition").orElse("")
                .matches("inline; filename=\"[-0-9a-f]{36}\\.txt\""));
    }
}
