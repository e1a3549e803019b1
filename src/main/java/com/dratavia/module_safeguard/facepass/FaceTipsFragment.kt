/*
 * Shows a face-capture tip screen in one of two states chosen by the boolean "isError" argument.
 * initData toggles the waiting image against the error block and sets the button label to match.
 * initView wires the button so that it posts a "commonchoosePhoto" event on RxBusHelper and then
 * pops this fragment. Both methods reach views through requireView(), so they can only run once
 * the fragment's view exists.
 */
package com.dratavia.module_safeguard.facepass

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_safeguard.R
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent

class FaceTipsFragment : BaseDrataviaFragment() {
    override fun onFirstView() {
    }

    override fun initData() {
        // A missing bundle and a missing key both fall back to false, so the default is the
        // non-error state showing the waiting image and the "开始记录" label.
        val s = arguments?.getBoolean("isError",false)?:false
        if (s){
            requireView().findViewById<ImageView>(R.id.img_wait).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_photo).text = "重新记录"
        }else{
            requireView().findViewById<ImageView>(R.id.img_wait).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_error).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.btn_photo).text = "开始记录"
        }
    }

    override fun initView(view: View?) {
        requireView().findViewById<TextView>(R.id.btn_photo).setOnClickListener {
            Bundle().apply {
                putBoolean("openPhoto",true)
            }
            // The event carries only its type string and no payload, so listeners cannot tell
            // which state the tip screen was in when the button was tapped.
            RxBusHelper.post(BaseEvent.withType("commonchoosePhoto"))
            popFragment(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.safeguard_fragment_face_tips
    }
}
