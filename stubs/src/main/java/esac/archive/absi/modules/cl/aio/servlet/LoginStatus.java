/*
 * Stand-in (stubs/) for the ABSI framework's LoginStatus servlet: answers, as plain text, the name of
 * the user that the request's log-in cookie holds, or the default user when there is none.
 */
package esac.archive.absi.modules.cl.aio.servlet;

import esac.archive.absi.modules.cl.aio.util.Crypt;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class LoginStatus extends AIOServlet {

    private static final long serialVersionUID = 1L;

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        String userName = EnvironmentDefs.getDEFAULT_USERNAME();
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                try {
                    // user|password|server host|email
                    userName = new Crypt().decrypt(cookie.getValue()).split("\\|")[0];
                } catch (Exception e) {
                    // not a log-in cookie
                }
            }
        }
        response.setContentType("text/plain");
        response.getWriter().print(userName);
    }
}
