/*
 * Stand-in (stubs/) for the ABSI framework's ResultBean: the records of a result, a cursor over them
 * and the pagination.
 */
package esac.archive.absi.modules.common.resultbean;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;

import java.util.ArrayList;
import java.util.List;

public class ResultBean implements IResultBean {

    private final List<IResultBeanItem> items = new ArrayList<IResultBeanItem>();
    private int cursor = 0;
    private PaginationRB paginationRB;

    public void addItem(IResultBeanItem item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    public List<IResultBeanItem> getResultBeanItems() {
        return items;
    }

    public boolean hasNextItem() {
        return cursor < items.size();
    }

    public IResultBeanItem nextItem() {
        return items.get(cursor++);
    }

    public PaginationRB getPaginationRB() {
        return paginationRB;
    }

    public void setPaginationRB(PaginationRB paginationRB) {
        this.paginationRB = paginationRB;
    }
}
