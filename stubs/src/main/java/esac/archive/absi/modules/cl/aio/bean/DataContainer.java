/*
 * Stand-in (stubs/) for the ABSI framework's DataContainer: a metadata query or data request, and the
 * result that comes back for it. Only the members this project calls.
 */
package esac.archive.absi.modules.cl.aio.bean;

import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.resultbean.PaginationRB;

import java.util.Hashtable;

public class DataContainer {

    private IResultBean resultBean;
    private String requestType = "PRODUCT";
    private String compression;
    private String format = "";
    private String resourceClass = "";
    private String returnType = "";
    private boolean defaultPagination = false;
    private boolean streamedFormat = false;
    private boolean distinct = false;
    private PaginationQB paginationQB;
    private String[] fields = new String[0];
    private Hashtable<String, String> extraFields;
    private String whereQuery = "";
    private String adqlQuery = "";
    private String[] orderByList = new String[0];
    private String[] orderCriteria = new String[0];

    public IResultBean getResultBean() {
        return resultBean;
    }

    public void setResultBean(IResultBean resultBean) {
        this.resultBean = resultBean;
    }

    /** @return the pagination of the result */
    public PaginationRB getPaginationRB() {
        return resultBean.getPaginationRB();
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setCompression(String compression) {
        this.compression = compression;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getResourceClass() {
        return resourceClass;
    }

    public void setResourceClass(String resourceClass) {
        this.resourceClass = resourceClass;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    /** @return true when the request asked for no page, so the default one is used */
    public boolean getDefaultPagination() {
        return defaultPagination;
    }

    public void setDefaultPagination(boolean defaultPagination) {
        this.defaultPagination = defaultPagination;
    }

    public boolean isStreamedFormat() {
        return streamedFormat;
    }

    public void setStreamedFormat(boolean streamedFormat) {
        this.streamedFormat = streamedFormat;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    /** @return the page asked for, or null for all the records */
    public PaginationQB getPaginationQB() {
        return paginationQB;
    }

    public void setPaginationQB(PaginationQB paginationQB) {
        this.paginationQB = paginationQB;
    }

    /** @return the complete names of the selected attributes */
    public String[] getFields() {
        return fields;
    }

    public void setFields(String[] fields) {
        this.fields = fields;
    }

    public void setExtraFields(Hashtable<String, String> extraFields) {
        this.extraFields = extraFields;
    }

    /** @return the SQL where clause, or "" */
    public String getWhereQuery() {
        return whereQuery;
    }

    public void setWhereQuery(String whereQuery) {
        this.whereQuery = whereQuery;
    }

    public void setAdqlQuery(String adqlQuery) {
        this.adqlQuery = adqlQuery;
    }

    public String[] getOrderByList() {
        return orderByList;
    }

    public void setOrderByList(String[] orderByList) {
        this.orderByList = orderByList;
    }

    public String[] getOrderCriteria() {
        return orderCriteria;
    }

    public void setOrderCriteria(String[] orderCriteria) {
        this.orderCriteria = orderCriteria;
    }
}
