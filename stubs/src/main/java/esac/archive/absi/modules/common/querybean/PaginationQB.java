/*
 * Stand-in (stubs/) for the ABSI framework's PaginationQB: the page a query asks for.
 */
package esac.archive.absi.modules.common.querybean;

public class PaginationQB {

    private final int page;
    private final int pageSize;

    public PaginationQB(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }
}
