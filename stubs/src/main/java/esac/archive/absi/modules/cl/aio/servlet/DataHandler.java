/*
 * Stand-in (stubs/) for the ABSI framework's DataHandler: the base of the data request servlets.
 */
package esac.archive.absi.modules.cl.aio.servlet;

public abstract class DataHandler extends AIOServlet {

    private static final long serialVersionUID = 1L;
}
