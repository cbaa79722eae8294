package esac.archive.cfa.modules.cl.aio.view.metadata;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * View that transforms the results object (ResultBean) in a CSV format
 */
public class CsvView extends AbstractMetadataView {

    /**
     * Class logger
     */
    private static Logger logger = Logger.getLogger(CsvView.class);
    /**
     * CSV separator character
     */
    private static final String CSV_SEPARATOR = ",";
    /**
     * CSV quotes character
     */
    private static final String QUOTES = "\"";
    /**
     * CSV end of line character
     */
    public static final String END_OF_LINE = "\n";
    
    
    /**
     * Constructor
     *
     * @param inputPrintWriter
     * @param inputResultBean
     */
    public CsvView(final PrintWriter inputPrintWriter,
                   final IResultBean inputResultBean) {
        super(inputPrintWriter, inputResultBean);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public final void write() throws Exception {

        logger.debug("Into CsvView.write()");
        
        // If the resultBean is empty, write an empty CSV file
        if (this.resultBean.size() == 0) {
            logger.warn("No results found. Returning empty CSV document.");
            return;
        }
        
        // The pagination is used here only for the page number, which controls whether the header
        // is written in streamed mode.
        PaginationRB pagination = (PaginationRB)this.resultBean.getPaginationRB();
        int numberOfPage  = pagination.getPage();

        List<IResultBeanItem> rbiList = this.resultBean.getResultBeanItems();

        // Loop that traverses the results. Each record is stored in a StringBuffer
        // object that is printed in the PrintWriter at the end of the record. The
        // first record contains also a header.
        // The first line contains the attribute names.
        // The next lines contain the different values of each attribute.
        //
        int recordNumber = 0;
        for (int i = 0; i < rbiList.size(); i++) {

        	ResultBeanItem resultBeanItem = (ResultBeanItem) rbiList.get(i);
            Map<Attribute, Object> attributes = resultBeanItem.getAttributes();

            // Will contain the header singleLine (if needed) and the record singleLine
            StringBuffer recordLine = new StringBuffer();
            StringBuffer headerLine = new StringBuffer();

            Iterator<Attribute> it = attributes.keySet().iterator();
            while (it.hasNext()) {
                Attribute att = it.next();
                Object obj = attributes.get(att);
                // -----------------------------------
                String value = "";
                if (obj != null) {
                    value = obj.toString();
                }

                // Constructs the header in the first line
                if ( (!this.streamedFormat || numberOfPage == 1) && recordNumber == 0) {
                    headerLine.append(QUOTES);
                    headerLine.append(escapeCharactersForCsv(att.getCompleteName()));
                    headerLine.append(QUOTES);
                    // Separators go only between fields, never after the last one.
                    if (it.hasNext()) {
                        headerLine.append(CSV_SEPARATOR);
                    }
                }
                // Constructs the corresponding record line
                recordLine.append(QUOTES);
                recordLine.append(escapeCharactersForCsv(value));
                recordLine.append(QUOTES);
                if (it.hasNext()) {
                    recordLine.append(CSV_SEPARATOR);
                }
                // ---------------------------
            }

            // Writes the header
            if ((!this.streamedFormat || numberOfPage == 1) && recordNumber == 0) {
                // The header is printed before the first record line.
                this.printWriter.print(headerLine);
                this.printWriter.print(END_OF_LINE);
            }
            // Writes the record line
            this.printWriter.print(recordLine);
            this.printWriter.print(END_OF_LINE);

            recordNumber++;
        }
        logger.debug("End of CsvView.write()");
    }

    /**
     * Escape quotes in string because CSV is quote wrapped.
     * @param record
     * @return the escaped string, or null if record is null
     */
    private String escapeCharactersForCsv(String record) {
        logger.debug("Into CsvView.escapeCharactersForCsv()");
        //check if string is null
        if(record == null)
            return null;
        //escape quotes
        return record.replace("\"", "\"\"");
    }
}
