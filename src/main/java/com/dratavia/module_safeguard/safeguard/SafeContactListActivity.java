/*
 * Shows the user's emergency contacts and lets them add or delete one. initData wires
 * ContactAdapter to mDatas and loads it through getContact; a long press opens a confirm dialog
 * whose ensure action calls deleteContact. A delete here and a save in SafeContactAddActivity both
 * post the same event. onEvent answers it by clearing mDatas and fetching again, so the rows are
 * rebuilt from the server's reply after each change.
 */
package com.dratavia.module_safeguard.safeguard;

import android.support.v7.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dratavia.basiclib.toast.ToastManager;
import com.dratavia.commonlib.recyclerview.BaseAdapter;
import com.dratavia.commonservice.network.GTNetworkManager;
import com.dratavia.module_common_business.CommSubscriber;
import com.dratavia.module_common_business.utils.NotNullUtils;
import com.dratavia.module_safeguard.R;
import com.dratavia.module_safeguard.api.SafeGuardApiService;
import com.dratavia.module_safeguard.data.SafeGuardContactEntity;
import com.dratavia.platform.eventbus.RxBusHelper;
import com.dratavia.platform.eventbus.entities.BaseEvent;
import com.dratavia.platform.network.RequestParamsBuilder;
import com.dratavia.platform.network.entities.BaseResponse;
import com.dratavia.platform.router.NavRouter;
import com.dratavia.uikit.dialog.MultiChoiceDialog;
import com.sollenia.base.activity.BaseDrataviaActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 紧急联系人列表
 */
@Route(path = "/safeguard/contact/list")
public class SafeContactListActivity extends BaseDrataviaActivity {
    RecyclerView rlContact;
    ContactAdapter mAdapter;

    /**
     * Passed to the adapter in initData; every change to it here is followed by a notify call so
     * the rows match.
     */
    List<SafeGuardContactEntity> mDatas = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.safeguard_activity_contact_list;
    }

    @Override
    public void initView() {
        setTitleText("紧急联系人");
        // Opens the add screen without extras, so its id stays 0 and it runs in add mode.
        $(R.id.ll_add).setOnClickListener(v -> {//添加联系人
            NavRouter.getInstance().toUri(SafeContactListActivity.this, "/safeguard/contact/add");
        });
        rlContact = $(R.id.rl_contact);
    }

    @Override
    public void initData() {
        // The adapter is created before getContact starts, so the response callback always has an
        // adapter to notify.
        mAdapter = new ContactAdapter(this,mDatas,R.layout.safeguard_item_contact);
        rlContact.setAdapter(mAdapter);
        getContact();
        mAdapter.setOnCommonItemClickListener(new BaseAdapter.OnCommonItemClickListener() {
            @Override
            public void onItemClick(int viewId, int position) {

            }

            @Override
            public void onLongClick(int viewId, int position) {
                new MultiChoiceDialog.Builder(SafeContactListActivity.this)
                        .setTitle("您确定要删除该紧急联系人么")
                        .setLayoutId(com.dratavia.module_common_business.R.layout.common_multi_dialog)
                        .setOnCancelListener("取消", () -> {
                        }).setOnEnsureListener("确定", () -> {
                            // The position from the long press indexes mDatas when the user
                            // confirms, and that entry's id is what gets deleted.
                            deleteContact(mDatas.get(position).getId(),position);
                }).show();
            }
        });


    }

    private void deleteContact(int id, int position) {
        // Sends contactId through build(), while the other requests in this module use
        // buildRequestBody().
        startRequest(GTNetworkManager.getInstance().create(SafeGuardApiService.class)
                        .deleteContact(new RequestParamsBuilder().putInt("contactId",id).build()),
                new CommSubscriber<BaseResponse<List<SafeGuardContactEntity>>>(this) {
                    @Override
                    protected void onResponse(BaseResponse<List<SafeGuardContactEntity>> data) {
                        ToastManager.getInstance(SafeContactListActivity.this).showToast("删除成功", 1);
                        // The local list shrinks first so notifyItemRemoved matches the adapter's
                        // data. The row is looked up by id, since the list may have changed while
                        // the request was in flight.
                        for (int i = 0; i < mDatas.size(); i++) {
                            if (mDatas.get(i).getId() == id) {
                                mDatas.remove(i);
                                mAdapter.notifyItemRemoved(i);
                                break;
                            }
                        }
                        // This post also reaches onEvent here, so the local removal is followed by
                        // a full clear and refetch.
                        RxBusHelper.post(BaseEvent.withType("safeguawrdadd_contact_success"));
                    }
                });
    }

    /**
     * Appends rather than replacing, so callers must clear mDatas first, as onEvent does, or
     * entries repeat.
     */
    private void getContact() {
        startRequest(GTNetworkManager.getInstance().create(SafeGuardApiService.class)
                        .getContactList(new RequestParamsBuilder().buildRequestBody()),
                new CommSubscriber<BaseResponse<List<SafeGuardContactEntity>>>(this) {
                    @Override
                    protected void onResponse(BaseResponse<List<SafeGuardContactEntity>> data) {
                        // On a null or empty result nothing is added, so a list cleared by onEvent
                        // stays empty.
                        if (NotNullUtils.isListNotNull(data.getData())) {
                            mDatas.addAll(data.getData());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onEvent(BaseEvent event) {
        super.onEvent(event);
        // The type string must match the one posted by deleteContact and SafeContactAddActivity
        // exactly, or no refresh happens.
        if ("safeguawrdadd_contact_success".equals(event.getType())) {
            // Cleared before the refetch because getContact appends; without it entries would
            // repeat. The adapter is notified of the clear right away.
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            getContact();
        }

    }
}
