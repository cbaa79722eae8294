/*
 * Stand-in (stubs/) for the ABSI framework's QueryBeanFactory: only the attribute look-up this project calls.
 */
package esac.archive.absi.modules.common.adqltoquerybean;

import esac.archive.absi.interfaces.common.entitymodel.Attribute;
import esac.archive.absi.interfaces.common.entitymodel.IEntity;

public class QueryBeanFactory {

    /**
     * @return the attributes of the entity of that name in the data model
     * @throws Exception when the model has no such entity
     */
    public Attribute[] getAttributes(String resourceClass) throws Exception {
        IEntity entity = DataModelParser.getModel().getEntity(resourceClass);
        if (entity == null) {
            throw new Exception("Entity [" + resourceClass + "] not found in the data model");
        }
        return entity.getAttributes();
    }
}
