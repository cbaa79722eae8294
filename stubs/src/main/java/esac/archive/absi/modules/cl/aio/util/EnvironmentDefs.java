/*
 * Stand-in (stubs/) for the ABSI framework's EnvironmentDefs: the AIO settings, read once from
 * aio.properties on the class path, with the project classes factory and the archive model they name.
 */
package esac.archive.absi.modules.cl.aio.util;

import esac.archive.absi.interfaces.common.entitymodel.IModel;
import esac.archive.absi.modules.cl.aio.factory.ProjectClassesFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class EnvironmentDefs {

    private static final Logger logger = Logger.getLogger(EnvironmentDefs.class);

    private static Properties properties;
    private static ProjectClassesFactory projectClassesFactory;
    private static IModel archiveModel;

    private static synchronized String get(String key) {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream in = EnvironmentDefs.class.getResourceAsStream("/aio.properties")) {
                loaded.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read aio.properties from the class path", e);
            }
            properties = loaded;
            logger.info("AIO settings loaded: " + properties.stringPropertyNames());
        }
        return properties.getProperty(key, "").trim();
    }

    public static String getPROJECT() {
        return get("PROJECT");
    }

    public static synchronized ProjectClassesFactory getProjectClassesFactory() {
        if (projectClassesFactory == null) {
            try {
                projectClassesFactory = (ProjectClassesFactory) Class.forName(get("PROJECT_CLASSES_FACTORY"))
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the PROJECT_CLASSES_FACTORY", e);
            }
        }
        return projectClassesFactory;
    }

    /** @return the singleton (getInstance()) of the ARCHIVE_MODEL class */
    public static synchronized IModel getARCHIVE_MODEL() {
        if (archiveModel == null) {
            try {
                archiveModel = (IModel) Class.forName(get("ARCHIVE_MODEL")).getMethod("getInstance").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the ARCHIVE_MODEL", e);
            }
        }
        return archiveModel;
    }

    public static String getDEFAULT_USERNAME() {
        return get("DEFAULT_USERNAME");
    }

    public static String getDEFAULT_AIOPASSWORD() {
        return get("DEFAULT_AIOPASSWORD");
    }

    public static String getSERVERHOST() {
        return get("SERVERHOST");
    }

    public static String getPRODSERVERURL() {
        return get("PRODSERVERURL");
    }

    public static String getMAILTO() {
        return get("MAILTO");
    }

    /** @return seconds */
    public static int getSessionInactiveInterval() {
        return Integer.parseInt(get("SESSION_INACTIVE_INTERVAL"));
    }

    public static int getDEFAULT_MAXIMUM_RECORDS_LIMIT() {
        return Integer.parseInt(get("DEFAULT_MAXIMUM_RECORDS_LIMIT"));
    }

    public static int getDEFAULT_PAGE_SIZE() {
        return Integer.parseInt(get("DEFAULT_PAGE_SIZE"));
    }

    /** @return the return types that are written page by page */
    public static List<String> getStreamedFormats() {
        return Arrays.asList(get("STREAMED_FORMATS").toUpperCase().split("\\s*,\\s*"));
    }

    public static String getOrderByCriteria(String resourceClass) {
        return get("ORDER_BY_CRITERIA");
    }

    public static String getOrderByFields(String resourceClass) {
        return get("ORDER_BY_FIELDS");
    }
}
