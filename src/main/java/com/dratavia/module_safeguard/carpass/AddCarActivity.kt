/*
 * Lets the user type a licence plate one character at a time into seven cells (tx_num0 to tx_num6)
 * plus an optional eighth cell (tv_addcar_isnewsource), pick a parking space, and submit both to
 * the server. Typing goes through a custom Keyboard view, which is pointed at one target cell at a
 * time by initTempKeyboard. Text watchers move that target forward as each cell gets its
 * character. Taps on cells move it back by hand. getMyCarParks fills parkList and may preselect
 * parkingSpaceId. The picker built in initRelation reads that same list and overwrites
 * parkingSpaceId on selection. addCar joins the cells, checks length and parking space, posts the
 * request, broadcasts an event and closes the screen.
 */
package com.dratavia.module_safeguard.carpass

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dratavia.basiclib.toast.ToastManager
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoManager
import com.dratavia.module_common_business.data.RuxinCarManageEntity
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.utils.NotNullUtils
import com.dratavia.module_safeguard.Keyboard
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.api.SafeGuardApiService
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.sollenia.base.activity.BaseDrataviaActivity

//添加车辆
@Route(path = "/safeguard/addCar")
class AddCarActivity : BaseDrataviaActivity(), View.OnClickListener {

    /**
     * Custom keyboard view; it types into whichever cell was last passed to initTempKeyboard, so
     * every focus change below goes through that call.
     */
    private var mkeyboard: Keyboard? = null
    /**
     * The seven plate cells in order; tx_num0 is the only cell whose keyboard hides the letter set
     * rather than the province set, so it takes the leading province character.
     */
    private var tx_num0: TextView? = null
    private var tx_num1: TextView? = null
    private var tx_num2: TextView? = null
    private var tx_num3: TextView? = null
    private var tx_num4: TextView? = null
    private var tx_num5: TextView? = null
    private var tx_num6: TextView? = null
    /**
     * Confirm button, held as a TextView; onClick only submits through it while the keyboard is
     * not visible.
     */
    private var img_ensure: TextView? = null
    private var Rel_Keyboard: RelativeLayout? = null
    private var lin_addcar_carnumber: LinearLayout? = null
    /**
     * Optional eighth plate cell; when empty, txSetBackground gives it the ic_addcar_newsource
     * placeholder drawable instead of a border.
     */
    private var tv_addcar_isnewsource: TextView? = null
    private var common_top_title: TextView? = null//标题
    private var common_top_left: ImageView? = null
    /**
     * Assigned only in initRelation; tapping rl_my_park before that would throw
     * UninitializedPropertyAccessException, which is why initData builds the picker before
     * attaching that click listener.
     */
    private lateinit var carParkPicker: OptionsPickerView<RuxinCarManageEntity.RuxinParkingEntity>
    var userVo: UserEntity? = null
    /**
     * Shared list: getMyCarParks clears and refills it, the picker was given this same object, and
     * onOptionsSelect indexes into it.
     */
    var parkList = ArrayList<RuxinCarManageEntity.RuxinParkingEntity>()
    /**
     * Empty means no space chosen yet, and addCar refuses to submit in that state; it is set
     * either by the first server result or by a picker selection.
     */
    private var parkingSpaceId: String = ""

    override fun initView() {
        common_top_title = findViewById(R.id.common_top_title)
        common_top_title!!.text = resources.getString(R.string.activity_addcar_title)
        common_top_left = findViewById(R.id.common_top_left)
        common_top_left!!.setOnClickListener(this)


        tv_addcar_isnewsource = findViewById(R.id.tv_addcar_isnewsource)
        tv_addcar_isnewsource!!.setOnClickListener(this)
        Rel_Keyboard = findViewById(R.id.rel_addcar_keyboard)
        mkeyboard = findViewById(R.id.addcar_keyboard)
        lin_addcar_carnumber = findViewById(R.id.lin_addcar_carnumber)
        img_ensure = findViewById(R.id.tv_addcar_ensure)
        img_ensure!!.setOnClickListener(this)

        tx_num0 = findViewById(R.id.tx_num0)
        tx_num1 = findViewById(R.id.tx_num1)
        tx_num2 = findViewById(R.id.tx_num2)
        tx_num3 = findViewById(R.id.tx_num3)
        tx_num4 = findViewById(R.id.tx_num4)
        tx_num5 = findViewById(R.id.tx_num5)
        tx_num6 = findViewById(R.id.tx_num6)
        // Prefilled before any TextWatcher is attached, so these two setText calls do not trigger
        // the auto-advance below and focus stays on tx_num0.
        tx_num0!!.setText("浙")
        tx_num1!!.setText("A")
        // Registers all eight cells with the keyboard; the following call then targets tx_num0
        // with position 1, the position numbers running 1 to 8 alongside the cells.
        mkeyboard!!.initAllKeyboard(
            tx_num0, tx_num1, tx_num2, tx_num3, tx_num4, tx_num5, tx_num6,
            tv_addcar_isnewsource
        )
        mkeyboard!!.initTempKeyboard(tx_num0, 1)
        mkeyboard!!.hideAbc()
        mkeyboard!!.hideProvince()

        // Each watcher follows one pattern: once its cell holds exactly one character, the
        // keyboard moves to the next cell with the next position number, the province keys are
        // hidden, the filled cell gets the normal border and the next cell the blue one. For
        // example, typing "B" into tx_num2 retargets tx_num3 with position 4. Clearing a cell
        // (length 0) leaves the target where it is.
        tx_num0!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (tx_num0!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(tx_num1, 2)
                    mkeyboard!!.hideProvince()
                    tx_num0!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    tx_num1!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        tx_num1!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (tx_num1!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(tx_num2, 3)
                    mkeyboard!!.hideProvince()
                    tx_num1!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    tx_num2!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        tx_num2!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (tx_num2!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(tx_num3, 4)
                    mkeyboard!!.hideProvince()
                    tx_num2!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    tx_num3!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        tx_num3!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (tx_num3!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(tx_num4, 5)
                    mkeyboard!!.hideProvince()
                    tx_num3!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    tx_num4!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        tx_num4!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (tx_num4!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(tx_num5, 6)
                    mkeyboard!!.hideProvince()
                    tx_num4!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    tx_num5!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        tx_num5!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                if (tx_num5!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(tx_num6, 7)
                    mkeyboard!!.hideProvince()
                    tx_num5!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    tx_num6!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        tx_num6!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence, start: Int, before: Int, count: Int
            ) {
            }

            // The last of the seven cells hands focus to the optional eighth cell with position 8
            // rather than ending input.
            override fun afterTextChanged(s: Editable) {
                if (tx_num6!!.text.toString().length == 1) {
                    mkeyboard!!.initTempKeyboard(tv_addcar_isnewsource, 8)
                    mkeyboard!!.hideProvince()
                    tx_num6!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
                    tv_addcar_isnewsource!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
                }
            }
        })
        initOnClickListener()


    }

    /**
     * Loads the stored user, starts the asynchronous park-list request, builds the picker and
     * wires the parking-space row. The request's callback fills parkList, which the picker already
     * holds, so it can arrive after the picker exists.
     */
    override fun initData() {
        userVo = UserInfoManager().readUserVo()
        getMyCarParks()
        initRelation()
        findViewById<RelativeLayout>(R.id.rl_my_park).setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View) {
                // With no spaces loaded, including when the request has not answered yet, a toast
                // is shown instead of an empty picker.
                if (NotNullUtils.isListNotNull(parkList)) {
                    carParkPicker.show()
                } else {
                    ToastManager.getInstance(this@AddCarActivity).showToast("您暂无车位信息哦")
                }
            }
        })

        showClose()
    }

    /**
     * Requests the user's parking spaces with an empty parameter map. On a non-empty answer the
     * first space is preselected. For example, data [A, B] sets parkingSpaceId to A.id, shows
     * A.spaceName, and leaves parkList as [A, B]. A null or empty answer leaves parkList empty and
     * parkingSpaceId unchanged.
     */
    private fun getMyCarParks() {
        var myParkList =
            GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
                .getMyParkList(
                    RequestParamsBuilder().build() as MutableMap<String, Any>?
                )
        startRequest(myParkList, object :
            CommSubscriber<BaseResponse<List<RuxinCarManageEntity.RuxinParkingEntity>>>(this@AddCarActivity) {
            override fun onResponse(response: BaseResponse<List<RuxinCarManageEntity.RuxinParkingEntity>>?) {
                // Cleared first so a repeated response replaces the list instead of appending
                // duplicates.
                parkList.clear()
                if (response != null && NotNullUtils.isListNotNull(response.data)) {
                    parkingSpaceId = response.data.get(0).id
                    findViewById<TextView>(R.id.txt_park).text = response.data.get(0).spaceName
                    parkList.addAll(response.data)
                }
            }

        })
    }

    /**
     * Builds a single-column options picker over parkList using a shared layout with its own
     * cancel and finish buttons.
     */
    private fun initRelation() {
        carParkPicker = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                //返回的分别是三个级别的选中位置
                var tx: RuxinCarManageEntity.RuxinParkingEntity = parkList[options1]
                NotNullUtils.setText(findViewById<TextView>(R.id.txt_park), tx.spaceName)
                parkingSpaceId = tx.id
                // Switches the label to the main font colour once the user has made an explicit
                // choice.
                findViewById<TextView>(R.id.txt_park).setTextColor(ContextCompat.getColor(this@AddCarActivity,com.dratavia.module_common_business.R.color.color_main_font))
            }

        })
            .setLayoutRes(com.dratavia.module_common_business.R.layout.comm_single_option_choose,
                CustomListener { v ->
                    val tvSubmit = v.findViewById<TextView>(com.dratavia.module_common_business.R.id.tv_finish)
                    // Cancel only dismisses, so the selection callback does not run and
                    // parkingSpaceId keeps its previous value.
                    val txtCancel = v.findViewById<TextView>(com.dratavia.module_common_business.R.id.txt_cancel)
                    txtCancel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(it: View) {
                            carParkPicker.dismiss()
                        }
                    })
                    tvSubmit.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(it: View) {
                            // returnData reports the current wheel position to onOptionsSelect
                            // above before the dialog is dismissed.
                            carParkPicker.returnData()
                            carParkPicker.dismiss()
                        }
                    })
                }
            )
            .build<RuxinCarManageEntity.RuxinParkingEntity>()
        // Hands the picker the same list object that getMyCarParks later clears and refills.
        carParkPicker.setPicker(parkList)
    }

    /**
     * Routes taps on every plate cell, the confirm button and the plate row container into
     * onClick.
     */
    fun initOnClickListener() {
        tx_num0!!.setOnClickListener(this)
        tx_num1!!.setOnClickListener(this)
        tx_num2!!.setOnClickListener(this)
        tx_num3!!.setOnClickListener(this)
        tx_num4!!.setOnClickListener(this)
        tx_num5!!.setOnClickListener(this)
        tx_num6!!.setOnClickListener(this)
        img_ensure!!.setOnClickListener(this)
        lin_addcar_carnumber!!.setOnClickListener(this)
    }

    @SuppressLint("WrongConstant")
    override fun onClick(v: View) {
        when (v.id) {
            // Each cell branch retargets the keyboard with that cell's position number, shows the
            // keyboard, resets all borders, then highlights the tapped cell. The reset must come
            // before the highlight or it would erase it.
            R.id.tv_addcar_isnewsource -> {
                mkeyboard!!.initTempKeyboard(tv_addcar_isnewsource, 8)
                mkeyboard!!.setVisibility(View.VISIBLE)
                mkeyboard!!.hideProvince()
                txSetBackground()
                tv_addcar_isnewsource!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            // The first cell hides the letter keys instead of the province keys, so only this cell
            // offers province characters.
            R.id.tx_num0 -> {
                mkeyboard!!.initTempKeyboard(tx_num0, 1)
                mkeyboard!!.setVisibility(View.VISIBLE)
                mkeyboard!!.hideAbc()
                txSetBackground()
                tx_num0!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num1 -> {
                mkeyboard!!.initTempKeyboard(tx_num1, 2)
                mkeyboard!!.setVisibility(View.VISIBLE)
                mkeyboard!!.hideProvince()
                txSetBackground()
                tx_num1!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num2 -> {
                mkeyboard!!.initTempKeyboard(tx_num2, 3)
                mkeyboard!!.setVisibility(View.VISIBLE)
                mkeyboard!!.hideProvince()
                txSetBackground()
                tx_num2!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num3 -> {
                mkeyboard!!.initTempKeyboard(tx_num3, 4)
                mkeyboard!!.setVisibility(View.VISIBLE)
                mkeyboard!!.hideProvince()
                txSetBackground()
                tx_num3!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num4 -> {
                mkeyboard!!.initTempKeyboard(tx_num4, 5)
                mkeyboard!!.setVisibility(View.VISIBLE)
                mkeyboard!!.hideProvince()
                txSetBackground()
                tx_num4!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num5 -> {
                mkeyboard!!.initTempKeyboard(tx_num5, 6)
                mkeyboard!!.setVisibility(View.VISIBLE)
                mkeyboard!!.hideProvince()
                txSetBackground()
                tx_num5!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            R.id.tx_num6 -> {
                mkeyboard!!.initTempKeyboard(tx_num6, 7)
                mkeyboard!!.setVisibility(View.VISIBLE)
                mkeyboard!!.hideProvince()
                txSetBackground()
                tx_num6!!.setBackgroundResource(R.drawable.addcar_carnumber_blueborder)
            }
            // Tapping the plate row outside the cells is the way this screen hides the keyboard.
            R.id.lin_addcar_carnumber -> mkeyboard!!.setVisibility(View.GONE)
            R.id.common_top_left -> onBackPressed()
            // While the keyboard is showing, tapping confirm does nothing; addCar runs only after
            // the keyboard has been hidden.
            R.id.tv_addcar_ensure -> if (mkeyboard!!.getVisibility() != View.VISIBLE
            ) {
                addCar()
            }
        }
    }

    /**
     * Resets every cell to the normal border, so callers can then highlight just one.
     */
    private fun txSetBackground() {
        tx_num0!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        tx_num1!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        tx_num2!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        tx_num3!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        tx_num4!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        tx_num5!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        tx_num6!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        // The eighth cell's look depends on content: empty shows the placeholder drawable, filled
        // gets the same border as the others.
        if (!TextUtils.isEmpty(tv_addcar_isnewsource!!.text)) {
            tv_addcar_isnewsource!!.setBackgroundResource(R.drawable.addcar_carnumber_colorborder)
        } else {
            tv_addcar_isnewsource!!.setBackgroundResource(R.drawable.ic_addcar_newsource)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int = R.layout.safeguard_activity_addcar

    /**
     * Builds the plate by concatenating all eight cells in order, with empty cells contributing
     * nothing. It validates the plate, then sends it with the chosen space.
     */
    private fun addCar() {

        val plateNumber = tx_num0!!.text.toString() + tx_num1!!.text.toString() + tx_num2!!.text.toString() +
                tx_num3!!.text.toString() + tx_num4!!.text.toString() +
                tx_num5!!.text.toString() + tx_num6!!.text.toString() + tv_addcar_isnewsource!!.text.toString()

        // Only the total length is checked. For example, the prefilled "浙A" plus "123" gives 5
        // characters and is rejected, while seven filled cells give 7 and pass.
        if (plateNumber.length < 6) {
            ToastManager.getInstance(this).showToast(getString(R.string.activity_addcar_carnum), 3)

            return
        }
        // Blocks submission when no space was preselected from the server or picked by the user.
        if (TextUtils.isEmpty(parkingSpaceId)) {
            ToastManager.getInstance(this).showToast("请选择车位信息", 3)

            return
        }

        // Sends the plate and the parking space id as a request body, unlike the park-list call,
        // which uses a parameter map.
        val flowable = GTNetworkManager.getInstance().create(SafeGuardApiService::class.java)
            .addCar(RequestParamsBuilder().putString("plateNumber", plateNumber)
                .putString("parkingSpaceId", parkingSpaceId).buildRequestBody())

        startRequest(flowable,
            object : CommSubscriber<BaseResponse<*>>(this@AddCarActivity) {
                // On success, shows a toast and broadcasts an event whose type string subscribers
                // must match exactly to refresh. It then closes the screen.
                override fun onResponse(response: BaseResponse<*>) {
                    ToastManager.getInstance(this@AddCarActivity).showToast(getString(R.string.guard_family_add_success), 1)
                    RxBusHelper.post(BaseEvent.withType("safeguawrdadd_car"))
                    finish()
                }

            })

    }
}
