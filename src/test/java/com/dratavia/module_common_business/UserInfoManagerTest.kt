/*
 * Round-trips the user record through the UserInfoManager singleton. saveUserVo stores a
 * UserEntity that has one house, readUserVo returns it, and removeUserVo makes the next read null.
 */
package com.dratavia.module_common_business

import com.dratavia.module_common_business.data.ApplicationRoomEntitiy
import com.dratavia.module_common_business.data.UserEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserInfoManagerTest {

    /**
     * Builds a new entity on each call so the two tests never share one instance; the nested house
     * list shows that nested fields survive the round trip as well as the top-level ones.
     */
    private fun user() = UserEntity().apply {
        id = 7
        nickName = "Li"
        userPhone = "13800000000"
        housePropertyList = listOf(ApplicationRoomEntitiy().apply {
            areaName = "Garden"
            roomName = "3-101"
            customerType = "OWNER"
        })
    }

    @Test
    fun savedUserReadsBackWithItsHouses() {
        UserInfoManager.getInstance().saveUserVo(user())
        val read = UserInfoManager.getInstance().readUserVo()!!
        assertEquals(7, read.id)
        assertEquals("Li", read.nickName)
        assertEquals("13800000000", read.userPhone)
        // Only the first house's roomName is checked, so this proves the list came back non-null
        // with its element in place.
        assertEquals("3-101", read.housePropertyList!![0].roomName)
    }

    @Test
    fun removedUserReadsAsNone() {
        // Saving first means the null read after removeUserVo shows that the record was removed,
        // not that the store was empty to begin with.
        UserInfoManager.getInstance().saveUserVo(user())
        UserInfoManager.getInstance().removeUserVo()
        assertNull(UserInfoManager.getInstance().readUserVo())
    }
}
