/*
 * Stand-in (stubs/) for the ABSI framework's DataRequestErrorDisplayInterface.
 */
package esac.archive.absi.modules.cl.aio.interfaces;

public interface DataRequestErrorDisplayInterface {

    void show() throws Exception;
}
