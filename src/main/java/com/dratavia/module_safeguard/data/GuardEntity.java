/*
 * Holds one guard type's name and id, the element of the getAllGuards list.
 */
package com.dratavia.module_safeguard.data;

import com.dratavia.commonlib.BaseEntity;

public class GuardEntity implements BaseEntity {

    private String guardName;
    private String id;

    public String getGuardName() {
        return guardName;
    }

    public String getId() {
        return id;
    }
}
