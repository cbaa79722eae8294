package esac.archive.cfa.ifcs.remoting;

import esac.archive.absi.interfaces.ifcs.remoting.IArchiveService;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

/**
 * The Cluster archive server.
 */
public interface ICFAService extends IArchiveService {

    /**
     * Deletes a retrieval's package once it is delivered.
     * @return the number of files deleted
     */
    Integer doDeleteRetrieval(RetrievalResultbean retrievalResultbean) throws Exception;
}
