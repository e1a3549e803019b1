/*
 * Exercises uikit widgets and dialogs inside a Robolectric activity given the app's AppTheme,
 * finding their views by resource id. PersonalCenterItemView must hide every part whose attribute
 * is missing or false. The confirm and info dialogs must fill their text views and wire their
 * buttons. A BaseSubscriber built with an activity must show the shared loading dialog from
 * subscription until completion.
 */
package com.dratavia.uikit;

import android.app.Activity;
import android.app.Dialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dratavia.platform.network.BaseSubscriber;
import com.dratavia.uikit.dialog.InfoDialog;
import com.dratavia.uikit.dialog.MultiChoiceDialog;
import com.dratavia.uikit.widget.PersonalCenterItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.processors.PublishProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UikitTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.dratavia.ideallife.R.style.AppTheme);
    }

    @Test
    public void personalCenterItemInflatesItsLayoutAndShowsOnlyWhatIsSet() {
        // Only left_txt and line=false are given: the right text and the image stay GONE because
        // nothing sets them, and line=false hides the divider.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.left_txt, "我的车辆").addAttribute(R.attr.line, "false").build();
        PersonalCenterItemView item = new PersonalCenterItemView(activity, attrs);

        TextView left = item.findViewById(R.id.person_item_left_txt);
        TextView right = item.findViewById(R.id.person_item_right_txt);
        assertEquals("我的车辆", left.getText().toString());
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.person_item_image).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.person_item_line).getVisibility());

        // A right text set later makes that view VISIBLE.
        item.setRightStr("2");
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("2", right.getText().toString());
    }

    @Test
    public void confirmDialogRunsTheEnsureListenerAfterClosing() {
        boolean[] ensured = {false};
        // The ensure label is left empty; clicking ensure must both dismiss the dialog and run the
        // callback.
        new MultiChoiceDialog.Builder(activity).setTitle("删除").setContent("确定删除该车辆?")
                .setOnEnsureListener("", () -> ensured[0] = true).show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除该车辆?", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        dialog.findViewById(R.id.btn_ensure).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(ensured[0]);
    }

    @Test
    public void infoDialogShowsTitleAndContentWithOneButton() {
        // build() alone puts this dialog on screen, with no show call, and its cancel button is
        // GONE so one button remains.
        new InfoDialog.Builder(activity).setContent("最多可添加3辆车").setTitle("说明").build();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("说明", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("最多可添加3辆车", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void loadingDialogStaysUpWhileARequestRuns() {
        PublishProcessor<String> request = PublishProcessor.create();
        // An empty subclass is enough: subscribing opens the loading dialog and completing the
        // stream closes it.
        request.subscribe(new BaseSubscriber<String>(activity) {
        });

        // The dialog is read from the DialogUtils singleton, the same instance the subscriber
        // showed.
        Dialog loading = DialogUtils.getInstants().getLoadingDialog();
        assertTrue(loading.isShowing());
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals("正在加载中", ((TextView) loading.findViewById(R.id.txt_loading_msg)).getText().toString());

        request.onNext("done");
        request.onComplete();
        assertFalse(loading.isShowing());
    }
}
