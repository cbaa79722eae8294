/*
 * String tokens for building JSON text by concatenation: braces and brackets for the document, the
 * data block and each element, the total and data key names, separators, and link type names.
 */
package esac.archive.cfa.modules.cl.aio.utils;

public class JsonKeyword {
	
	public final static String FILE_START 			= "{";
	public final static String FILE_END 			= "}";
	public final static String TOTAL_KEYWORD 		= "total";
	public final static String DATA_KEYWORD 		= "data";
	public final static String DATA_BLOCK_START 	= "[";
	public final static String DATA_BLOCK_END 		= "]";
	public final static String DATA_ELEMENT_START 	= "{";
	public final static String DATA_ELEMENT_END 	= "}";
	public final static String END_OF_LINE 			= "\n";
	public final static String EQUALS 				= ":";
	public final static String QUOTES 				= "\"";
	/**
	 * Five spaces, used as indentation rather than as a separator.
	 */
	public final static String EMPTY_SPACE 			= "     ";
	public final static String COMMA  				= ",";
	
	public final static String LINK_DOWNLOAD = "download";
	public final static String ASYNC_LINK_DOWNLOAD = "asyncdownload";
	public final static String LINK_POSTCARD = "postcard";
	public final static String LINK_DETAILS = "details";
	
	
	
	/**
	 * This throws even when reached through a subclass constructor, so no instance can be created
	 * and the constants are used statically.
	 */
	protected JsonKeyword() {
		throw new UnsupportedOperationException(); // prevents calls from subclass
	}
}
