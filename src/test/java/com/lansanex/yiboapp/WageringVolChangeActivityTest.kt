/*
 * Checks the wagering-record page against records served by the in-process server. The page opens
 * on today's range and shows 20 records per page in an XListView. The cases cover loading more,
 * refreshing, filtering by date range and type, and ending the session when the server answers
 * with code 0. The helpers read the date labels back as Calendars, so the quick ranges are checked
 * by day counts and weekdays rather than fixed dates.
 */
package com.lansanex.yiboapp

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import com.lansanex.yiboapp.TestApp.Companion.all
import com.lansanex.yiboapp.TestApp.Companion.clickText
import com.lansanex.yiboapp.TestApp.Companion.find
import com.lansanex.yiboapp.TestApp.Companion.nextActivity
import com.lansanex.yiboapp.TestApp.Companion.start
import com.lansanex.yiboapp.TestApp.Companion.textViews
import com.lansanex.yiboapp.TestApp.Companion.toast
import com.lansanex.yiboapp.TestApp.Companion.waitIdle
import com.lansanex.yiboapp.activity.LoginActivity
import com.lansanex.yiboapp.data.YiboPreference
import com.lansanex.yiboapp.mvvm.function.wageringvolchange.WageringVolChangeActivity
import com.lansanex.yiboapp.mvvm.function.wageringvolchange.WageringVolChangeDetailActivity
import com.lansanex.yiboapp.ui.XListView
import com.lansanex.yiboapp.utils.Utils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WageringVolChangeActivityTest {
    /**
     * Lazy, so a test starts the page on first use and every helper below reads that same
     * instance.
     */
    private val page by lazy { start(WageringVolChangeActivity::class.java) }
    /**
     * The xlistview id names a container, and the XListView is its first child.
     */
    private val list get() = page.find<ViewGroup>(R.id.xlistview).getChildAt(0) as XListView
    /**
     * The adapter holds one item before the records and one after them, so two are subtracted.
     * row(n) adds one to skip the first; with 20 records, row(20) is the load-more footer.
     */
    private val rows get() = list.adapter.count - 2
    private val format = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)

    private fun text(id: Int) = page.find<TextView>(id).text.toString()

    private fun click(id: Int) = page.find<View>(id).performClick().also { waitIdle() }

    /**
     * The labels use the yyyy/MM/dd pattern of format, so parsing gives that day at midnight.
     */
    private fun day(id: Int) = Calendar.getInstance().apply { time = format.parse(text(id))!! }

    /**
     * Whole days between two midnights: 86 400 000 ms is one day and the division truncates. A
     * range from Sunday to Saturday gives 6.
     */
    private fun days(from: Calendar, to: Calendar) = ((to.timeInMillis - from.timeInMillis) / 86_400_000).toInt()

    private fun row(position: Int) = list.adapter.getView(position + 1, null, list)

    @Test
    fun opensWithTodaysRecordsAndTotals() {
        assertEquals(format.format(Calendar.getInstance().time), text(R.id.tvStartTime))
        assertEquals(text(R.id.tvStartTime), text(R.id.tvEndTime))
        assertEquals(20, rows)
        // The first row is the newest record; its first two texts are its type name and its change
        // amount.
        assertEquals(listOf("充值", "变动打码量：100.0"), row(0).textViews().take(2).map { it.text.toString() })
        // The subtotal is expected to cover only the 20 loaded rows, while the total covers every
        // match. Once all 25 are loaded both read 1375.0, as the next test shows.
        assertEquals("1100.0" to "1375.0", text(R.id.subtotal) to text(R.id.total))
    }

    @Test
    fun loadMoreAppendsTheNextPageThenStops() {
        ((row(20) as ViewGroup).getChildAt(0)).performClick()
        waitIdle()
        assertEquals(25, rows)
        assertEquals("1375.0", text(R.id.subtotal))
        // With every record shown, the load-more control is hidden.
        assertFalse(((row(25) as ViewGroup).getChildAt(0)).isShown)
    }

    @Test
    fun aRefreshReplacesTheRequestsStillRunning() {
        ((row(20) as ViewGroup).getChildAt(0)).performClick()
        // Two clicks on the empty view while page 2 is still loading. The page must drop the
        // running requests and end with one fresh first page: 20 rows and the first-page subtotal,
        // not 25 rows or a doubled list.
        repeat(2) { page.find<View>(R.id.empty).performClick() }
        waitIdle()
        assertEquals(20 to "1100.0", rows to text(R.id.subtotal))
    }

    @Test
    fun pullingDownRefreshesAndAFailureWithCode0EndsTheSession() {
        assertEquals(20, rows)
        // The server knows no session for this token, so it answers with code 0 and its expired
        // message, which is the case under test.
        YiboPreference.instance(null).token = "expired"
        val time = SystemClock.uptimeMillis()
        // A press, a 400-pixel drag downward and a release at the top of the list make the
        // pull-down gesture that starts a refresh.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f).forEach {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, it.first, 10f, it.second, 0))
        }
        waitIdle()
        assertEquals("获取记录失败: 登录已过期，请重新登录", toast())
        // After a code-0 failure the list is emptied, the login page is started and the stored
        // token is cleared.
        assertEquals(0, rows)
        assertEquals(LoginActivity::class.java.name, nextActivity(page)!!.component!!.className)
        assertNull(YiboPreference.instance(null).token)
    }

    @Test
    fun theFilterSetsRangeAndTypeAndTheEmptyViewReloads() {
        click(R.id.right_text)
        assertEquals(View.VISIBLE, page.find<View>(R.id.recordFilterLayout).visibility)
        // Yesterday sets both ends to the same day. The confirm below is expected to find no
        // records then, so the empty view shows in place of the list.
        click(R.id.filter_yesterday)
        val yesterday = format.format(Calendar.getInstance().apply { add(Calendar.DATE, -1) }.time)
        assertEquals(yesterday to yesterday, text(R.id.tvStartTime) to text(R.id.tvEndTime))
        click(R.id.btnConfirm)
        assertEquals(View.GONE, page.find<View>(R.id.recordFilterLayout).visibility)
        assertEquals(View.VISIBLE, page.find<View>(R.id.empty).visibility)
        assertEquals(View.GONE, page.find<View>(R.id.wageringLayout).visibility)
        click(R.id.filter_today)
        // With the range back on today, clicking the empty view reloads the records.
        click(R.id.empty)
        assertEquals(20, rows)
        click(R.id.right_text)
        click(R.id.tvType)
        val popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // Item 2 of the type popup is expected to be 投注. With that type, 10 of today's records
        // match.
        popup.performItemClick(popup.getChildAt(2), 2, 2)
        assertEquals("投注", text(R.id.tvType))
        click(R.id.btnConfirm)
        assertEquals(10, rows)
        row(0).performClick()
        // Robolectric only records the activity a page starts, so the detail page is opened by
        // hand with the item extra from that recorded intent.
        val detail = start(WageringVolChangeDetailActivity::class.java, "item" to nextActivity(page)!!.getStringExtra("item")!!)
        assertTrue(detail.window.decorView.textViews().any { it.text == "类型：投注" })
    }

    @Test
    fun thePickersSetTheDatesAndTheRangeRulesHold() {
        // One pass per case. The first year lies after the end date, and the second makes the
        // range longer than 31 days; each confirm must be refused with its message.
        for ((year, message) in listOf(2049 to "开始时间不能大于结束时间", 2010 to "只能查询31天内的数据")) {
            click(R.id.tvStartTime)
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            // The first NumberPicker in the date dialog is taken to be the year.
            dialog.all().filterIsInstance<NumberPicker>().first().value = year
            dialog.clickText("确定")
            assertEquals(year, day(R.id.tvStartTime)[Calendar.YEAR])
            click(R.id.btnConfirm)
            assertEquals(message, toast())
        }
        // Utils is checked directly: equal times pass judgeTime, and timeoffset is false for a
        // range of exactly 31 days and true one second past it.
        assertTrue(Utils.judgeTime("2026-01-01 00:00:00", "2026-01-01 00:00:00"))
        assertFalse(Utils.timeoffset("2026-01-01 00:00:00", "2026-02-01 00:00:00"))
        assertTrue(Utils.timeoffset("2026-01-01 00:00:00", "2026-02-01 00:00:01"))
    }

    @Test
    fun quickRangesCoverWholeWeeksAndMonths() {
        click(R.id.filter_week)
        val (weekStart, weekEnd) = day(R.id.tvStartTime) to day(R.id.tvEndTime)
        // Weeks run Sunday to Saturday: the start falls on a Sunday and the end is 6 days later.
        assertEquals(Calendar.SUNDAY to 6, weekStart[Calendar.DAY_OF_WEEK] to days(weekStart, weekEnd))
        click(R.id.filter_last_week)
        // Last week starts 7 days before this week's start and also spans 6 days.
        assertEquals(7 to 6, days(day(R.id.tvStartTime), weekStart) to days(day(R.id.tvStartTime), day(R.id.tvEndTime)))
        click(R.id.filter_month)
        val (monthStart, monthEnd) = day(R.id.tvStartTime) to day(R.id.tvEndTime)
        // This month starts on day 1 and ends on its last day, for example 30 in a 30-day month.
        assertEquals(1 to monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH), monthStart[Calendar.DAY_OF_MONTH] to monthEnd[Calendar.DAY_OF_MONTH])
        click(R.id.filter_last_month)
        // Last month starts on day 1 and ends on the day just before this month's first day.
        assertEquals(1 to 1, day(R.id.tvStartTime)[Calendar.DAY_OF_MONTH] to days(day(R.id.tvEndTime), monthStart))
    }
}
