/*
 * Stand-in (stubs/) for the ABSI framework's CredentialsDisplayInterface.
 */
package esac.archive.absi.modules.cl.aio.interfaces;

public interface CredentialsDisplayInterface {

    void show() throws Exception;
}
