package com.dratavia.commonlib;

import java.io.Serializable;

/**
 * Marker of the app's data entities.
 */
public interface BaseEntity extends Serializable {
}
