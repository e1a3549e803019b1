package com.dratavia.commonservice;

/**
 * center for configuration.
 * stay locate in commonservice
 *
 */

public interface GtConfig {
}
