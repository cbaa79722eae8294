/*
 * Runs an asynchronous product request. The constructor fixes the quota limit and the notification
 * choice from the data container. prepare builds a TARGZ retrieval bean and, when notification is
 * off, clears the user's email. execute then checks the request type, checks the quota and checks
 * out the shopping basket on the server. The identifier returned by the checkout is kept for
 * getRequestId, which returns null until execute has completed.
 */
package esac.archive.cfa.modules.cl.aio.request;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.ProjectDetails;
import esac.archive.absi.modules.cl.aio.exceptions.MalformedException;
import esac.archive.absi.modules.cl.aio.request.Request;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.cfa.modules.cl.aio.bean.CfaDataContainer;
import esac.archive.cfa.modules.cl.aio.factory.CfaRetrievalBeanFactory;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;
import esac.archive.cfa.modules.cl.aio.utils.CfaUtils;

import org.apache.log4j.Logger;

public class CfaAsyncDataRequest extends Request
{

    private static final long serialVersionUID = 1234065623212842963L;

    private static Logger logger = Logger.getLogger(CfaAsyncDataRequest.class);

    /**
     * The limit passed to CfaUtils.checkExceedsQuota; it comes from the container or, when the
     * container gives none, from the asynchronous default.
     */
    private Long maxQuota;

    private RetrievalBean retrievalBean;

    private String reqID = null;

    /**
     * Copied from the container at construction; prepare reads it to decide whether the user keeps
     * an email address.
     */
    private boolean notify;

    public CfaAsyncDataRequest(CfaDataContainer dataContainerInput,
            ProjectDetails projectDetailsInput, UserTO userInput)
    {
        super(dataContainerInput, projectDetailsInput, userInput);

        if (dataContainerInput.getMaximumQuota() != null)
        {
            maxQuota = dataContainerInput.getMaximumQuota();
        }
        else
        {
            maxQuota = AioConstants.DEFAULT_ASYNC_MAX_QUOTA;
        }
        
        notify = dataContainerInput.isNotificationOn();
    }

    public String getRequestId()
    {
        return reqID;
    }

    private String doAction(RetrievalBean retrievalBean, UserTO currentUser,
            String requestType) throws Exception
    {
        // The type is compared ignoring case, so "product", "Data" and "PRODUCT" all pass; any
        // other value stops before the quota check.
        if (!requestType.equalsIgnoreCase("DATA")
                && !requestType.equalsIgnoreCase("PRODUCT"))
        {
            throw new MalformedException("Invalid Request. "
                    + "Asynchronous Request only accepts PRODUCT as "
                    + "RETRIEVALTYPE");
        }

        // The quota check comes before checkout, so checkout only runs if the check returns
        // normally.
        CfaUtils.checkExceedsQuota(retrievalBean, currentUser, maxQuota,
                getProjectDetails(), getUserTO());

        String requestId = EnvironmentDefs.getProjectClassesFactory()
                .getServer().doShoppingBasketCheckOut(retrievalBean,
                        currentUser);

        return requestId;
    }

    @Override
    public void prepare() throws Exception
    {
        super.prepare();
        
        // Instantiate the Retrieval Bean
        retrievalBean = CfaRetrievalBeanFactory.getRetrievalBean(getUserTO(),
                "TARGZ", getDataContainerInput());
        
        logger.info("CsaAsyncDataRequest RetrievalBean: " + retrievalBean.toString());
        
        // The email is cleared on the same UserTO that execute later passes to
        // doShoppingBasketCheckOut, so the checkout receives a user with no address when
        // notification is off.
        if(!notify)
        {
            // if notification is not wanted then we won't set the email
            UserTO currentUser = this.getUserTO();
            currentUser.setEmail(null);
            this.setUserTO(currentUser);
        }
    }

    public void execute() throws Exception
    {
        // prepare must run first because doAction uses the retrieval bean it builds.
        prepare();

        String requestType = this.getDataContainerInput().getRequestType();
                
        logger.info("CsaAsyncDataRequest RequestType: " + requestType);
        
        reqID = doAction(retrievalBean , getUserTO(), requestType);
    }

}
