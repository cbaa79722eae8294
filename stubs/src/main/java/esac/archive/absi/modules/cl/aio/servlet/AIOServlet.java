/*
 * Stand-in (stubs/) for the ABSI framework's AIOServlet: the base of the AIO servlets.
 */
package esac.archive.absi.modules.cl.aio.servlet;

import javax.servlet.http.HttpServlet;

public abstract class AIOServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
}
