/*
 * Supplies the CFA implementations that the shared project factory hands out: a view for the
 * credentials, data and metadata outcomes and for each of their error cases, a retrieval-bean
 * factory, and the remote archive service. Each display method logs its entry and builds a new
 * view from the servlet request and response plus the object to show. The error variants also log
 * the exception they pass on. The service comes from CFAServiceProxy.getInstance(), while a new
 * retrieval-bean factory is created on each call.
 */
package esac.archive.cfa.modules.cl.aio.factory;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.interfaces.ifcs.remoting.IArchiveService;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;
import esac.archive.absi.modules.cl.aio.interfaces.CredentialsDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.CredentialsErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.DataDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.DataRequestErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.MetadataErrorDisplayInterface;
import esac.archive.absi.modules.cl.aio.interfaces.RetrievalBeanFactoryInterface;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.cfa.cl.remoting.CFAServiceProxy;
import esac.archive.cfa.modules.cl.aio.view.CfaCredentialsDisplay;
import esac.archive.cfa.modules.cl.aio.view.CfaCredentialsErrorDisplay;
import esac.archive.cfa.modules.cl.aio.view.CfaDataDisplay;
import esac.archive.cfa.modules.cl.aio.view.CfaDataErrorDisplay;
import esac.archive.cfa.modules.cl.aio.view.CfaMetadataDisplay;
import esac.archive.cfa.modules.cl.aio.view.CfaMetadataErrorDisplay;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CfaProjectClassesFactory extends ProjectClassesFactory {

    private final static Logger logger = Logger
            .getLogger(CfaProjectClassesFactory.class);

    public CfaProjectClassesFactory() {
        super();
    }

    @Override
    public CredentialsDisplayInterface getCredentialsDisplay(
            HttpServletRequest request, HttpServletResponse response,
            UserTO userTO){
        logger.debug("Into CsaProjectClassesFactory.getCredentialsDisplay()");
        return new CfaCredentialsDisplay(request, response, userTO);
    }

    @Override
    public CredentialsErrorDisplayInterface getCredentialsErrorDisplay(
            HttpServletRequest request, HttpServletResponse response,
            Exception errorException) {
        // The guard skips building the message strings when debug logging is off. When it is on,
        // errorException must be non-null because getCause() is called on it. An exception with no
        // cause is logged as "null".
        if (logger.isDebugEnabled()) {
            logger
                    .debug("Into CsaProjectClassesFactory.getCredentialsErrorDisplay()");
            logger.debug ("About to display error: Exception ["+errorException.getCause()+"]");
        }
        return new CfaCredentialsErrorDisplay(request, response, errorException);
    }

    /**
     * Declared final, so subclasses of this factory cannot replace the CFA data display. The view
     * gets the user together with the retrieval result to render.
     */
    @Override
    public final DataDisplayInterface getDataDisplay(UserTO userTO,
            HttpServletRequest request, HttpServletResponse response,
            RetrievalResultbean retrievalResultBean) {
        logger.debug("Into CsaProjectClassesFactory.getDataDisplay()");
        return new CfaDataDisplay(userTO, request, response, retrievalResultBean);
    }

    @Override
    public DataRequestErrorDisplayInterface getDataErrorDisplay(
            HttpServlet invokingServlet, HttpServletRequest request,
            HttpServletResponse response, Exception errorException) {
        logger.debug("Into CsaProjectClassesFactory.getDataErrorDisplay()");
        // String concatenation turns a null errorException into "null", so this path does not
        // dereference the exception, unlike the credentials error path with debug logging on.
        logger.debug("About to display error: Exception ["+errorException+"]");
        return new CfaDataErrorDisplay(invokingServlet, request, response,
                errorException);
    }

    /**
     * Builds the metadata view from whatever DataContainer the caller passes. A CfaDataContainer
     * is accepted as well, because it is a subtype.
     */
    public MetadataDisplayInterface getMetadataDisplay(
            HttpServletRequest request, HttpServletResponse response,
            DataContainer dataContainer) {
        logger.debug("Into CsaProjectClassesFactory.getMetadataDisplay()");
        return new CfaMetadataDisplay(request, response, dataContainer);
    }

    /**
     * The message and the exception both go to the view unchanged. The log line only concatenates
     * them, so either one may be null without failing here.
     */
    public MetadataErrorDisplayInterface getMetadataErrorDisplay(
            HttpServletRequest request, HttpServletResponse response,
            Exception errorException, String errorString) {
        logger.debug("Into CsaProjectClassesFactory.getMetadataErrorDisplay()");
        logger.debug("About to display error: message ["+errorString+"], exception ["+errorException+"]");
        return new CfaMetadataErrorDisplay(request, response, errorException,
                errorString);
    }

    /**
     * Returns a new CfaRetrievalBeanFactory on each call. That class has no instance fields, so
     * separate instances behave alike.
     */
    public RetrievalBeanFactoryInterface getRetrievalBeanFactory() {
        logger.debug("Into CsaProjectClassesFactory.getRetrievalBeanFactory()");
        return new CfaRetrievalBeanFactory();
    }

    /**
     * Every remote archive call made through this factory goes to the object returned by
     * CFAServiceProxy.getInstance().
     */
    @Override
    public IArchiveService getServer() {
        logger.debug("Into CsaProjectClassesFactory.getServer()");
        return CFAServiceProxy.getInstance();
    }

}
