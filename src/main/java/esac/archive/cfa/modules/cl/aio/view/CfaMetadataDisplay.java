/*
 * Writes metadata query results as JSON, VOTable or CSV. The constructor translates the input
 * container's result bean into dataContainerOutput. show() asks for a login when that output is
 * null. Otherwise it resolves the upper-cased resource class to a model entity and picks a view
 * from the return type, ignoring case. Before the view writes to the parent's printWriter, show()
 * sets the content type and disposition header. Dataset entities also get the production server
 * URL for details and retrieval links. Failures are logged and rethrown wrapped in
 * IllegalStateException.
 */
package esac.archive.cfa.modules.cl.aio.view;

import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.util.EnvironmentDefs;
import esac.archive.absi.modules.cl.aio.util.Translator;
import esac.archive.absi.modules.cl.aio.view.MetadataDisplay;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.cfa.common.entitymodel.CFAModel;
import esac.archive.cfa.common.entitymodel.EDataset;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;
import esac.archive.cfa.modules.cl.aio.utils.AuthUtils;
import esac.archive.cfa.modules.cl.aio.view.metadata.CsvView;
import esac.archive.cfa.modules.cl.aio.view.metadata.IMetadataView;
import esac.archive.cfa.modules.cl.aio.view.metadata.JsonView;
import esac.archive.cfa.modules.cl.aio.view.metadata.VoTableView;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Class customize the MetadataDisplay defined in absi framework
 *
 */
public class CfaMetadataDisplay extends MetadataDisplay {

	private static final Logger logger = Logger.getLogger (CfaMetadataDisplay.class);	

	public CfaMetadataDisplay(HttpServletRequest inputRequest,
			HttpServletResponse inputResponse,
			DataContainer inputDataContainer) {
		super(inputRequest,inputResponse,inputDataContainer);
		logger.debug("Into CsaMetadataDisplay()");
		// The cast throws ClassCastException if the container holds a result bean of another
		// IResultBean class.
		ResultBean resultBean = (ResultBean)inputDataContainer.getResultBean();

		//translate the result bean for the output data container
		this.dataContainerOutput =  Translator.translateResultBean(inputDataContainer, resultBean);
	}

	public void show() {

		logger.debug("Into CsaMetadataDisplay.show()");

		// No output available, ask the user to log in
		if (dataContainerOutput ==null){
			try {
				// A null translation is treated as needing authentication, so the login request
				// replaces any metadata output.
				AuthUtils.requestLogin(request, response, false);
			} catch (IOException e) {
				logger.error("Error attempting to log in user: "+e.getMessage());
			}
			// This return skips view selection entirely, so the response carries only the login
			// request.
			return;
		}


		try {

			// Set the metadata document view, depending on the data container return type
	        String resourceClass = dataContainerOutput.getResourceClass().toUpperCase();
	        // A resource class such as "dataset" is looked up as "DATASET", so lookups ignore the
	        // caller's case.
	        IEntity resourceClassEntity = CFAModel.getInstance().getEntity(resourceClass);
	        // An unknown resource class throws here; the catch below rewraps the error as
	        // IllegalStateException.
	        if (resourceClassEntity == null) 
	        {
				throw new IllegalArgumentException("ResourceClass [" + resourceClass
						+ "] could not be mapped to an Entity in CSA model.");
	        }
	        IMetadataView metadataView;
	        
	        // The content type and disposition header are set before the view writes, while the
	        // response headers can still change.
	        if (AioConstants.RETURN_TYPE_JSON.equalsIgnoreCase(dataContainerOutput.getReturnType()))
	        {
	            response.setContentType(AioConstants.CONTENT_TYPE_JSON);
	            response.addHeader(AioConstants.CONTENT_DISPOSITION_HEADER, AioConstants.CONTENT_DISPOSITION_JSON);
	            
	            metadataView = initJsonView();
	        } else if (AioConstants.RETURN_TYPE_VOTABLE.equalsIgnoreCase(dataContainerOutput.getReturnType()))
	        {
	            response.setContentType(AioConstants.CONTENT_TYPE_VOTABLE); 
	            response.addHeader(AioConstants.CONTENT_DISPOSITION_HEADER, AioConstants.CONTENT_DISPOSITION_VOTABLE);
	            
	            metadataView = initVOTableView();
	
	        } else if (AioConstants.RETURN_TYPE_CSV.equalsIgnoreCase(dataContainerOutput.getReturnType()))
	        {
	            response.setContentType(AioConstants.CONTENT_TYPE_CSV);
	            response.addHeader(AioConstants.CONTENT_DISPOSITION_HEADER, AioConstants.CONTENT_DISPOSITION_CSV);
	            
	            metadataView = initCsvView();
	        } else 
	        {
	            // Any return type outside JSON, VOTable and CSV is logged and then rejected.
	            logger.error("Return Type [" + dataContainerOutput.getReturnType() + "] not allowed");
	            throw new IllegalArgumentException("Return Type [" 
	                    + dataContainerOutput.getReturnType() + "] not implemented");
	        }
	        // Only the dataset entity gets all three URLs, each set to the same production server
	        // URL; other entities keep the view's own settings.
	        if(resourceClassEntity.equals(EDataset.getInstance()))
	        {
	        	metadataView.setDetailsURL(EnvironmentDefs.getPRODSERVERURL());
	        	metadataView.setAsyncRetrieveURL(EnvironmentDefs.getPRODSERVERURL());
	        	metadataView.setRetrieveURL(EnvironmentDefs.getPRODSERVERURL());
	        }
	        // Create the document with the specific metadataView
	        metadataView.write();    

		} catch (Exception e) {
			// This also catches the IllegalArgumentExceptions thrown above, so show() only ever
			// throws IllegalStateException.
			logger.error("Exception in CSAMetadataDisplay.show()", e);
			// Reported by the handler in the return type
			throw new IllegalStateException(e);
		}
		// This is reached only when write() completed without an exception.
		logger.info("End of CsaMetadataDisplay.show()"); 
	}
	
	/**
	 * The JSON view gets no streamed-format flag, unlike the VOTable and CSV views.
	 */
	private IMetadataView initJsonView() throws Exception {
		logger.info("Into CsaMetadataDisplay.initJsonView()");
		IResultBean resultBean = dataContainerOutput.getResultBean();
        JsonView jsonView = new JsonView(printWriter, resultBean);
		logger.info("End of CsaMetadataDisplay.initJsonView()");
        return jsonView;
    }
    
    private IMetadataView initVOTableView() throws Exception {
		logger.info("Into CsaMetadataDisplay.initVOTableView()");
        IResultBean resultBean = dataContainerOutput.getResultBean();
        VoTableView voTableView = new VoTableView(printWriter, resultBean);
		// The streamed flag is copied from the output container before write() runs.
		voTableView.setStreamedFormat(dataContainerOutput.isStreamedFormat());
		logger.info("End of CsaMetadataDisplay.initVOTableView()");
        return voTableView;
        
    }
    
    private IMetadataView initCsvView() throws Exception {
		logger.info("Into CsaMetadataDisplay.initCsvView()");
        IResultBean resultBean = dataContainerOutput.getResultBean();
        CsvView csvView = new CsvView(printWriter, resultBean);
        // As with VOTable, the streamed flag must be set before show() calls write().
        csvView.setStreamedFormat(dataContainerOutput.isStreamedFormat());
		logger.info("End of CsaMetadataDisplay.initCsvView()");
        return csvView;
    }
}
