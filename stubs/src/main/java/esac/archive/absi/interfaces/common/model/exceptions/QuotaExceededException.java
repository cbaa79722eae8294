/*
 * Stand-in (stubs/) for the ABSI framework's QuotaExceededException.
 */
package esac.archive.absi.interfaces.common.model.exceptions;

public class QuotaExceededException extends Exception {

    private static final long serialVersionUID = 1L;

    public QuotaExceededException(String msg) {
        super(msg);
    }
}
