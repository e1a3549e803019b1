/*
 * Screen for adding or editing an emergency contact. initData reads the extras set by
 * ContactAdapter; a nonzero id switches the title and button to edit wording and the fields are
 * prefilled. On submit, name and phone must both be non-empty; they are then sent to the
 * addContact endpoint, along with the id when it is nonzero. On success the screen closes and
 * posts the event that makes SafeContactListActivity reload its list.
 */
package com.dratavia.module_safeguard.safeguard;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dratavia.basiclib.toast.ToastManager;
import com.dratavia.commonservice.network.GTNetworkManager;
import com.dratavia.module_common_business.CommSubscriber;
import com.dratavia.module_common_business.utils.NotNullUtils;
import com.dratavia.module_safeguard.R;
import com.dratavia.module_safeguard.api.SafeGuardApiService;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.platform.network.RequestParamsBuilder;
import com.dratavia.platform.network.entities.BaseResponse;
import com.sollenia.base.activity.BaseDrataviaActivity;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/safeguard/contact/add")
public class SafeContactAddActivity extends BaseDrataviaActivity {

    EditText editMobile;
    EditText editName;
    Button btnAdd;
    boolean modify = false;
    /**
     * 0 means a new contact: it is the default when the extra is absent, as when the list's add
     * button opens this screen without extras.
     */
    private int id;

    @Override
    public int getLayoutId() {
        return R.layout.safeguard_activity_contact_add;
    }

    @Override
    public void initView() {
        setTitleText("添加紧急联系人");
        editMobile = $(R.id.edit_mobile);
        editName = $(R.id.edit_name);
        btnAdd = $(R.id.btn_add);
        // The activity itself is the click listener, and onClick dispatches on the view id.
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void initData() {
        modify = getIntentDelegate().getBooleanExtra("modify",false);
        String modifyName = getIntentDelegate().getStringExtra("contactName");
        String modifyMobile = getIntentDelegate().getStringExtra("contactPhone");
        id = getIntentDelegate().getIntExtra("id",0);
        // The mode is chosen by id alone: an intent opened from a list row carries the contact's
        // id, while the add entry point carries none and falls back to 0.
        if (id != 0) {
            setTitleText("管理紧急联系人");
            btnAdd.setText("确认修改");
        } else {
            setTitleText("添加紧急联系人");
            btnAdd.setText("确认添加");
        }
        NotNullUtils.setText(editMobile, modifyMobile);
        NotNullUtils.setText(editName, modifyName);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (R.id.btn_add == v.getId()) {
            addContact();
        }
    }

    private void addContact() {
        String nameStr = editName.getText().toString();
        String mobileStr = editMobile.getText().toString();
        // The checks run in order, so with both fields empty only the name message shows. Text is
        // not trimmed, so whitespace alone passes.
        if (TextUtils.isEmpty(nameStr)) {
            ToastManager.getInstance(this).showToast("姓名不得为空", 3);
            return;
        }
        if (TextUtils.isEmpty(mobileStr)) {
            ToastManager.getInstance(this).showToast("手机号不得为空", 3);
            return;
        }
        // The capacity matches the most keys put: name, phone and, when editing, id.
        Map<String, Object> requestParams = new HashMap<>(3);
        requestParams.put("contactName", nameStr);
        requestParams.put("contactPhone", mobileStr);
        // Only an edit sends an id; a new contact's request carries just two keys.
        if (id != 0) {
            requestParams.put("id", id);
        }
        startRequest(GTNetworkManager.getInstance().create(SafeGuardApiService.class)
                        .addContact(new RequestParamsBuilder().putMap(requestParams).buildRequestBody()),
                new CommSubscriber<BaseResponse>(this) {
                    @Override
                    protected void onResponse(BaseResponse data) {
                        ToastManager.getInstance(SafeContactAddActivity.this).showToast("添加成功", 1);
                        // finish() only schedules the close, so the event below is still posted,
                        // and the list screen clears and refetches.
                        finish();
                        RxBusHelper.post(BaseEvent.withType("safeguawrdadd_contact_success"));
                    }
                });
    }
}
