/*
 * Read-only vehicle record: with no setters, its private id and plate are set by field reflection,
 * as JSON mappers do.
 */
package com.dratavia.module_safeguard.data;

import com.dratavia.commonlib.BaseEntity;

/**
 * One of the user's vehicles from vehiclepass/myVehicles; the id is what deleteVehicle takes.
 */
public class CarEntity implements BaseEntity {

    private int id;
    private String plateNumber;

    public int getId() {
        return id;
    }

    public String getPlateNumber() {
        return plateNumber;
    }
}
