/*
 * Read-only holder for a guardian's name and id; only getters touch the fields here.
 */
package com.dratavia.module_safeguard.familty;

import com.dratavia.commonlib.BaseEntity;

/**
 * 守护人信息
 */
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
