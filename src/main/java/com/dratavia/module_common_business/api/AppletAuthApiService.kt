/*
 * Declares an empty interface, so it defines no API methods.
 */
package com.dratavia.module_common_business.api

interface AppletAuthApiService
