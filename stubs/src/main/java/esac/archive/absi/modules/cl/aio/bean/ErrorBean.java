/*
 * Stand-in (stubs/) for the ABSI framework's ErrorBean: the HTTP status and message of an error.
 */
package esac.archive.absi.modules.cl.aio.bean;

public class ErrorBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
