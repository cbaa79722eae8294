/*
 * Checks the data model description that metadata-action gives with FORMAT=METADATA: the HTML and
 * VOTable lists of entities, each linked to a list of its attributes and their types, and the
 * not-found answers for an unknown RESOURCE_CLASS.
 */
package esac.archive.cfa.modules.cl.aio;

import static esac.archive.cfa.modules.cl.aio.WebApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * metadata-action?FORMAT=METADATA: the description of the data model.
 */
public class ModelDescriptionTest {

    private static final String METADATA = "/cfa/aio/metadata-action?FORMAT=METADATA";

    @Test
    public void htmlListsTheEntitiesWithLinksToTheirAttributes() throws Exception {
        String html = get(METADATA + "&RETURN_TYPE=HTML").body();
        Matcher links = Pattern.compile("<a href=\"([^\"]*metadata-action[^\"]*)\">").matcher(html);
        int entities = 0;
        String datasetLink = null;
        while (links.find()) {
            entities++;
            // Keeps the link whose query has RESOURCE_CLASS=DATASET followed by &, which excludes
            // DATASET_INVENTORY.
            datasetLink = links.group(1).contains("RESOURCE_CLASS=DATASET&") ? links.group(1) : datasetLink;
        }
        assertEquals(13, entities);

        String dataset = get(WebApp.path(datasetLink)).body();
        assertTrue(dataset, dataset.contains("<td>START_DATE</td>\n   <td>DATE</td>"));
    }

    @Test
    public void voTableListsTheEntitiesAndTheAttributesOfOne() throws Exception {
        String model = get(METADATA + "&RETURN_TYPE=VOTABLE").body();
        assertTrue(model.contains("<INFO name=\"QUERY_STATUS\" value=\"OK\">"));
        // Splitting on <TR> gives one more piece than there are rows: 14 pieces are 13 rows, one
        // per entity, as in the HTML list.
        assertEquals(14, model.split("<TR>").length);
        // Inside a VOTable cell the link's & is escaped as &amp;.
        assertTrue(model, model.contains("<TR><TD>DATASET_INVENTORY</TD><TD>http://localhost:8080/cfa/aio/metadata-action?"
                + "FORMAT=METADATA&amp;RESOURCE_CLASS=DATASET_INVENTORY&amp;RETURN_TYPE=VOTABLE</TD></TR>"));

        String file = get(METADATA + "&RETURN_TYPE=VOTABLE&RESOURCE_CLASS=FILE").body();
        assertTrue(file, file.contains("<TR><TD>FILE_SIZE</TD><TD>LONG</TD></TR>"));
    }

    @Test
    public void unknownEntityIsNotFound() throws Exception {
        // HTML gives the bare message; VOTable wraps it in an ERROR INFO with an ERROR: prefix.
        assertEquals("Entity NOPE not found in CSA UML",
                get(METADATA + "&RETURN_TYPE=HTML&RESOURCE_CLASS=NOPE").body());
        String voTable = get(METADATA + "&RETURN_TYPE=VOTABLE&RESOURCE_CLASS=NOPE").body();
        assertTrue(voTable, voTable.contains("value=\"ERROR\">ERROR: NOPE not found in CSA UML</INFO>"));
    }
}
