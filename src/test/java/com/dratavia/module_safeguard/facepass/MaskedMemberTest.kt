/*
 * Checks how two list adapters mask personal data by rendering them in a real RecyclerView under
 * Robolectric and reading one TextView per row. parse turns JSON into the entity lists the
 * adapters take, and shown binds an adapter and collects the text of the given view in each
 * laid-out row.
 */
package com.dratavia.module_safeguard.facepass

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dratavia.module_safeguard.R
import com.dratavia.module_safeguard.business.facepass.FaceAdapter
import com.dratavia.module_safeguard.data.FacePassEntity
import com.dratavia.module_safeguard.data.MemberInfoEntity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MaskedMemberTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Measuring and laying out at 1080×1920 makes the layout manager create and bind the children.
     * Only rows that fit on screen are returned, which covers these short lists.
     */
    private fun shown(adapter: RecyclerView.Adapter<*>, id: Int): List<String> {
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        list.measure(1080, 1920)
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    /**
     * TypeToken.getParameterized builds List<T> at runtime from the reified T, and the result is
     * copied into a mutable list for the adapters.
     */
    private inline fun <reified T> parse(json: String): MutableList<T> =
            Gson().fromJson<List<T>>(json, com.google.gson.reflect.TypeToken.getParameterized(List::class.java, T::class.java).type).toMutableList()

    @Test
    fun faceTileHidesTheSecondCharacterOfTheName() {
        val members = parse<MemberInfoEntity>("""[{"name":"张三丰"},{"name":"李四"},{"name":"王"}]""")
        // A three-character name has its middle character replaced, a two-character name its
        // second, and a one-character name is left as it is.
        assertEquals(listOf("张*丰", "李*", "王"), shown(FaceAdapter(activity, members, R.layout.safeguard_item_face), R.id.txt_name))
    }

    @Test
    fun roomMemberShowsOnlyTheLastFourDigitsOfThePhone() {
        val members = parse<FacePassEntity.SingleFaceEntity>(
                """[{"userPhone":"13812345678","isAuth":1},{"userPhone":"5678","isAuth":1}]""")
        // Both rows have isAuth set to 1.
        val adapter = FaceListFragment.SingleFaceAdapter(activity, members, R.layout.common_item_room_member)
        // four digits or fewer are not a number to shorten: the row keeps its own text
        val empty = activity.layoutInflater.inflate(R.layout.common_item_room_member, null).findViewById<TextView>(R.id.txt_mobile).text.toString()
        assertEquals(listOf("（手机尾号5678）", empty), shown(adapter, R.id.txt_mobile))
    }
}
