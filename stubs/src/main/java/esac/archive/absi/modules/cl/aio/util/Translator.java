/*
 * Stand-in (stubs/) for the ABSI framework's Translator: reads AIO requests into DataContainers and
 * results into what the views print. Only the members this project calls.
 */
package esac.archive.absi.modules.cl.aio.util;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.resultbean.IResultBeanItem;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.common.adqltoquerybean.DataModelParser;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class Translator {

    private static final Logger logger = Logger.getLogger(Translator.class);

    /** @return the request parameter, or "" */
    public static String getValueNotNull(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        return (value == null) ? "" : value;
    }

    /** @return the first value (String[] from a request, or a plain String) under that name, or "" */
    @SuppressWarnings("rawtypes")
    public static String getValueNotNull(Map parameters, String name) {
        Object value = parameters.get(name);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            value = (values.length > 0) ? values[0] : null;
        }
        return (value == null) ? "" : value.toString();
    }

    /** @return all the values of the request parameter, or one "" */
    public static String[] getValueNotNullMultipleValues(HttpServletRequest request, String name) {
        String[] values = request.getParameterValues(name);
        return (values == null) ? new String[] { "" } : values;
    }

    /** @return the trimmed parts of a comma separated list; none for "" */
    public static String[] getFields(String list) {
        List<String> fields = new ArrayList<String>();
        for (String field : list.split(",")) {
            if (field.trim().length() > 0) {
                fields.add(field.trim());
            }
        }
        return fields.toArray(new String[0]);
    }

    /**
     * Reads a metadata query: SELECTED_FIELDS (an entity name stands for all its attributes; none, all
     * those of the resource class), QUERY and ENTITY.ATTRIBUTE values, PAGE, PAGE_SIZE, DISTINCT and FORMAT.
     */
    public static DataContainer getMetadataQuery(Map<String, Object> parameters, String resourceClass,
            String[] orderByFields, String[] orderCriteria, String returnType) throws Exception {
        DataContainer dataContainer = new DataContainer();
        dataContainer.setResourceClass(resourceClass);
        dataContainer.setReturnType(returnType);
        dataContainer.setFormat(getValueNotNull(parameters, "FORMAT"));
        dataContainer.setOrderByList(orderByFields);
        dataContainer.setOrderCriteria(orderCriteria);
        dataContainer.setDistinct(Boolean.parseBoolean(getValueNotNull(parameters, "DISTINCT")));
        dataContainer.setWhereQuery(getWhereQuery(parameters));

        List<String> fields = new ArrayList<String>();
        String[] selected = getFields(getValueNotNull(parameters, "SELECTED_FIELDS").toUpperCase());
        if (selected.length == 0) {
            selected = getFields(resourceClass);
        }
        for (String field : selected) {
            IEntity entity = field.contains(".") ? null : DataModelParser.getModel().getEntity(field);
            if (entity == null) {
                fields.add(field);
            } else {
                for (Attribute attribute : entity.getAttributes()) {
                    fields.add(attribute.getCompleteName());
                }
            }
        }
        dataContainer.setFields(fields.toArray(new String[0]));

        String page = getValueNotNull(parameters, "PAGE");
        String pageSize = getValueNotNull(parameters, "PAGE_SIZE");
        dataContainer.setDefaultPagination(page.isEmpty() && pageSize.isEmpty());
        dataContainer.setPaginationQB(new PaginationQB(page.isEmpty() ? 1 : Integer.parseInt(page),
                pageSize.isEmpty() ? EnvironmentDefs.getDEFAULT_PAGE_SIZE() : Integer.parseInt(pageSize)));

        logger.debug("Metadata query on [" + resourceClass + "], fields " + fields + ", where ["
                + dataContainer.getWhereQuery() + "]");
        return dataContainer;
    }

    /**
     * @return the QUERY condition, and an equality for each parameter named like ENTITY.ATTRIBUTE (as the
     *         details links ask for one record)
     */
    private static String getWhereQuery(Map<String, Object> parameters) {
        String where = convertPythonToSQL(getValueNotNull(parameters, "QUERY"));
        for (String name : parameters.keySet()) {
            int dot = name.indexOf('.');
            if (dot > 0 && DataModelParser.getModel().getEntity(name.substring(0, dot)) != null) {
                String condition = name + " = '" + getValueNotNull(parameters, name).replace("'", "''") + "'";
                where = where.isEmpty() ? condition : "(" + where + ") AND " + condition;
            }
        }
        return where;
    }

    /** @return the python-like condition (==, double quotes) as an SQL where clause */
    public static String convertPythonToSQL(String query) {
        return query.replace("==", "=").replace('"', '\'');
    }

    /**
     * @return the container with its result's values as the views print them (dates as ISO 8601 UTC);
     *         null when there is no result
     */
    @SuppressWarnings("rawtypes")
    public static DataContainer translateResultBean(DataContainer dataContainer, ResultBean resultBean) {
        if (resultBean == null) {
            return null;
        }
        SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        ResultBean translated = new ResultBean();
        for (IResultBeanItem item : resultBean.getResultBeanItems()) {
            ResultBeanItem translatedItem = new ResultBeanItem();
            for (Object entry : ((ResultBeanItem) item).getAttributes().entrySet()) {
                Object value = ((Map.Entry) entry).getValue();
                if (value instanceof Date) {
                    value = isoFormat.format((Date) value);
                }
                translatedItem.setAttribute(((Map.Entry) entry).getKey(), value);
            }
            translated.addItem(translatedItem);
        }
        translated.setPaginationRB(resultBean.getPaginationRB());
        dataContainer.setResultBean(translated);
        return dataContainer;
    }

    /** @return the user, as the statistics module records it */
    public static UserTO setUserTOInfoForStatistics(HttpServletRequest request, UserTO user) {
        logger.debug("Request from [" + request.getRemoteAddr() + "] by " + user);
        return user;
    }

    public static boolean areRecordsPending(PaginationRB paginationRB) {
        return paginationRB.lastElement() < paginationRB.getCountItems();
    }

    public static PaginationQB getNextPagination(PaginationQB paginationQB) {
        return new PaginationQB(paginationQB.getPage() + 1, paginationQB.getPageSize());
    }
}
