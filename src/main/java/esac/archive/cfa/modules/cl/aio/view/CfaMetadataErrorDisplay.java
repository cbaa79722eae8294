/*
 * Renders metadata request errors by delegating show, VOTable display and HTTP display to the
 * parent unchanged; declaring them final stops subclasses from overriding them.
 */
package esac.archive.cfa.modules.cl.aio.view;

import esac.archive.absi.modules.cl.aio.view.MetadataErrorDisplay;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class CfaMetadataErrorDisplay extends MetadataErrorDisplay {

	private static final Logger log = Logger.getLogger(CfaMetadataErrorDisplay.class);	
	
	public CfaMetadataErrorDisplay (HttpServletRequest inputRequest,
									HttpServletResponse inputResponse,
									Exception inputException,
									String inputReturnType){
		super(inputRequest, inputResponse, inputException,inputReturnType);
		// String concatenation prints a null exception message as "null".
		log.debug("Into CsaMetadataErrorDisplay("+inputException.getMessage()+","+inputReturnType+")");
	}
	
	@Override
	public final void show () 
	{
		super.show();
	}
	
	@Override
	public final void displayVOTable()
	{		
		super.displayVOTable();
	}
	
	@Override
	public final void displayHTTP()
	{		
		super.displayHTTP();
	}

}
