/*
 * Inflates every layout named in the list from this module's R.layout, under an activity's theme,
 * to check that each one builds. Each name is resolved by reflection, so a name missing from
 * R.layout fails the same way as a layout that throws. The loop stops at the first failure and
 * reports the layout's name with the cause.
 */
package com.dratavia.module_common_business

import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.widget.FrameLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the resources and the activity the inflater needs.
 */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {

    /** The layouts of this module (area C). */
    private val layouts = """
        auth_dialog_style1 common_acivity_family_verify common_acivity_owner_verify
        common_activity_applet_holder common_activity_car_pass_add common_activity_car_pass_home
        common_activity_choose_area common_activity_choose_block common_activity_feed_history
        common_activity_feedback common_activity_grows_points_detail common_activity_house_detail
        common_activity_invite_step1 common_activity_invite_step2 common_activity_invite_step3
        common_activity_invite_step4 common_activity_multi_pay common_activity_my_house
        common_activity_new_edit_avatar common_activity_owner_result common_activity_refresh_list
        common_activity_rent_invalid common_activity_rewards_growth common_activity_rewards_homepage
        common_activity_rewards_point common_activity_rewards_taskcenter common_binder_main_home_new2021_001
        common_binder_main_home_new2021_002 common_binder_main_home_new2021_003
        common_binder_main_home_new2021_004 common_binder_main_home_new2021_005
        common_binder_main_home_new2021_006 common_binder_main_home_new2021_007
        common_binder_main_home_new2021_008 common_binder_main_home_new2021_009
        common_binder_main_home_new2021_010 common_binder_main_home_no_title_list
        common_binder_main_home_onebig_pic common_binder_main_home_plain_text common_binder_main_home_wlf011
        common_binder_main_home_wlf012 common_binder_rewards_group_points common_binder_rewards_group_task
        common_binder_rewards_home_header common_check_recycler_item common_custom_toast
        common_dialog_rewards_splash common_fragment_list_content common_fragment_refresh_list
        common_item_applet common_item_car_plate common_item_choose_block common_item_choose_room
        common_item_new2021_002 common_item_new2021_004 common_item_new2021_005 common_item_new2021_007
        common_item_new2021_009 common_item_nine_small_pic_cell common_item_pay_channel
        common_item_plain_text_cell common_item_process_unreach common_item_reply
        common_item_rewards_group_task common_item_rewards_my_points common_item_rewards_points
        common_item_room_member common_item_room_operation common_item_single_benefit
        common_item_single_dynamic common_item_single_task common_item_six_small_pic_cell
        common_item_upload_housepic common_item_wlf_0010_cell common_item_wlf_002_cell
        common_item_wlf_004_cell common_item_wlf_005_cell common_item_wlf_006_cell common_item_wlf_009_cell
        common_layout_level_card common_multi_choose_dialog common_multi_choose_dialog_style_1
        common_multi_content_dialog common_multi_dialog dialog_photo_action_sheet dialog_privacy_accept
        dialog_title_content item_feedback main_item_scroll_notice main_item_vertical_announce
        suggest_layout
    """.trim().split(Regex("\\s+"))

    @Test
    fun everyLayoutOfTheModuleInflates() {
        // An AppCompatActivity is used, so the inflater's context carries that activity's theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val inflater = LayoutInflater.from(activity)
        for (name in layouts) {
            try {
                // The FrameLayout parent gives each root view its layout params, and false keeps
                // the view from being attached to it.
                inflater.inflate(R.layout::class.java.getField(name).getInt(null), FrameLayout(activity), false)
            } catch (e: Exception) {
                // Any exception is caught, including a NoSuchFieldException for a name missing
                // from R.layout, and is reported with the layout's name.
                throw AssertionError("layout $name", e)
            }
        }
    }
}
