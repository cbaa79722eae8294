package esac.archive.cfa.modules.cl.aio.view.metadata;

/**
 * View that writes metadata results.
 */
public interface IMetadataView {
    
    /**
     * Sets a streamed format
     * @param streamedFormat 
     */
    void setStreamedFormat(boolean streamedFormat);
    /**
     * Sets the postcard URL and enables the postcard link.
     * @param inputPostcardURL
     */
    void setPostcardURL(String inputPostcardURL);
    /**
     * Sets the retrieve URL and enables the download link.
     * @param inputRetrieveURL
     */
    void setRetrieveURL(String inputRetrieveURL);
    /**
     * Sets the async retrieve URL and enables the async download link.
     * @param inputURL
     */
    void setAsyncRetrieveURL(String inputURL);
    /**
     * Sets the details URL and enables the details link.
     * @param inputDetailsURL
     */
    void setDetailsURL(String inputDetailsURL);
    /**
     * Writes the results.
     * @throws Exception
     */
    void write() throws Exception;
}
