/*
 * Stand-in (stubs/) for the ABSI framework's MalformedException: a request with a wrong or missing value.
 */
package esac.archive.absi.modules.cl.aio.exceptions;

public class MalformedException extends Exception {

    private static final long serialVersionUID = 1L;

    public MalformedException(String msg) {
        super(msg);
    }
}
