/*
 * Shared HTTP test harness. root() starts one Jetty server on a free port on first use, serving
 * src/main/webapp at /cfa/aio and target/ftp_public at /ftp_public. Every request goes through
 * request(), which calls root(), so tests need no setup order. Helpers send GET, HEAD and form
 * POST with an optional cookie, build encoded queries, turn 8080 links into paths, read the
 * session cookie and list tar.gz entries. The server is never stopped and lives as long as the
 * JVM.
 */
package esac.archive.cfa.modules.cl.aio;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The webapp started once in Jetty from its own web.xml, as mvn jetty:run starts it (with the archive
 * server stand-in's delivery folder at /ftp_public), and requests sent to it over HTTP.
 */
final class WebApp {

    /**
     * Null until the first call of root(); because root() is synchronized, concurrent first
     * callers cannot start two servers.
     */
    private static Server server;

    /**
     * A client from newHttpClient does not follow redirects, so tests see the 302 answers and
     * their Location headers.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private WebApp() {
    }

    /** @return http://localhost:port, the server started on first use */
    static synchronized String root() throws Exception {
        if (server == null) {
            // Port 0 asks the system for a free port; the real port is read back from the
            // connector.
            server = new Server(0);
            WebAppContext webApp = new WebAppContext("src/main/webapp", "/cfa/aio");
            // Classes are looked up first in the parent loader, the test classpath, so the tests
            // and the webapp share classes such as the logger of CfaLoginStatus that LoginTest
            // attaches to.
            webApp.setParentLoaderPriority(true);
            ContextHandler delivery = new ContextHandler("/ftp_public");
            delivery.setResourceBase("target/ftp_public");
            delivery.setHandler(new ResourceHandler());
            // The HandlerList tries the webapp first; requests it does not handle, such as those
            // under /ftp_public, fall through to the delivery folder.
            server.setHandler(new HandlerList(webApp, delivery));
            server.start();
        }
        return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** @return name=value pairs, URL encoded; a name alone is a flag such as NON_BROWSER */
    static String query(String... pairs) {
        StringBuilder query = new StringBuilder();
        for (String pair : pairs) {
            // Only the first '=' splits a pair: "QUERY=A=='C1'" keeps "QUERY=" and encodes
            // "A=='C1'", and "START_DATE=2005-01-02T00:00:00Z" has its colons encoded as %3A. A
            // pair with no '=' is appended as is.
            int equals = pair.indexOf('=');
            query.append(query.length() == 0 ? "" : "&").append((equals < 0) ? pair
                    : pair.substring(0, equals + 1) + URLEncoder.encode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query.toString();
    }

    /** @return the path of a link the service wrote with its PRODSERVERURL or SERVERHOST (localhost:8080) */
    static String path(String link) {
        return link.substring("http://localhost:8080".length());
    }

    static HttpResponse<String> get(String path, String cookie) throws Exception {
        return CLIENT.send(request(path, cookie).build(), HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> get(String path) throws Exception {
        return get(path, null);
    }

    static HttpResponse<byte[]> getBytes(String path, String cookie) throws Exception {
        return CLIENT.send(request(path, cookie).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    static HttpResponse<String> head(String path, String cookie) throws Exception {
        // HEAD is sent with no body; the string handler yields an empty body, so only status and
        // headers are checked.
        return CLIENT.send(request(path, cookie).method("HEAD", HttpRequest.BodyPublishers.noBody()).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    static HttpResponse<String> post(String path, String form) throws Exception {
        // The form must already be URL encoded by the caller; it is sent as is.
        return CLIENT.send(request(path, null).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** @return the log-in cookie (name=value) that login-action sets for the user */
    static String logIn(String user, String password) throws Exception {
        // NON_BROWSER makes login-action answer in plain text rather than with a redirect, and the
        // response sets the session cookie.
        HttpResponse<String> response = get("/cfa/aio/login-action?"
                + query("USERNAME=" + user, "PASSWORD=" + password, "SUBMIT=Login", "NON_BROWSER"));
        return cookie(response);
    }

    static String cookie(HttpResponse<?> response) {
        // Keeps the name=value part before the first ';', dropping attributes such as HttpOnly;
        // orElseThrow throws NoSuchElementException when no cookie is set.
        return response.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
    }

    /** @return the entry names of a tar.gz package */
    static List<String> entries(byte[] tarGz) throws Exception {
        List<String> names = new ArrayList<String>();
        try (TarArchiveInputStream tar = new TarArchiveInputStream(
                new GzipCompressorInputStream(new ByteArrayInputStream(tarGz)))) {
            // Reads the decompressed stream entry by entry until getNextEntry returns null,
            // keeping names in archive order.
            for (TarArchiveEntry entry = tar.getNextEntry(); entry != null; entry = tar.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        return names;
    }

    private static HttpRequest.Builder request(String path, String cookie) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(root() + path));
        // With a null cookie no Cookie header is sent, so the request is anonymous.
        return (cookie == null) ? request : request.header("Cookie", cookie);
    }
}
