/*
 * Stand-in (stubs/) for the ABSI framework's RetrievalResultbean: the files the archive server prepared.
 */
package esac.archive.absi.modules.common.retrievalresultbean;

import java.util.ArrayList;

public class RetrievalResultbean {

    private final ArrayList<String> dataLocationsArray;

    public RetrievalResultbean(ArrayList<String> dataLocationsArray) {
        this.dataLocationsArray = dataLocationsArray;
    }

    /** @return the paths of the prepared files; empty when nothing matched */
    public ArrayList<String> getDataLocationsArray() {
        return dataLocationsArray;
    }
}
