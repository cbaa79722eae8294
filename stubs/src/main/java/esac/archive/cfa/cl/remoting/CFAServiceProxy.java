/*
 * Stand-in (stubs/) for the Cluster archive server, which cannot be had here. It runs in the same
 * process, over an in-memory H2 catalogue made from catalogue.sql, and packs the small archive files
 * under archive/ (class path) into tar.gz packages. Delivered packages go to target/ftp_public, which
 * mvn jetty:run serves at /ftp_public/.
 */
package esac.archive.cfa.cl.remoting;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;
import esac.archive.absi.interfaces.common.model.exceptions.UnknownUserException;
import esac.archive.absi.interfaces.common.resultbean.IResultBean;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.absi.modules.cl.aio.bean.DataContainer;
import esac.archive.absi.modules.common.querybean.PaginationQB;
import esac.archive.absi.modules.common.resultbean.PaginationRB;
import esac.archive.absi.modules.common.resultbean.ResultBean;
import esac.archive.absi.modules.common.resultbean.ResultBeanItem;
import esac.archive.absi.modules.common.retrievalbean.RetrievalBean;
import esac.archive.absi.modules.common.retrievalbean.RetrievalElement;
import esac.archive.absi.modules.common.retrievalresultbean.RetrievalResultbean;
import esac.archive.cfa.common.entitymodel.CFAModel;
import esac.archive.cfa.ifcs.remoting.ICFAService;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.log4j.Logger;
import org.h2.tools.RunScript;

public class CFAServiceProxy implements ICFAService {

    private static final Logger logger = Logger.getLogger(CFAServiceProxy.class);

    /** Folder of the delivered (asynchronous) packages */
    private static final File DELIVERY_DIR = new File("target/ftp_public");

    /** ENTITY.ATTRIBUTE names in a where clause */
    private static final Pattern COMPLETE_NAME = Pattern.compile("\\b[A-Za-z_]+\\.[A-Za-z_]+\\b");

    private static CFAServiceProxy instance;

    private final Connection connection;

    public static synchronized CFAServiceProxy getInstance() {
        if (instance == null) {
            instance = new CFAServiceProxy();
        }
        return instance;
    }

    private CFAServiceProxy() {
        try (InputStream seed = CFAServiceProxy.class.getResourceAsStream("/catalogue.sql")) {
            connection = new org.h2.Driver().connect("jdbc:h2:mem:", new Properties());
            RunScript.execute(connection, new InputStreamReader(seed, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the archive catalogue", e);
        }
    }

    @Override
    public synchronized UserTO doLogin(UserTO user) throws UnknownUserException {
        try (PreparedStatement statement = connection
                .prepareStatement("SELECT EMAIL FROM USERS WHERE USER_NAME = ? AND PASSWORD = ?")) {
            statement.setString(1, user.getUserName());
            statement.setString(2, user.getPassword());
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                UserTO loggedIn = new UserTO(user.getUserName(), user.getPassword());
                loggedIn.setEmail(resultSet.getString(1));
                loggedIn.setOrigin(user.getOrigin());
                return loggedIn;
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        throw new UnknownUserException("Unknown user [" + user.getUserName() + "] or wrong password");
    }

    @Override
    public synchronized IResultBean doQuery(DataContainer query, UserTO user) throws Exception {
        IEntity resourceClass = CFAModel.getInstance().getEntity(query.getResourceClass());
        if (resourceClass == null) {
            throw new Exception("Unknown RESOURCE_CLASS [" + query.getResourceClass() + "]");
        }
        Set<IEntity> entities = new LinkedHashSet<IEntity>();
        entities.add(resourceClass);

        List<Attribute> fields = new ArrayList<Attribute>();
        StringBuilder select = new StringBuilder(query.isDistinct() ? "SELECT DISTINCT " : "SELECT ");
        for (String field : query.getFields()) {
            Attribute attribute = getAttribute(resourceClass, field);
            select.append(fields.isEmpty() ? "" : ", ").append(attribute.getCompleteName())
                    .append(" AS C").append(fields.size());
            fields.add(attribute);
            entities.add(attribute.getEntity());
        }
        String where = query.getWhereQuery().trim();
        Matcher names = COMPLETE_NAME.matcher(where.replaceAll("'[^']*'", "''"));
        while (names.find()) {
            entities.add(getAttribute(resourceClass, names.group()).getEntity());
        }
        StringBuilder orderBy = new StringBuilder();
        String[] orderCriteria = query.getOrderCriteria();
        for (int i = 0; i < query.getOrderByList().length; i++) {
            Attribute attribute = getAttribute(resourceClass, query.getOrderByList()[i]);
            entities.add(attribute.getEntity());
            String criteria = (orderCriteria.length == 0) ? "asc" : orderCriteria[Math.min(i, orderCriteria.length - 1)];
            orderBy.append((i == 0) ? " ORDER BY " : ", ").append(attribute.getCompleteName())
                    .append("desc".equalsIgnoreCase(criteria) ? " DESC" : " ASC");
        }
        select.append(" FROM ").append(getJoin(entities)).append(where.isEmpty() ? "" : " WHERE " + where);

        PaginationQB page = query.getPaginationQB();
        String sql = select.toString() + orderBy
                + ((page == null) ? "" : " LIMIT " + page.getPageSize() + " OFFSET " + (page.getPage() - 1) * page.getPageSize());
        logger.debug("Metadata query: " + sql);
        ResultBean resultBean = new ResultBean();
        int countItems;
        try (Statement statement = connection.createStatement()) {
            ResultSet count = statement.executeQuery("SELECT COUNT(*) FROM (" + select + ") T");
            count.next();
            countItems = count.getInt(1);
            ResultSet resultSet = statement.executeQuery(sql);
            while (resultSet.next()) {
                ResultBeanItem item = new ResultBeanItem();
                for (int i = 0; i < fields.size(); i++) {
                    item.setAttribute(fields.get(i), resultSet.getObject(i + 1));
                }
                resultBean.addItem(item);
            }
        }
        resultBean.setPaginationRB((page == null) ? new PaginationRB(1, countItems, countItems)
                : new PaginationRB(page.getPage(), page.getPageSize(), countItems));
        return resultBean;
    }

    /** @return the attribute of an ENTITY.ATTRIBUTE name, or of the resource class for a plain name */
    private static Attribute getAttribute(IEntity resourceClass, String name) throws Exception {
        int dot = name.indexOf('.');
        IEntity entity = (dot < 0) ? resourceClass : CFAModel.getInstance().getEntity(name.substring(0, dot));
        if (entity != null) {
            for (Attribute attribute : entity.getAttributes()) {
                if (attribute.getAttributeName().equalsIgnoreCase(name.substring(dot + 1).trim())) {
                    return attribute;
                }
            }
        }
        throw new Exception("Unknown attribute [" + name + "]");
    }

    /** @return the first entity's table joined with the others through the _ID keys they share */
    private static String getJoin(Set<IEntity> entities) throws Exception {
        List<IEntity> joined = new ArrayList<IEntity>();
        List<IEntity> pending = new ArrayList<IEntity>(entities);
        joined.add(pending.remove(0));
        StringBuilder join = new StringBuilder(joined.get(0).getEntityName());
        boolean progress = true;
        while (!pending.isEmpty() && progress) {
            progress = false;
            for (IEntity entity : new ArrayList<IEntity>(pending)) {
                String condition = getJoinCondition(joined, entity);
                if (condition != null) {
                    join.append(" JOIN ").append(entity.getEntityName()).append(" ON ").append(condition);
                    joined.add(entity);
                    pending.remove(entity);
                    progress = true;
                }
            }
        }
        if (!pending.isEmpty()) {
            throw new Exception("Cannot join " + pending.get(0).getEntityName() + " with "
                    + joined.get(0).getEntityName());
        }
        return join.toString();
    }

    private static String getJoinCondition(List<IEntity> joined, IEntity entity) {
        for (IEntity other : joined) {
            for (Attribute key : entity.getAttributes()) {
                for (Attribute otherKey : other.getAttributes()) {
                    if (key.getAttributeName().endsWith("_ID") && key.getAttributeName().equals(otherKey.getAttributeName())) {
                        return otherKey.getCompleteName() + " = " + key.getCompleteName();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public synchronized RetrievalResultbean doRetrieveData(RetrievalBean retrievalBean, UserTO user) throws Exception {
        ArrayList<String> locations = new ArrayList<String>();
        Map<String, String> files = findFiles(retrievalBean);
        if (!files.isEmpty()) {
            File tarGz = Files.createTempFile("CFA_", ".tar.gz").toFile();
            pack(files, tarGz);
            locations.add(tarGz.getPath());
        }
        return new RetrievalResultbean(locations);
    }

    @Override
    public synchronized String doShoppingBasketCheckOut(RetrievalBean retrievalBean, UserTO user) throws Exception {
        Map<String, String> files = findFiles(retrievalBean);
        if (files.isEmpty()) {
            return null;
        }
        String requestId = UUID.randomUUID().toString();
        File folder = new File(DELIVERY_DIR, requestId);
        Files.createDirectories(folder.toPath());
        pack(files, new File(folder, requestId + ".tar.gz"));
        logger.info("Request [" + requestId + "] of " + user.getUserName() + " delivered in " + folder);
        return requestId;
    }

    @Override
    public Integer doDeleteRetrieval(RetrievalResultbean retrievalResultbean) throws Exception {
        int deleted = 0;
        for (String location : retrievalResultbean.getDataLocationsArray()) {
            deleted += Files.deleteIfExists(new File(location).toPath()) ? 1 : 0;
        }
        return deleted;
    }

    /**
     * @return the package entry names of the requested files, with their archive paths: for PRODUCT, the
     *         active files of the datasets (* is a wildcard) that overlap START_DATE..END_DATE and were
     *         ingested since FILE.CAA_INGESTION_DATE; for HEADER, the datasets' header files
     */
    private Map<String, String> findFiles(RetrievalBean retrievalBean) throws SQLException {
        Map<String, String> files = new TreeMap<String, String>();
        for (RetrievalElement element : retrievalBean.getRetrievalElementSet()) {
            String datasetId = (String) element.getValue("DATASET.DATASET_ID");
            List<Object> parameters = new ArrayList<Object>();
            parameters.add((datasetId == null) ? null : datasetId.replace('*', '%'));
            boolean header = "HEADER".equals(element.getValue("RetrievalType"));
            StringBuilder sql = new StringBuilder(header ? "SELECT DATASET_ID, DATASET_ID FROM DATASET WHERE DATASET_ID LIKE ?"
                    : "SELECT DATASET_ID, LOGICAL_FILE_ID FROM FILE WHERE DATASET_ID LIKE ? AND ACTIVE = 1");
            if (!header) {
                addCondition(sql, parameters, " AND END_DATE > ?", element.getValue("START_DATE"));
                addCondition(sql, parameters, " AND START_DATE < ?", element.getValue("END_DATE"));
                addCondition(sql, parameters, " AND CAA_INGESTION_DATE >= ?", element.getValue("FILE.CAA_INGESTION_DATE"));
            }
            try (PreparedStatement statement = connection.prepareStatement(sql + " ORDER BY 1, 2")) {
                for (int i = 0; i < parameters.size(); i++) {
                    statement.setObject(i + 1, parameters.get(i));
                }
                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    String dataset = resultSet.getString(1);
                    if (header) {
                        files.put(element.getValue("HEADER_DISTRIBUTION_DIR") + "/" + dataset + ".ceh",
                                "archive/" + dataset + "/" + dataset + ".ceh");
                    } else {
                        String file = resultSet.getString(2) + ".cef";
                        files.put(dataset + "/" + file, "archive/" + dataset + "/" + file);
                    }
                }
            }
        }
        return files;
    }

    private static void addCondition(StringBuilder sql, List<Object> parameters, String condition, Object date) {
        if (date != null) {
            sql.append(condition);
            parameters.add(new Timestamp(((Date) date).getTime()));
        }
    }

    /** Writes the archive files into a tar.gz under their entry names. */
    private static void pack(Map<String, String> files, File tarGz) throws Exception {
        try (OutputStream out = Files.newOutputStream(tarGz.toPath());
                TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(out))) {
            tar.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            for (Map.Entry<String, String> file : files.entrySet()) {
                byte[] content;
                try (InputStream in = CFAServiceProxy.class.getResourceAsStream("/" + file.getValue())) {
                    if (in == null) {
                        throw new Exception("Archive file [" + file.getValue() + "] not found");
                    }
                    content = in.readAllBytes();
                }
                TarArchiveEntry entry = new TarArchiveEntry(file.getKey());
                entry.setSize(content.length);
                tar.putArchiveEntry(entry);
                tar.write(content);
                tar.closeArchiveEntry();
            }
        }
    }
}
