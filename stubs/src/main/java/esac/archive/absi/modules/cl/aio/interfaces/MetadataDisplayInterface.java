/*
 * Stand-in (stubs/) for the ABSI framework's MetadataDisplayInterface.
 */
package esac.archive.absi.modules.cl.aio.interfaces;

public interface MetadataDisplayInterface {

    void show() throws Exception;
}
