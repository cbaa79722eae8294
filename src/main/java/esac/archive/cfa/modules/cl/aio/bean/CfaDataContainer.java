/*
 * Extends the shared data container with a quota that stays null until set, a notification flag
 * that starts on, and TARGZ compression chosen at construction.
 */
package esac.archive.cfa.modules.cl.aio.bean;

import esac.archive.absi.modules.cl.aio.bean.DataContainer;

public class CfaDataContainer extends DataContainer{

    private Long maxQuota = null;
    private boolean notificationOn = true;

    public CfaDataContainer(){
        setCompression("TARGZ");
    }

    public Long getMaximumQuota() {
        return maxQuota;
    }

    public void setMaximumQuota(Long quota) {
        maxQuota = quota;
    }

    public boolean isNotificationOn() {
        return notificationOn;
    }

    public void setNotificationOn(boolean notify) {
        notificationOn = notify;
    }


}
