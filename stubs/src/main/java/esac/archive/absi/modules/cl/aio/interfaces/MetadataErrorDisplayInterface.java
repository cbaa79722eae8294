/*
 * Stand-in (stubs/) for the ABSI framework's MetadataErrorDisplayInterface.
 */
package esac.archive.absi.modules.cl.aio.interfaces;

public interface MetadataErrorDisplayInterface {

    void show() throws Exception;
}
