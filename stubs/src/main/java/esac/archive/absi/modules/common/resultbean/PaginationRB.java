/*
 * Stand-in (stubs/) for the ABSI framework's PaginationRB: the page of a result and the count of all
 * the records that the query matched.
 */
package esac.archive.absi.modules.common.resultbean;

public class PaginationRB {

    private final int page;
    private final int pageSize;
    private final int countItems;

    public PaginationRB(int page, int pageSize, int countItems) {
        this.page = page;
        this.pageSize = pageSize;
        this.countItems = countItems;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getCountItems() {
        return countItems;
    }

    /** @return the number of the last record on this page */
    public int lastElement() {
        return Math.min(page * pageSize, countItems);
    }
}
