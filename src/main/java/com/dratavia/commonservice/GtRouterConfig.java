package com.dratavia.commonservice;

/**
 * center for ARouter defines.
 * stay locate in commonservice
 *
 */

public interface GtRouterConfig {
}
