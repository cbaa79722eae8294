/*
 * Stand-in (stubs/) for the ABSI framework's RetrievalBean: what a user asks the archive server to retrieve.
 */
package esac.archive.absi.modules.common.retrievalbean;

import java.util.HashSet;

public class RetrievalBean {

    private final String userName;
    private final String compression;
    private final HashSet<RetrievalElement> retrievalElementSet;

    public RetrievalBean(String userName, String compression, HashSet<RetrievalElement> retrievalElementSet) {
        this.userName = userName;
        this.compression = compression;
        this.retrievalElementSet = retrievalElementSet;
    }

    public HashSet<RetrievalElement> getRetrievalElementSet() {
        return retrievalElementSet;
    }

    @Override
    public String toString() {
        return "RetrievalBean [userName=" + userName + ", compression=" + compression + ", elements="
                + retrievalElementSet + "]";
    }
}
