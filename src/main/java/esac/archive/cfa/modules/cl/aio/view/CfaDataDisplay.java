package esac.archive.cfa.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.view.DataDisplay;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.cfa.ifcs.remoting.ICFAService;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * DataDisplay implemented for CFA profile
 * Calls super.show() and then, for HTTP requests, deletes the retrieval
 *
 */
public class CfaDataDisplay extends DataDisplay {

	private static final Logger logger = Logger.getLogger (CfaDataDisplay.class);	    

	public CfaDataDisplay(UserTO inputUserTO,
			HttpServletRequest inputRequest,
			HttpServletResponse inputResponse,
			RetrievalResultbean inputRetrievalResultbean){
		super(inputUserTO,inputRequest,inputResponse,inputRetrievalResultbean);
	}
	
	/**
	 * The retrieval is deleted only after super.show() returns normally. If it throws, the
	 * retrieval stays on the server.
	 */
	@Override
	public void show() throws Exception {

		logger.debug("Into CsaDataDisplay.show(). Protocol: " + this.protocol);
		//call super class method
		super.show();
		
		//if the protocol of the request is HTTP
		//then we can delete the retrieval from the server
		if(AioConstants.HTTP_PROTOCOL.equalsIgnoreCase(protocol)) {
			//Delete the retrieval
			Integer result = ((ICFAService) EnvironmentDefs.getProjectClassesFactory().getServer()).doDeleteRetrieval(retrievalResultbean);
			// The delete result is only logged and does not change the response.
			logger.debug("doDeleteRetrieval() -> [" + result + "]");
		}
	}
	
	

}
