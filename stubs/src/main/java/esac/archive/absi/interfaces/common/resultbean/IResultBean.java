/*
 * Stand-in (stubs/) for the ABSI framework's IResultBean: the records of a result, with a cursor
 * over them and the pagination of the query.
 */
package esac.archive.absi.interfaces.common.resultbean;

import esac.archive.absi.modules.common.resultbean.PaginationRB;

import java.util.List;

public interface IResultBean {

    int size();

    List<IResultBeanItem> getResultBeanItems();

    boolean hasNextItem();

    IResultBeanItem nextItem();

    PaginationRB getPaginationRB();
}
