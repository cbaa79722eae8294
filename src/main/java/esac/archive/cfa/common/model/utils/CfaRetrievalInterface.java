package esac.archive.cfa.common.model.utils;

import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;

/**
 * Values of a CFA retrieval.
 */
public interface CfaRetrievalInterface {

    enum RetrievalType {
        PRODUCT, HEADER
    }

    enum ProductType {
        DATASET, GRAPHICAL;

        /** @return the key of the product type in a retrieval element */
        public String getKey() {
            return RetrievalElement.PRODUCT_TYPE_KEY;
        }
    }

    enum DeliveryFormat {
        CEF, CDF
    }

    enum DeliveryInterval {
        FILE, HOURLY, DAILY, ALL
    }
}
