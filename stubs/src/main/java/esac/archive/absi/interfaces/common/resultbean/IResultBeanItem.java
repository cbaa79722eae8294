/*
 * Stand-in (stubs/) for the ABSI framework's IResultBeanItem: one record of a result.
 */
package esac.archive.absi.interfaces.common.resultbean;

public interface IResultBeanItem {
}
