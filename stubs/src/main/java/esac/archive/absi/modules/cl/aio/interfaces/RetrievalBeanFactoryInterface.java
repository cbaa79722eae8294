/*
 * Stand-in (stubs/) for the ABSI framework's RetrievalBeanFactoryInterface: the factory of a project's
 * retrieval beans (nothing here calls it through this type).
 */
package esac.archive.absi.modules.cl.aio.interfaces;

public interface RetrievalBeanFactoryInterface {
}
