/*
 * Stand-in (stubs/) for the ABSI framework's IArchiveService: what the AIO asks of the archive server.
 */
package esac.archive.absi.interfaces.ifcs.remoting;

import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;

public interface IArchiveService {

    /** @return the logged in user, with its email */
    UserTO doLogin(UserTO user) throws UnknownUserException;

    /** Runs the metadata query of the container: its resource class, fields, where clause, order and page. */
    IResultBean doQuery(DataContainer query, UserTO user) throws Exception;

    /** Packs the requested files; the result holds the package's location. */
    RetrievalResultbean doRetrieveData(RetrievalBean retrievalBean, UserTO user) throws Exception;

    /** Packs the requested files for later delivery; @return the request id, or null when nothing matched */
    String doShoppingBasketCheckOut(RetrievalBean retrievalBean, UserTO user) throws Exception;
}
