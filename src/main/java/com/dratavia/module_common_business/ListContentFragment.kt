/*
 * Shows one page of a CustomViewPager as a list of cells that are passed in as a JSON string.
 * newInstance puts the JSON into the fragment's arguments, but stores the pager and page index as
 * plain fields. initData parses the JSON into mDatas, binds ContentAdapter, registers this page's
 * root view with the pager under its index, and for page 0 schedules a delayed resetHeight(0).
 * onUserVisible repeats that registration and the page-0 height reset each time the page becomes
 * visible. Tapping a row converts its cell to a CellWidgetEntity through a JSON round trip and
 * opens its link.
 */
package com.dratavia.module_common_business

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View

import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.view.CustomViewPager
import kotlinx.android.synthetic.main.common_item_new2021_007.view.*

class ListContentFragment : BaseDrataviaFragment() {
    // Null when the fragment was not built through newInstance; every use goes through a safe
    // call, so the pager calls are then skipped.
    var mViewPager: CustomViewPager? = null
    // Position of this page in the pager. Only index 0 schedules resetHeight(0).
    var index: Int = 0

    companion object {
        fun newInstance(list: String, vp: CustomViewPager, index: Int) =
                ListContentFragment().apply {
                    arguments = Bundle().apply {
                        putString("list", list)
                    }
                    // The pager and index are set as fields on the instance, while only the JSON
                    // string goes into the Bundle.
                    mViewPager = vp
                    this.index = index
                }
    }

    var mDatas: ArrayList<MainHomepageEntity.WidgetTotalEntity.InnerCellEntity> = arrayListOf()
    override fun getLayoutId(): Int = R.layout.common_fragment_list_content    //layout xml

    override fun onFirstView() {

    }

    override fun onUserVisible(isVisible: Boolean) {
        super.onUserVisible(isVisible)
        if (isVisible) {
            // Registers the current root view under this index again, so the pager's entry for
            // this position points at the live view.
            mViewPager?.setObjectForPosition(mainView, index)
            // view!! is dereferenced inside this branch, so a detached fragment is skipped here.
            if (index == 0 && !isDetached) {
                view!!.findViewById<RecyclerView>(R.id.common_refresh_list).postDelayed(
                        {
                            // Runs 100 ms later on the list view's message queue, not at once.
                            mViewPager?.resetHeight(0)
                        }, 100)
            }
        }
    }

    override fun initView(view: View?)  {

    }

    override fun initData() {
        val list = arguments?.getString("list")
        // mDatas is cleared before the parsed cells are added, so running initData again replaces
        // the rows instead of duplicating them.
        val listObject = GsonUtils.fromJsonArray(list, MainHomepageEntity.WidgetTotalEntity.InnerCellEntity::class.java)
        mDatas.clear()
        mDatas.addAll(listObject)
        val adapter = ContentAdapter(mActivityCtx, mDatas, R.layout.common_item_new2021_007)
        view!!.findViewById<RecyclerView>(R.id.common_refresh_list).adapter = adapter
        adapter.notifyDataSetChanged()
        // Same registration as in onUserVisible, so the pager has this view even if the visibility
        // callback ran before the data was bound.
        mViewPager?.setObjectForPosition(mainView, index)
        if (index == 0) {
            view!!.findViewById<RecyclerView>(R.id.common_refresh_list).postDelayed(
                    {
                        mViewPager?.resetHeight(0)
                    }, 100)
        }
    }

    class ContentAdapter(context: Context, list: MutableList<MainHomepageEntity.WidgetTotalEntity.InnerCellEntity>, layout: Int) : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.InnerCellEntity>(context, list, layout) {


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            holder.itemView.txt_main_title.text = data.title
            holder.itemView.txt_time.text = data.publishTime
            val jsonData = GsonUtils.toJson(data)
            // Serialises the InnerCellEntity and parses it as a CellWidgetEntity, the type goLink
            // receives. This is done at bind time, so each click reuses the converted object.
            val finalData = GsonUtils.fromJson2(jsonData, MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity::class.java)
            holder.itemView.setOnClickListener {
                CommonBusinessUtils.goLink(mContext, finalData)
                // Logs a click event with the parameter name set to this widget's code.
                CommonBusinessUtils.umengClickParamEvent(mContext, "function_click", "name", "NEW2021-007")
            }
        }
    }
}
