/*
 * Holds one contact's name, phone and int id, the element type of the list returned by
 * getContactList.
 */
package com.dratavia.module_safeguard.data;

import com.dratavia.commonlib.BaseEntity;

public class SafeGuardContactEntity implements BaseEntity {

    private String contactName;
    private String contactPhone;
    private int id;


    public String getContactName() {
        return contactName;
    }


    public String getContactPhone() {
        return contactPhone;
    }


    public int getId() {
        return id;
    }
}
