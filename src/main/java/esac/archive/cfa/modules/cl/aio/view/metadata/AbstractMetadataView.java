package esac.archive.cfa.modules.cl.aio.view.metadata;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.cfa.common.entitymodel.CFAModel;

import java.io.PrintWriter;

/**
 * Base class of the views that write a ResultBean to a PrintWriter.
 */
public abstract class AbstractMetadataView implements IMetadataView {
    /**
     * Obtains the complete name of the most important attribute in Dataset entity.
     */
    private static final String DATASET_ATTR = CFAModel
            .getInstance().DATASET.DATASET_ID.getCompleteName();
    /**
     * Obtains the complete name of the most important attribute in File entity.
     */
    private static final String FILE_ATTR = CFAModel
            .getInstance().FILE.LOGICAL_FILE_ID.getCompleteName();

    /**
     * Subclasses read these fields directly. Each show flag is set to true only by the setter that
     * also stores its URL.
     */
    protected IResultBean resultBean;
    protected PrintWriter printWriter;
    protected boolean showPostcard = false;
    protected String postcardURL;
    protected boolean showDetails = false;
    protected String detailsURL;
    protected boolean showDownload = false;
    protected String retrieveURL;
    protected boolean showAsyncDownload = false;
    protected String retrieveAsyncURL;
	/**
	 * When true, the output is one page of a longer stream, so headers and footers are written
	 * only on the first or last page.
	 */
	protected boolean streamedFormat = false;
	
    /**
     * Constructor
     *
     * @param inputPrintWriter
     * @param inputResultBean
     */
    public AbstractMetadataView(final PrintWriter inputPrintWriter,
                                final IResultBean inputResultBean) {
        this.printWriter = inputPrintWriter;
        this.resultBean = inputResultBean;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void setStreamedFormat(final boolean streamedFormat) {
        this.streamedFormat = streamedFormat;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void setPostcardURL(final String inputPostcardURL) {
        // Calling a setter enables its link for every later write(); no setter turns a link off
        // again.
        this.showPostcard = true;
        this.postcardURL = inputPostcardURL;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final void setRetrieveURL(final String inputRetrieveURL) {
        this.showDownload = true;
        this.retrieveURL = inputRetrieveURL;
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public final void setAsyncRetrieveURL(final String inputURL) {
        this.showAsyncDownload = true;
        this.retrieveAsyncURL = inputURL;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final void setDetailsURL(final String inputDetailsURL) {
        this.showDetails = true;
        this.detailsURL = inputDetailsURL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public abstract void write() throws Exception;

    /**
     * Checks whether the attribute is the key attribute of the Dataset or File entity.
     *
     * @param attribCompleteName
     * @return true if it is a key attribute
     */
    protected boolean isKeyAttribute(final String attribCompleteName) {
		// Only the complete names of the Dataset and File key attributes match. The constants are
		// resolved once, from the CFAModel singleton, when the class loads.
		if (DATASET_ATTR.equals(attribCompleteName) ||
				FILE_ATTR.equals(attribCompleteName) ) {
			// It is a key attribute for displaying postcard or details urls
			return true;
		}
		return false;
	}

}
