/*
 * Hosts FaceListFragment in the shared applet holder layout, forwarding the webInfo extra to it,
 * and turns a finished UCrop result into an RxBus event so listeners receive the cropped file
 * path.
 */
package com.dratavia.module_safeguard.facepass

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Route
import com.dratavia.module_common_business.NativeMiniAppHolderActivity
import com.dratavia.module_safeguard.R
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.yalantis.ucrop.UCrop

@Route(path = "/safeguard/PassThrough/list")
class FaceHolderActivity : NativeMiniAppHolderActivity() {
  override fun getLayoutId(): Int {
    return R.layout.common_activity_applet_holder
  }

  override fun initView() {
    setHolderTitle("一脸通")
  }

  override fun initData() {
    val bundle = Bundle()
    // When intentDelegate is null, webInfo is stored as null in the bundle.
    bundle.putString("webInfo", intentDelegate?.getStringExtra("webInfo"))

    navigation(FaceListFragment(), bundle, false)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == UCrop.REQUEST_CROP) {
      val resultUri: Uri? =
        if (data != null) { UCrop.getOutput(data)} else { null }
      resultUri?.let {
        RxBusHelper.post(
          BaseEvent.withType("safeguawrdface_crop_face_success").apply {
            params = HashMap<String, Any>().apply {
              put("fliePath", it.toString().replaceFirst("file://", "").trim())
            }
          })
      }
    }
  }
}
