/*
 * Stand-in (stubs/) for the ABSI framework's UnknownUserException: a log-in refused by the archive server.
 */
package esac.archive.absi.interfaces.common.model.exceptions;

public class UnknownUserException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnknownUserException(String msg) {
        super(msg);
    }
}
