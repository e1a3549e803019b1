/*
 * Stores a string through one CacheUtil obtained for the application and reads it back through a
 * second one obtained the same way, so the value outlives the first handle; a key never stored
 * reads as null.
 */
package com.dratavia.platform.cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {

    @Test
    public void storedStringIsReadBackByALaterCacheAndAbsentKeysAreNull() {
        CacheUtil.get(RuntimeEnvironment.getApplication()).put("homeTab", "[{\"name\":\"首页\"}]");

        CacheUtil later = CacheUtil.get(RuntimeEnvironment.getApplication());
        assertEquals("[{\"name\":\"首页\"}]", later.getAsString("homeTab"));
        assertNull(later.getAsString("mainHeader"));
    }
}
