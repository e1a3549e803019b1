/*
 * Groups applet entries into five lists, one per section, each read through its own getter, with
 * no setters.
 */
package com.dratavia.module_common_business.data;

import java.util.List;

public class AppletCenterEntity {
    List<SingleAppletEntity> home;
    List<SingleAppletEntity> ruxinTraffic;
    List<SingleAppletEntity> ruxinSmart;
    List<SingleAppletEntity> lifeService;
    List<SingleAppletEntity> propertyService;

    public List<SingleAppletEntity> getHome() {
        return home;
    }

    public List<SingleAppletEntity> getRuxinTraffic() {
        return ruxinTraffic;
    }

    public List<SingleAppletEntity> getRuxinSmart() {
        return ruxinSmart;
    }

    /**
     * Returns the propertyService list despite its spelling; no getter carries the field's own
     * name.
     */
    public List<SingleAppletEntity> getHompropertyServicee() {
        return propertyService;
    }

    public List<SingleAppletEntity> getLifeService() {
        return lifeService;
    }
}
