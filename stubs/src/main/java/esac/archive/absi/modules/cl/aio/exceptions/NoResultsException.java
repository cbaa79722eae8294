/*
 * Stand-in (stubs/) for the ABSI framework's NoResultsException: nothing matched a data request.
 */
package esac.archive.absi.modules.cl.aio.exceptions;

public class NoResultsException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoResultsException() {
        super("No data found for this request");
    }
}
