/*
 * Drives login-action and login-status over HTTP: logging in by query or form, carrying the
 * session cookie into later requests, logging out, redirects after log-in, wrong passwords, and
 * what the status servlet writes to its log. Non-browser requests get plain text answers; browser
 * ones get 302 redirects, which location() checks before returning the target.
 */
package esac.archive.cfa.modules.cl.aio;

import static esac.archive.cfa.modules.cl.aio.WebApp.get;
import static esac.archive.cfa.modules.cl.aio.WebApp.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esac.archive.cfa.modules.cl.aio.servlet.CfaLoginStatus;

import java.io.StringWriter;
import java.net.http.HttpResponse;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * login-action and login-status: log in, log out and the log-in state.
 */
public class LoginTest {

    private static final String LOGIN = "/cfa/aio/login-action?";

    /**
     * Fails the test unless the response is a redirect, then returns its Location header or an
     * empty string.
     */
    private static String location(HttpResponse<String> response) {
        assertEquals(302, response.statusCode());
        return response.headers().firstValue("Location").orElse("");
    }

    @Test
    public void logInThenLogOutWithTheCookieCarriedOver() throws Exception {
        HttpResponse<String> login = get(LOGIN + query("USERNAME=jdoe", "PASSWORD=cluster4", "SUBMIT=Login", "NON_BROWSER"));
        assertEquals("[jdoe] has successfully logged in!", login.body().trim());
        // The JSESSIONID cookie carries the log-in; login-status, sent that cookie, answers with
        // the user name.
        String cookie = WebApp.cookie(login);
        assertTrue(cookie, cookie.startsWith("JSESSIONID="));
        assertTrue(login.headers().firstValue("Set-Cookie").orElse("").contains("HttpOnly"));
        assertEquals("jdoe", get("/cfa/aio/login-status", cookie).body());

        // The logout answer must set a cookie, or cookie() throws; the session it names is
        // anonymous, as is a request with no cookie at all.
        String logout = WebApp.cookie(get(LOGIN + "SUBMIT=Logout&NON_BROWSER", cookie));
        assertEquals("anonymous", get("/cfa/aio/login-status", logout).body());
        assertEquals("anonymous", get("/cfa/aio/login-status").body());
    }

    @Test
    public void logInRedirectsToTheReferrerOrTheSuccessPage() throws Exception {
        String referrer = "http://localhost:8080/cfa/aio/product-action?DATASET_ID=C1_CP_FGM_SPIN";
        // REFERRER is wrapped in parentheses, and a successful log-in redirects straight back to
        // the URL inside them.
        assertEquals(referrer, location(get(LOGIN + "USERNAME=jdoe&PASSWORD=cluster4&SUBMIT=Login&REFERRER=("
                + referrer + ")")));

        // posted by the log-in page
        String success = location(WebApp.post("/cfa/aio/login-action", "USERNAME=jdoe&PASSWORD=cluster4&SUBMIT=Login"));
        // A form post without REFERRER goes to the success page with the literal referrer=null.
        // The page is then fetched from /cfa/aio/ onward, so the request goes to the test server
        // whatever host Location names.
        assertTrue(success, success.endsWith("/cfa/aio/html/login_success.shtml?username=jdoe&referrer=null"));
        assertEquals(200, get(success.substring(success.indexOf("/cfa/aio/"))).statusCode());

        // never to another site
        String elsewhere = location(get(LOGIN + "USERNAME=jdoe&PASSWORD=cluster4&SUBMIT=Login&REFERRER=(http://elsewhere.example/x)"));
        // A referrer on another host is not followed; the success page is used instead.
        assertTrue(elsewhere, elsewhere.contains("/cfa/aio/html/login_success.shtml?username=jdoe&"));
    }

    @Test
    public void referrerWithoutParenthesesOrNoSubmitIsStillAnswered() throws Exception {
        // A referrer without parentheses still gets the plain text success answer when NON_BROWSER
        // is set.
        assertEquals("[jdoe] has successfully logged in!", get(LOGIN
                + "USERNAME=jdoe&PASSWORD=cluster4&SUBMIT=Login&REFERRER=http://localhost:8080/x&NON_BROWSER").body().trim());
        // With no credentials and no SUBMIT, the answer still reports success, naming the
        // anonymous user.
        assertEquals("[anonymous] has successfully logged in!", get(LOGIN + "NON_BROWSER").body().trim());
    }

    @Test
    public void statusDebugLogHoldsNoPassword() throws Exception {
        // Captures the status servlet's log4j output in memory at DEBUG level. The finally block
        // removes the appender and sets the level back to null, so the logger inherits again and
        // other tests log as before.
        Logger logger = Logger.getLogger(CfaLoginStatus.class);
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        logger.addAppender(appender);
        logger.setLevel(Level.DEBUG);
        try {
            get("/cfa/aio/login-status?" + query("USERNAME=jdoe", "PASSWORD=cluster4"));
        } finally {
            logger.removeAppender(appender);
            logger.setLevel(null);
        }
        // Parameters appear in the log as [NAME]=[ value], but the password value must never be
        // written.
        assertTrue(log.toString(), log.toString().contains("[USERNAME]=[ jdoe]"));
        assertFalse(log.toString(), log.toString().contains("cluster4"));
    }

    @Test
    public void wrongPasswordIsReportedOrRedirected() throws Exception {
        String invalid = "Invalid User Name or Password";
        // A wrong password gives the error text both for NON_BROWSER and for a request with a
        // referrer; only the form post with neither is redirected to the error page.
        assertTrue(get(LOGIN + "USERNAME=jdoe&PASSWORD=wrong&SUBMIT=Login&NON_BROWSER").body().startsWith(invalid));
        assertTrue(get(LOGIN + "USERNAME=jdoe&PASSWORD=wrong&SUBMIT=Login&REFERRER=(http://localhost:8080/x)").body()
                .startsWith(invalid));
        String error = location(WebApp.post("/cfa/aio/login-action", "USERNAME=jdoe&PASSWORD=wrong&SUBMIT=Login"));
        assertTrue(error, error.endsWith("/cfa/aio/html/login_error.shtml?referrer=null"));
    }

    @Test
    public void headTellsTheFileToExpect() throws Exception {
        // HEAD with no cookie names an inline credentials.log file.
        assertEquals("inline; filename=\"credentials.log\"", WebApp.head(LOGIN + "SUBMIT=Login", null).headers()
                .firstValue("Content-Disposition").orElse(""));
    }
}
