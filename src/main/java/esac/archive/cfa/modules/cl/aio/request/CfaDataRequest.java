/*
 * Runs a synchronous data retrieval. The constructor fixes the quota, prepare builds a TARGZ
 * retrieval bean, and execute passes that bean with the user to the server's doRetrieveData. The
 * result is kept for getRetrievalResultbean. Requests of type HEADER go straight to the server;
 * every other type is first checked against the quota, and wrapped server exceptions are
 * unwrapped.
 */
package esac.archive.cfa.modules.cl.aio.request;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.request.Request;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.cfa.modules.cl.aio.bean.CfaDataContainer;
import esac.archive.cfa.modules.cl.aio.factory.CfaRetrievalBeanFactory;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;
import esac.archive.cfa.modules.cl.aio.utils.CfaUtils;

import org.apache.log4j.Logger;

public class CfaDataRequest extends Request
{

    private static final long serialVersionUID = -5182417966951368555L;

    private static Logger logger = Logger.getLogger(CfaDataRequest.class);

    /**
     * Falls back to the synchronous default when the container gives no maximum quota, where the
     * asynchronous request uses its own default.
     */
    private Long maxQuota;

    private RetrievalBean retrievalBean;

    /**
     * Stays null until execute completes.
     */
    private RetrievalResultbean retrievalResultbean;

    public CfaDataRequest(CfaDataContainer dataContainerInput,
            ProjectDetails projectDetailsInput, UserTO userInput)
    {
        super(dataContainerInput, projectDetailsInput, userInput);

        if (dataContainerInput.getMaximumQuota() != null)
        {
            maxQuota = dataContainerInput.getMaximumQuota();
        }
        else
        {
            maxQuota = AioConstants.DEFAULT_SYNC_MAX_QUOTA;
        }
    }

    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        
        // Instantiate the Retrieval Bean
        retrievalBean = CfaRetrievalBeanFactory.getRetrievalBean(getUserTO(),
                "TARGZ", getDataContainerInput());
        
        logger.info("CsaDataRequest RetrievalBean: " + retrievalBean.toString());        
    }

    public void execute() throws Exception
    {
        prepare();

        logger.info("getDataContainerInput().getRequestType()" + getDataContainerInput().getRequestType());
        
        retrievalResultbean = doAction(retrievalBean, getUserTO(), getDataContainerInput().getRequestType());
    }

    public RetrievalResultbean getRetrievalResultbean()
    {
        return retrievalResultbean;
    }

    private RetrievalResultbean doAction(RetrievalBean retrievalBean,
            UserTO currentUser, String requestType) throws Exception
    {
        // The comparison is case-sensitive, so only the exact string "HEADER" skips the quota
        // check; "header" takes the quota-checked path.
        if (requestType.equals("HEADER"))
        {
            // This is just a header
            return EnvironmentDefs.getProjectClassesFactory().getServer()
                    .doRetrieveData(retrievalBean, currentUser);
        }
        else
        {
            CfaUtils.checkExceedsQuota(retrievalBean, currentUser, maxQuota,
                    getProjectDetails(), getUserTO());

            RetrievalResultbean result = null;
            try
            {
                result = EnvironmentDefs.getProjectClassesFactory().getServer()
                        .doRetrieveData(retrievalBean, currentUser);

            }
            catch (Exception e)
            {
                logger.debug("ERROR AT doACTION    " + e.getMessage());
                // When the server call throws a wrapping exception, its cause is rethrown so
                // callers see the underlying error; an exception without a cause is rethrown as it
                // is.
                if (e.getCause() != null)
                {
                    throw (Exception) e.getCause();
                }
                else
                {
                    throw e;
                }
            }
            return result;
        }
    }

}
