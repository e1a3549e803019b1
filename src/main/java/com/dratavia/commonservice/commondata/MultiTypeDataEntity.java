package com.dratavia.commonservice.commondata;

import com.dratavia.commonlib.BaseEntity;

/**
 * Base of the multi-type page data entities.
 */
public class MultiTypeDataEntity implements BaseEntity {
}
