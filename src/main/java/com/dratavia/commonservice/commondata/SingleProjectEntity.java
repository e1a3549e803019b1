/*
 * Project model holding an id and a name. Unlike its sibling entities, it does not implement
 * BaseEntity.
 */
package com.dratavia.commonservice.commondata;

public class SingleProjectEntity {
    /**
     * id : string
     * projectName : string
     */

    private String id;
    private String projectName;

    public String getId() {
        return id;
    }

    public String getProjectName() {
        return projectName;
    }
}
