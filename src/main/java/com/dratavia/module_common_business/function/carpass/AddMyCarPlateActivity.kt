/*
 * Drives an eight-cell plate-number input screen, with a custom on-screen keyboard, that either
 * adds a new plate or modifies an existing one through UserInfoApiService. initView prefills the
 * first two cells, binds every cell to one ComonKeyboard, and chains TextWatchers so that filling
 * one cell moves the keyboard and highlight to the next. Tapping a cell rebinds the keyboard to
 * that cell, and txSetBackground clears every highlight before the tapped cell is marked. addCar
 * joins the cells into one string and picks add or modify from the "id" extra. After an add, the
 * result goes either to a CallbackManager callback or to an RxBus event, depending on callBackId.
 */
package com.dratavia.module_common_business.function.carpass

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.data.car.CarTotalEntity
import com.dratavia.module_common_business.view.ComonKeyboard
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity
import com.sollenia.base.manager.CallbackManager

/**
 * Listens for clicks on all eight plate cells, the confirm button and the plate row, and routes
 * every one of them through onClick.
 */
class AddMyCarPlateActivity : BaseDrataviaActivity(), View.OnClickListener {
    /**
     * Read from the "id" extra in initData; a null or empty value makes addCar create a plate, and
     * any other value makes it modify the plate with this id.
     */
    private var id: String? = null
    /**
     * Eighth, optional plate cell; it is the end of the watcher chain, and its idle background
     * depends on whether it holds text.
     */
    private lateinit var tv_addcar_isnewsource: TextView
    /**
     * Stays -1 when no callback id was passed; any other value means a CallbackManager callback
     * must later be resolved with success or cancel.
     */
    var callBackId = -1

    override fun getLayoutId(): Int {
        return R.layout.common_activity_car_pass_add
    }

    /**
     * Watchers must be attached after the prefill below, otherwise setting "浙" and "A" would fire
     * them and move the keyboard straight to tx_num2.
     */
    override fun initView() {
        setTitleText("我的车辆")
        tv_addcar_isnewsource = findViewById(R.id.tv_addcar_isnewsource)
        tv_addcar_isnewsource.setOnClickListener(this)
        // The first two cells start filled, so a user who only types the remaining cells still
        // produces a full-length plate.
        findViewById<TextView>(R.id.tx_num0).text = "浙"
        findViewById<TextView>(R.id.tx_num1).text = "A"
        // Registers all eight cells with the keyboard in display order, with the optional cell
        // last.
        findViewById<ComonKeyboard>(R.id.addcar_keyboard)
            .initAllKeyboard(
                findViewById<TextView>(R.id.tx_num0), findViewById<TextView>(R.id.tx_num1),
                findViewById<TextView>(R.id.tx_num2), findViewById<TextView>(R.id.tx_num3),
                findViewById<TextView>(R.id.tx_num4), findViewById<TextView>(R.id.tx_num5),
                findViewById<TextView>(R.id.tx_num6),
                tv_addcar_isnewsource
            )
        // Starts input on the first cell with index 1; across this file each cell always gets the
        // same index, rising from 1 for tx_num0 to 8 for tv_addcar_isnewsource.
        findViewById<ComonKeyboard>(R.id.addcar_keyboard).initTempKeyboard(
            findViewById<TextView>(
                R.id.tx_num0
            ), 1
        )
        findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideAbc()
        findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
        // Each watcher hands the keyboard to the next cell: typing into tx_num0 moves input to
        // tx_num1 with index 2, then tx_num1 moves it to tx_num2 with index 3, and so on.
        findViewById<TextView>(R.id.tx_num0).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The check reads the view's text rather than s, and it only passes at exactly one
                // character, so clearing a cell back to empty never advances the focus.
                if (findViewById<TextView>(R.id.tx_num0).text.toString().length == 1) {
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard).initTempKeyboard(
                        findViewById<TextView>(
                            R.id.tx_num1
                        ), 2
                    )
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                    // The cell just filled loses the blue highlight and the next cell gains it, so
                    // only one cell looks active at a time.
                    findViewById<TextView>(R.id.tx_num0).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    findViewById<TextView>(R.id.tx_num1).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        // Same step one cell further on: once tx_num1 holds one character, the keyboard moves to
        // tx_num2 with index 3.
        findViewById<TextView>(R.id.tx_num1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (findViewById<TextView>(R.id.tx_num1).text.toString().length == 1) {
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                        .initTempKeyboard(findViewById<TextView>(R.id.tx_num2), 3)
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                    findViewById<TextView>(R.id.tx_num1).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    findViewById<TextView>(R.id.tx_num2).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        // Moves the keyboard from tx_num2 to tx_num3 with index 4.
        findViewById<TextView>(R.id.tx_num2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (findViewById<TextView>(R.id.tx_num2).text.toString().length == 1) {
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                        .initTempKeyboard(findViewById<TextView>(R.id.tx_num3), 4)
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                    findViewById<TextView>(R.id.tx_num2).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    findViewById<TextView>(R.id.tx_num3).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        // Moves the keyboard from tx_num3 to tx_num4 with index 5.
        findViewById<TextView>(R.id.tx_num3).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (findViewById<TextView>(R.id.tx_num3).text.toString().length == 1) {
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                        .initTempKeyboard(findViewById<TextView>(R.id.tx_num4), 5)
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                    findViewById<TextView>(R.id.tx_num3).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    findViewById<TextView>(R.id.tx_num4).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        // Moves the keyboard from tx_num4 to tx_num5 with index 6.
        findViewById<TextView>(R.id.tx_num4).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (findViewById<TextView>(R.id.tx_num4).text.toString().length == 1) {
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                        .initTempKeyboard(findViewById<TextView>(R.id.tx_num5), 6)
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                    findViewById<TextView>(R.id.tx_num4).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    findViewById<TextView>(R.id.tx_num5).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)

                }
            }

        })
        // Moves the keyboard from tx_num5 to tx_num6 with index 7.
        findViewById<TextView>(R.id.tx_num5).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (findViewById<TextView>(R.id.tx_num5).text.toString().length == 1) {
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                        .initTempKeyboard(findViewById<TextView>(R.id.tx_num6), 7)
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                    findViewById<TextView>(R.id.tx_num5).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    findViewById<TextView>(R.id.tx_num6).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)

                }
            }

        })
        // Last link of the chain; tv_addcar_isnewsource has no watcher of its own, so filling it
        // leaves the keyboard on that cell.
        findViewById<TextView>(R.id.tx_num6).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (findViewById<TextView>(R.id.tx_num6).text.toString().length == 1) {
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                        .initTempKeyboard(tv_addcar_isnewsource, 8)
                    findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                    findViewById<TextView>(R.id.tx_num6).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    tv_addcar_isnewsource.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)

                }
            }

        })

        // Click listeners are attached only after the keyboard and watchers are set up;
        // tv_addcar_isnewsource already got its listener above.
        initOnClickListener()
    }

    /**
     * If intentDelegate is null, id stays null (add mode) and callBackId falls back to -1 (no
     * callback).
     */
    override fun initData() {
        id = intentDelegate?.getStringExtra("id")
        callBackId = intentDelegate?.getIntExtra("callBackId", -1) ?: -1
    }

    /**
     * Registers seven of the cells plus the confirm button and the plate row; the eighth cell was
     * registered in initView.
     */
    fun initOnClickListener() {
        findViewById<TextView>(R.id.tx_num0).setOnClickListener(this)
        findViewById<TextView>(R.id.tx_num1).setOnClickListener(this)
        findViewById<TextView>(R.id.tx_num2).setOnClickListener(this)
        findViewById<TextView>(R.id.tx_num3).setOnClickListener(this)
        findViewById<TextView>(R.id.tx_num4).setOnClickListener(this)
        findViewById<TextView>(R.id.tx_num5).setOnClickListener(this)
        findViewById<TextView>(R.id.tx_num6).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_addcar_ensure).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.lin_addcar_carnumber).setOnClickListener(this)
    }

    @SuppressLint("WrongConstant")
    override fun onClick(v: View) {
        when (v.id) {
            // Tapping the plate row outside a cell hides the keyboard without changing any cell
            // text.
            R.id.lin_addcar_carnumber -> findViewById<ComonKeyboard>(R.id.addcar_keyboard).visibility =
                ComonKeyboard.GONE
            // Rebinds the keyboard to the optional eighth cell with index 8 and hides the province
            // keys, as for every cell except the first.
            R.id.tv_addcar_isnewsource -> {
                findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                    .initTempKeyboard(tv_addcar_isnewsource, 8)
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).visibility = ComonKeyboard.VISIBLE
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                txSetBackground()
                tv_addcar_isnewsource.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            // The first cell is the only one that hides the letter keys instead of the province
            // keys.
            R.id.tx_num0 -> {
                findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                    .initTempKeyboard(findViewById<TextView>(R.id.tx_num0), 1)
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).visibility = ComonKeyboard.VISIBLE
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideAbc()
                txSetBackground()
                findViewById<TextView>(R.id.tx_num0).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num1 -> {
                findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                    .initTempKeyboard(findViewById<TextView>(R.id.tx_num1), 2)
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).visibility = ComonKeyboard.VISIBLE
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                txSetBackground()
                findViewById<TextView>(R.id.tx_num1).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num2 -> {
                findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                    .initTempKeyboard(findViewById<TextView>(R.id.tx_num2), 3)
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).visibility = ComonKeyboard.VISIBLE
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                txSetBackground()
                findViewById<TextView>(R.id.tx_num2).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num3 -> {
                findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                    .initTempKeyboard(findViewById<TextView>(R.id.tx_num3), 4)
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).visibility = ComonKeyboard.VISIBLE
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                txSetBackground()
                findViewById<TextView>(R.id.tx_num3).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num4 -> {
                findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                    .initTempKeyboard(findViewById<TextView>(R.id.tx_num4), 5)
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).visibility = ComonKeyboard.VISIBLE
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                txSetBackground()
                findViewById<TextView>(R.id.tx_num4).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num5 -> {
                findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                    .initTempKeyboard(findViewById<TextView>(R.id.tx_num5), 6)
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).visibility = ComonKeyboard.VISIBLE
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                txSetBackground()
                findViewById<TextView>(R.id.tx_num5).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num6 -> {
                findViewById<ComonKeyboard>(R.id.addcar_keyboard)
                    .initTempKeyboard(findViewById<TextView>(R.id.tx_num6), 7)
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).visibility = ComonKeyboard.VISIBLE
                findViewById<ComonKeyboard>(R.id.addcar_keyboard).hideProvince()
                txSetBackground()
                findViewById<TextView>(R.id.tx_num6).setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.common_top_left -> onBackPressed()

            R.id.tv_addcar_ensure -> addCar()
        }
    }

    /**
     * Builds the plate by joining all eight cells in display order. For example, "浙" + "A" +
     * "12345" with an empty eighth cell gives a 7-character string; a filled eighth cell makes it
     * 8.
     */
    private fun addCar() {
        val carId = (findViewById<TextView>(R.id.tx_num0).text.toString()
                + findViewById<TextView>(R.id.tx_num1).text.toString()
                + findViewById<TextView>(R.id.tx_num2).text.toString()
                + findViewById<TextView>(R.id.tx_num3).text.toString()
                + findViewById<TextView>(R.id.tx_num4).text.toString()
                + findViewById<TextView>(R.id.tx_num5).text.toString()
                + findViewById<TextView>(R.id.tx_num6).text.toString()
                + tv_addcar_isnewsource.text.toString())
        // Empty cells only shorten the joined string. With just the two prefilled cells and three
        // typed characters the length is 5, so a toast is shown and nothing is sent.
        if (carId.length < 6) {
            ToastManager.getInstance(this).showToast("请输入正确的车牌", 3)
            return
        }
        // The presence of id chooses between creating a plate (addCarPlate) and updating one
        // (modifyCarPlate); both send plateNumber.
        if (id.isNullOrEmpty()) {
            val observable = GTNetworkManager.getInstance()
                .create(UserInfoApiService::class.java)
                .addCarPlate(
                    RequestParamsBuilder()
                        .putString("plateNumber", carId)
                        .buildRequestBody()
                )
            // onResponse runs only on a successful response, so the toast, callback and finish
            // below all depend on the add succeeding.
            startRequest(observable, object : CommSubscriber<BaseResponse<Any>>(this) {
                override fun onResponse(response: BaseResponse<Any>) {
                    ToastManager.getInstance(this@AddMyCarPlateActivity)
                        .showToast("添加车牌成功！", 1)
                    // When opened with a callback, hand the refreshed plate list back to the caller
                    if (callBackId != -1) {
                        // Fetches the plate list again with p=1 and c=30, and passes it to the
                        // waiting caller as JSON produced by GsonUtils.toJson.
                        startRequest(
                            GTNetworkManager.getInstance()
                                .create(UserInfoApiService::class.java)
                                .getCarPlateList(
                                    RequestParamsBuilder()
                                        .putInt("p", 1)
                                        .putInt("c", 30)
                                        .build()
                                ),
                            object : CommSubscriber<BaseResponse<CarTotalEntity>>(this@AddMyCarPlateActivity, "") {
                                override fun onResponse(response: BaseResponse<CarTotalEntity>) {
                                    val list = response.data.list
                                    // If the returned list is null or empty, neither success nor
                                    // finish runs, and the screen stays open.
                                    if (!list.isNullOrEmpty()) {
                                        CallbackManager.success(callBackId, GsonUtils.toJson(list))
                                        finish()
                                    }
                                }
                            })
                    } else {
                        // Without a callback, an RxBus event of type "safeguawrdadd_car" is posted
                        // before the screen closes.
                        RxBusHelper.post(BaseEvent.withType("safeguawrdadd_car"))
                        finish()
                    }
                }
            })
        } else {
            // The modify request sends both id and plateNumber; this branch does not look at
            // callBackId.
            val observe = GTNetworkManager.getInstance()
                .create(UserInfoApiService::class.java)
                .modifyCarPlate(
                    RequestParamsBuilder()
                        .putString("id", id)
                        .putString("plateNumber", carId)
                        .buildRequestBody()
                )
            startRequest(observe, object : CommSubscriber<BaseResponse<Any>>(this) {
                override fun onResponse(response: BaseResponse<Any>) {
                    ToastManager.getInstance(this@AddMyCarPlateActivity)
                        .showToast("修改车牌成功！", 1)
                    // Posts the same event type as the add path, whatever the value of callBackId.
                    RxBusHelper.post(BaseEvent.withType("safeguawrdadd_car"))
                    finish()
                }
            })
        }
    }

    /**
     * Resolves any pending callback as cancelled when the base class calls this hook, so a caller
     * using callBackId still gets an answer when the user leaves without saving.
     */
    override fun doPageBack() {
        if (callBackId != -1) CallbackManager.cancel(callBackId)
    }

    /**
     * Resets every cell to the neutral border; callers then highlight a single cell, so only one
     * cell appears active.
     */
    private fun txSetBackground() {
        findViewById<TextView>(R.id.tx_num0).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        findViewById<TextView>(R.id.tx_num1).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        findViewById<TextView>(R.id.tx_num2).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        findViewById<TextView>(R.id.tx_num3).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        findViewById<TextView>(R.id.tx_num4).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        findViewById<TextView>(R.id.tx_num5).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        findViewById<TextView>(R.id.tx_num6).setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        // The eighth cell shows the plain border once it holds text and shows the
        // ic_addcar_newsource_new drawable while it is empty.
        if (!TextUtils.isEmpty(tv_addcar_isnewsource.text)) {
            tv_addcar_isnewsource.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        } else {
            tv_addcar_isnewsource.setBackgroundResource(R.drawable.ic_addcar_newsource_new)
        }
    }
}
