/*
 * Asks for the recommendation tabs of town 1001 with blockType EXIST and checks the list
 * UserInfoApiService parses from the answer. The backend is started once for the class, before any
 * test runs. Each tab is turned into name/type/releaseStatus, so a single list comparison checks
 * the order and all three fields together.
 */
package com.dratavia.module_common_business.api;

import static org.junit.Assert.assertEquals;

import com.dratavia.commonservice.network.GTNetworkManager;
import com.dratavia.module_common_business.data.homepage.TabTotalEntity;
import com.dratavia.platform.network.RequestParamsBuilder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** A start request of the app, through the network manager the Application points at the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoApiServiceTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // BeforeClass runs once before the class's tests, so the backend is already up when the
        // request is made.
        Backend.start();
    }

    @Test
    public void theTownsTabsComeParsedFromTheBackend() {
        // The parameters go through buildRequestBody rather than build; the result is the argument
        // getRecommendationTab takes. blockingFirst waits for the answer.
        List<TabTotalEntity.SingleTabEntity> tabs = GTNetworkManager.getInstance().create(UserInfoApiService.class)
                .getRecommendationTab(new RequestParamsBuilder().putString("blockType", "EXIST").putString("townId", "1001").buildRequestBody())
                .blockingFirst().getData();
        List<String> seen = new ArrayList<>();
        // For example, a tab of type SQUARE with releaseStatus 0 becomes its name followed by
        // "/SQUARE/0".
        for (TabTotalEntity.SingleTabEntity tab : tabs) seen.add(tab.getTabName() + "/" + tab.getTabType() + "/" + tab.getReleaseStatus());
        assertEquals(Arrays.asList("圈子/SQUARE/1", "集市/MARKET/1", "活动/SQUARE/0", "福利/MY/1"), seen);
    }
}
