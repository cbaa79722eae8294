/*
 * Stand-in (stubs/) for the ABSI framework's DataDisplayInterface.
 */
package esac.archive.absi.modules.cl.aio.interfaces;

public interface DataDisplayInterface {

    void show() throws Exception;
}
