/*
 * Renders errors from asynchronous data requests through the parent's HTTP display. The status is
 * chosen in this order: first the project-specific mapping, then 404 for a missing request
 * identifier, then the parent's own mapping. show() goes straight to displayHTTP(), which logs any
 * exception from the parent and absorbs it.
 */
package esac.archive.cfa.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.bean.ErrorBean;
import esac.archive.absi.modules.cl.aio.view.DataRequestErrorDisplay;
import esac.archive.cfa.modules.cl.aio.exceptions.NoRequestIdentifierException;
import esac.archive.cfa.modules.cl.aio.utils.CfaUtils;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CfaAsyncDataErrorDisplay  extends DataRequestErrorDisplay {

	private static final Logger log = Logger.getLogger(CfaAsyncDataErrorDisplay.class);	
	
	private static final int NO_REQUEST_ID_CODE= 404;
	
	public CfaAsyncDataErrorDisplay (HttpServlet invokingServlet,
			HttpServletRequest inputRequest,
			HttpServletResponse inputResponse,
			Exception inputException){
		super(invokingServlet, inputRequest, inputResponse, inputException);
		
		if(log.isDebugEnabled())
		{
			// This falls back to toString() when the exception has no message, so the debug line
			// still names the exception type.
			String exMsg = (inputException.getMessage() == null) ? inputException.toString() : inputException.getMessage();

			log.debug("Into CsaDataErrorDisplay("+exMsg+")");
		}
	}
	
	@Override
	public final void show () 
	{
		displayHTTP();
	}
	
	
	@Override
	public final void displayHTTP()
	{
		try
		{
			// Exceptions from the parent are caught here, so show() never throws to its caller.
			super.displayHTTP();
		}
		catch (Exception e) 
		{
			log.error("Exception in CsaAsyncDataErrorDisplay.displayHTTP()", e);
		}
	}
	
	@Override
	public ErrorBean getErrorCode() {
		
		// project specific error code, falling back to the super class one
		ErrorBean errorBean = CfaUtils.getErrorCode(errorException);
		// The project mapping is checked first, so it wins even for a
		// NoRequestIdentifierException.
		if (errorBean == null)
		{
			if (errorException instanceof NoRequestIdentifierException)
			{
				errorBean = new ErrorBean();
				errorBean.setCode(NO_REQUEST_ID_CODE);
				errorBean.setMessage(errorException.getMessage());
			}
			else
				errorBean = super.getErrorCode();
		}
		log.debug("Error bean: "+ errorBean.getCode());

		return errorBean;
	}
	
}
