/*
 * Stand-in (stubs/) for the ABSI framework's CredentialsErrorDisplayInterface.
 */
package esac.archive.absi.modules.cl.aio.interfaces;

public interface CredentialsErrorDisplayInterface {

    void show() throws Exception;
}
