/*
 * Turns the items of a result bean into RetrievalElements for a retrieval request. Each item's
 * attribute map is copied, read by case-insensitive key lookup, and rewritten into a new table
 * with the keys and value types the retrieval side expects: enum constants for retrieval type,
 * delivery format and interval, parsed dates, and a Short reference flag that defaults to 0. The
 * static getRetrievalBean wraps the resulting set with the user name and compression, and turns
 * any conversion failure into a MalformedException. The instance method getRetrievalElementSet
 * instead logs the failure and returns null. Both loops take the bean's items through hasNextItem
 * and nextItem.
 */
package esac.archive.cfa.modules.cl.aio.factory;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.cl.aio.exceptions.MalformedException;
import esac.archive.absi.modules.cl.aio.interfaces.RetrievalBeanFactoryInterface;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.cfa.common.model.utils.CfaRetrievalInterface;
import esac.archive.cfa.modules.cl.aio.utils.AioConstants;
import esac.archive.cfa.modules.cl.aio.utils.CfaUtils;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class CfaRetrievalBeanFactory implements RetrievalBeanFactoryInterface {


    private final static Logger logger=Logger.getLogger(CfaRetrievalBeanFactory.class);

    public CfaRetrievalBeanFactory(){
        logger.debug("Into CsaRetrievalBeanFactory()");
    }
    

    /**
     * userTO and dataContainerInput must be non-null, because both are dereferenced before any
     * error handling. The compression string is passed into the RetrievalBean as given.
     */
    public static RetrievalBean getRetrievalBean(UserTO userTO, String compression, DataContainer dataContainerInput) throws MalformedException {
        IResultBean resultBean = dataContainerInput.getResultBean();
        HashSet<RetrievalElement> retrievalElementSet = CfaRetrievalBeanFactory.getCfaRetrievalElementSet(resultBean);
        return new RetrievalBean(userTO.getUserName(), compression, retrievalElementSet);
    }

    
    /**
     * Any exception in the loop, such as a failed cast, an unknown enum name, or a bad number or
     * date, is rethrown as MalformedException. Only the original message is carried over; the
     * original exception is not attached as the cause.
     */
    private static HashSet<RetrievalElement> getCfaRetrievalElementSet(IResultBean resultBean) throws MalformedException{
        logger.debug("Into CsaRetrievalBeanFactory.getCsaRetrievalElementSet()");
        try {
            HashSet<RetrievalElement> retrievalElementSet = new HashSet<RetrievalElement>();
            while(resultBean.hasNextItem()){
                // Each item must be a ResultBeanItem. Any other item type fails the cast and
                // aborts the whole set.
                ResultBeanItem resultBeanItem = (ResultBeanItem) resultBean.nextItem();
                // The attributes are copied into a new Hashtable, and the copy is what gets
                // converted. Hashtable throws NullPointerException for a null map, a null key or a
                // null value.
                Hashtable<String,Object> modelHashtable = new Hashtable<String,Object>(resultBeanItem.getAttributes());
                Hashtable<String, Object> convertedHashtable = convertHashTable(modelHashtable);
                RetrievalElement retrievalElement = new RetrievalElement(convertedHashtable);
                // Elements that are equal under RetrievalElement's equals and hashCode are kept
                // only once in the set.
                retrievalElementSet.add(retrievalElement);
                if (logger.isDebugEnabled()) logger.debug("Retrieval Element [" + retrievalElement + "]");
            }
            logger.debug("End of CsaRetrievalBeanFactory.getCsaRetrievalElementSet()");
            return retrievalElementSet;
        } catch (Exception e) {
            logger.error("Exception in CsaRetrievalBeanFactory.getCsaRetrievalElementSet()" + e.getMessage());
            throw new MalformedException(e.getMessage());
        }
    }

    
    /**
     * Runs the same loop as the static variant, but to meet the interface contract. A failure is
     * logged with its stack trace and null is returned, so callers must test for null instead of
     * catching an exception.
     */
    public HashSet<RetrievalElement> getRetrievalElementSet(IResultBean resultBean){
        logger.debug("Into CsaRetrievalBeanFactory.getRetrievalElementSet()");
        try {
            HashSet<RetrievalElement> retrievalElementSet = new HashSet<RetrievalElement>();
            while(resultBean.hasNextItem()){
                ResultBeanItem resultBeanItem = (ResultBeanItem) resultBean.nextItem();
                Hashtable<String,Object> modelHashtable = new Hashtable<String,Object>(resultBeanItem.getAttributes());
                Hashtable<String, Object> convertedHashtable = convertHashTable(modelHashtable);
                RetrievalElement retrievalElement = new RetrievalElement(convertedHashtable);
                retrievalElementSet.add(retrievalElement);
                if (logger.isDebugEnabled()) logger.debug("Retrieval Element [" + retrievalElement + "]");
            }
            logger.debug("End of CsaRetrievalBeanFactory.getRetrievalElementSet()");
            return retrievalElementSet;
        } catch (Exception e) {
            logger.error("Exception in CsaRetrievalBeanFactory.getRetrievalElementSet()",e);
            return null;
        }
    }
    
    /**
     * Maps the recognized input keys to output keys and drops all other input keys. For example, a
     * key "retrievaltype" with value "x" is looked up as the enum constant "X". A value with no
     * matching constant throws IllegalArgumentException, which aborts the caller's whole loop.
     */
    private static Hashtable<String, Object> convertHashTable(Hashtable<String, Object> modelHashtable) throws Exception {
        logger.debug("Into CsaRetrievalBeanFactory.convertHashTable()");
        // Tables to be returned
        Hashtable<String, Object> returnHashtable = new Hashtable<String, Object>();

        // If modelHashtable is null we return it as empty (do not throw an exception)
        if (modelHashtable != null) {
            
            // Log the data in the model hash table
            if (logger.isDebugEnabled()){
                Enumeration<String> keys = modelHashtable.keys();
                logger.debug ("=====================================================");
                logger.debug ("HashTable to be scanned:");
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    Object value = modelHashtable.get(key);
                    logger.debug("[" + key + "]->[" + value + "]");
                }
                logger.debug ("=====================================================");
            }


            // RetrievalType
            String valueStr = getValueIgnoreCase (modelHashtable, "RetrievalType");
            if (valueStr != null){
                returnHashtable.put ("RetrievalType", CfaRetrievalInterface.RetrievalType.valueOf(valueStr.toUpperCase()));
                if (logger.isDebugEnabled()) logger.debug ("Hash search: [RetrievalType] found, mapping it in output...");
            }
            
            // DatasetId
            valueStr = getValueIgnoreCase(modelHashtable, AioConstants.DATASET_ID_PARAM);
            // A dataset ID also adds a product-type entry. Its key is ProductType.DATASET.getKey()
            // and its value is that constant's toString().
            if (valueStr != null){
                returnHashtable.put ("DATASET.DATASET_ID", valueStr);
                CfaRetrievalInterface.ProductType prodType = CfaRetrievalInterface.ProductType.DATASET; 
                returnHashtable.put (prodType.getKey(), prodType.toString()); 
            }

            // Experiment Name
            valueStr = getValueIgnoreCase(modelHashtable, AioConstants.EXPERIMENT_PARAM);
            if (valueStr != null) {
                returnHashtable.put("EXPERIMENT.NAME", valueStr);
            }

            // Start Date
            valueStr = getValueIgnoreCase(modelHashtable, AioConstants.START_DATE_PARAM);
            if (valueStr != null){
                // Date strings go through CfaUtils.parseISODate. Anything it throws on bad input
                // propagates to the caller's catch block.
                returnHashtable.put ("START_DATE", CfaUtils.parseISODate(valueStr));
            }
            
            // End Date
            valueStr = getValueIgnoreCase(modelHashtable, AioConstants.END_DATE_PARAM);
            if (valueStr != null){
                returnHashtable.put ("END_DATE", CfaUtils.parseISODate(valueStr));
            }
            
            // DeliveryFormat
            valueStr = getValueIgnoreCase(modelHashtable, AioConstants.DELIVERY_FORMAT_PARAM);
            if (valueStr != null){
                returnHashtable.put ("DELIVERY_FORMAT", CfaRetrievalInterface.DeliveryFormat.valueOf(valueStr.toUpperCase()));
            }
            
            // DeliveryInterval
            valueStr = getValueIgnoreCase(modelHashtable, AioConstants.DELIVERY_INTERVAL_PARAM);
            if (valueStr != null){
                returnHashtable.put ("DELIVERY_INTERVAL", CfaRetrievalInterface.DeliveryInterval.valueOf(valueStr.toUpperCase()));
            }
            
            // RefDocFlag
            Short refDocFlag = new Short("0");
            valueStr = getValueIgnoreCase (modelHashtable, AioConstants.REF_DOC_PARAM);
            if (valueStr != null){
                refDocFlag = new Short(valueStr);
            }
            returnHashtable.put ("REF_DATASET_FLAG",refDocFlag);
            
            // IngestionDate
            valueStr = getValueIgnoreCase(modelHashtable, AioConstants.INGESTED_SINCE_PARAM);
            if (valueStr != null){
                returnHashtable.put ("FILE.CAA_INGESTION_DATE", CfaUtils.parseISODate(valueStr));
            }
            
            // HeaderDistributionDir
            valueStr = getValueIgnoreCase(modelHashtable, "HEADER_DISTRIBUTION_DIR");
            if (valueStr != null){
                returnHashtable.put ("HEADER_DISTRIBUTION_DIR",valueStr);
            }
            
            logger.debug("End of CsaRetrievalBeanFactory.convertHashTable()");
        } else {
            logger.info("At CsaRetrievalBeanFactory there are no attributes to conver to hash table");
        }
        return returnHashtable;
    }
    
    /**
     * Scans the keys one by one and returns the first case-insensitive match, or null if none
     * matches. If two keys differ only in case, Hashtable enumeration order decides which one
     * wins. A non-String value makes the cast throw ClassCastException.
     */
    private static String getValueIgnoreCase (Hashtable<String, Object> originHashtable, String inputKey){
        // Get the value whose key matches inputKey, ignoring case
        if (logger.isDebugEnabled()) logger.debug ("Into CsaRetrievalBeanFactory.getValueIgnoreCase("+inputKey+")");
        
        Enumeration<String> e = originHashtable.keys();
        while (e.hasMoreElements ()){
            String key = e.nextElement();
            if (key.equalsIgnoreCase(inputKey)) return (String) originHashtable.get(key);
        }
        
        return null;
    }
    
}
