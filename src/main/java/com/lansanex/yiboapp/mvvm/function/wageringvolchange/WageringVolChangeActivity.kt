/*
 * Shows a list of wagering volume change records that can be filtered by change type, by start and
 * end time, or by one of six quick date ranges. Taps and pull gestures are passed to the
 * ViewModel. Every emission of its uiStateFlow then redraws the filter fields, the subtotal and
 * total, the list, and the empty and loading states. The nested adapter renders each ListItem and
 * looks up its type name in a map taken from the same state. Tapping a row passes the item,
 * serialized as JSON, to the detail screen.
 */
package com.lansanex.yiboapp.mvvm.function.wageringvolchange

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import com.example.anuo.immodule.utils.StatusBarUtil
import com.google.gson.Gson
import com.lansanex.yiboapp.R
import com.lansanex.yiboapp.databinding.ActivtyWageringVolChangeBinding
import com.lansanex.yiboapp.databinding.TouzhuRecordContentBinding
import com.lansanex.yiboapp.databinding.WageringVolItemBinding
import com.lansanex.yiboapp.entify.ListItem
import com.lansanex.yiboapp.mvvm.BaseViewModelActivity
import com.lansanex.yiboapp.mvvm.collectOnStarted
import com.lansanex.yiboapp.ui.LAdapter
import com.lansanex.yiboapp.ui.LViewHolder
import com.lansanex.yiboapp.ui.XListView
import com.lansanex.yiboapp.views.CustomDatePicker
import com.lansanex.yiboapp.views.CustomPopupWindow
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Holds no record data itself; everything shown comes from the ViewModel state collected in
 * initViewModel.
 */
class WageringVolChangeActivity : BaseViewModelActivity<WageringVolChangeViewModel>() {

    override val viewModel: WageringVolChangeViewModel by viewModels()

    private lateinit var binding: ActivtyWageringVolChangeBinding
    /**
     * Inflated without a parent, so its root only appears once initView adds it to flContent.
     */
    private lateinit var xListBinding: TouzhuRecordContentBinding

    /**
     * Stays null until the filter panel is first shown with a non-empty type list; until then,
     * tapping tvType does nothing.
     */
    private var popupWindowType: CustomPopupWindow? = null
    private var accountRecordAdapter: AccountRecordAdapter? = null

    private var startDatePicker: CustomDatePicker? = null
    private var endDatePicker: CustomDatePicker? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivtyWageringVolChangeBinding.inflate(layoutInflater)
        xListBinding = TouzhuRecordContentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Both bindings are inflated first, and the pickers are created before the listeners that
        // open them, so the first taps find them non-null.
        initView()
        initListView()
        initDatePickers()
        setOnClickListener()

    }

    fun initView() {
        StatusBarUtil.setPaddingSmart(this, binding.title.title)
        binding.title.middleTitle.text = "打码量变动记录"
        binding.title.rightText.text = "筛选"
        binding.title.rightText.visibility = View.VISIBLE

        binding.title.rightText.setOnClickListener { viewModel.toggleFilterLayoutVisibility() }
        binding.title.backText.setOnClickListener { finish() }

        binding.flContent.addView(xListBinding.root)
        binding.tvTypeTitle.text = "类型"
        binding.llState.visibility = View.GONE
        binding.wageringLayout.visibility = View.VISIBLE
    }

    private fun initListView() {
        val listView = xListBinding.xlistview.xlistview
        // Starts disabled; the collector turns it on or off from state.canLoadMore after each
        // emission.
        listView.setPullLoadEnable(false)
        listView.setPullRefreshEnable(true)
        listView.setDividerHeight(1)
        listView.setXListViewListener(ListviewListener())

        // Starts with no rows; records arrive later through updateData from the state collector.
        accountRecordAdapter = AccountRecordAdapter(this, emptyList(), R.layout.wagering_vol_item)
        xListBinding.xlistview.xlistview.adapter = accountRecordAdapter

        // Tapping the empty placeholder asks the ViewModel to fetch the records again.
        xListBinding.empty.item.setOnClickListener { viewModel.getAccountRecords(true) }

    }

    private fun initDatePickers() {
        val startTime = "2010-01-01 00:00"
        val endTime = "2050-12-31 23:59"
        // The picked time goes only to the ViewModel; tvStartTime changes when the new state comes
        // back, not directly here.
        startDatePicker = CustomDatePicker(this, { viewModel.setStartTime(it) }, startTime, endTime, "yyyy-MM-dd HH:mm").apply {
            showSpecificTime(false)
        }.also { it.setIsLoop(true) }

        endDatePicker = CustomDatePicker(this, { viewModel.setEndTime(it) }, startTime, endTime, "yyyy-MM-dd HH:mm").apply {
            showSpecificTime(false)
        }.also { it.setIsLoop(true) }
    }

    private fun setOnClickListener() {
        binding.tvType.setOnClickListener { popupWindowType?.showAsDropDown(it) }
        // Slashes in the shown text become hyphens so the preset matches the picker's "yyyy-MM-dd
        // HH:mm" pattern.
        binding.tvStartTime.setOnClickListener { startDatePicker?.show(binding.tvStartTime.text.toString().replace("/", "-")) }
        binding.tvEndTime.setOnClickListener { endDatePicker?.show(binding.tvEndTime.text.toString().replace("/", "-")) }
        binding.recordFilterLayout.setOnClickListener { viewModel.toggleFilterLayoutVisibility() }
        binding.btnConfirm.setOnClickListener { viewModel.performFilterConfirm() }
        // All six quick-range views share one handler; the view id tells the ViewModel which range
        // was chosen.
        listOf(binding.filterToday, binding.filterYesterday, binding.filterWeek, binding.filterLastWeek, binding.filterMonth, binding.filterLastMonth).forEach { view ->
            view.setOnClickListener { viewModel.setQuickDate(view.id) }
        }

    }

    override fun initViewModel() {
        super.initViewModel()

        // Each state redraws every field from scratch, so the UI has no state of its own apart
        // from the popup.
        viewModel.uiStateFlow.collectOnStarted(this) { state ->
            binding.tvStartTime.text = state.startTime
            binding.tvEndTime.text = state.endTime
            binding.tvType.text = state.selectedTypeName
            binding.subtotal.text = state.subtotal.toString()
            binding.total.text = state.totalMoney.toString()

            binding.recordFilterLayout.visibility = if (state.isFilterLayoutVisible) View.VISIBLE else View.GONE

            if (state.isFilterLayoutVisible) {
                // The popup is built only once; later changes to betNumChangeTypes do not rebuild
                // its menu.
                if (popupWindowType == null) {
                    // 从ViewModel的State中获取动态的类型列表
                    val changeTypes = state.betNumChangeTypes
                    // 如果列表为空，则不建菜单；下面的列表与状态照常更新
                    // 确保视图已经布局完成
                    if (changeTypes.isNotEmpty()) binding.tvType.post {
                        // Menu positions follow the order of changeTypes, so a clicked position
                        // maps back to the same entry.
                        val menuItems = changeTypes.map { it.name }.toTypedArray()
                        popupWindowType = CustomPopupWindow(
                            this, binding.tvType, menuItems
                        ).apply {
                            this.setOnItemClickListener { _, position ->
                                viewModel.setSelectedType(changeTypes[position])
                            }
                        }
                    }
                }
            }

            // --- 更新数据和UI状态 ---
            accountRecordAdapter?.updateData(state.accountRecords)
            // 核心：将最新的类型名称Map更新到Adapter，否则列表项无法显示正确的类型
            accountRecordAdapter?.updateTypeNameMap(state.typeNameMap)

            // Ends the pull-to-refresh and load-more animations once the state reports that those
            // loads have finished.
            if (!state.isRefreshing) xListBinding.xlistview.xlistview.stopRefresh()
            if (!state.isLoadingMore) xListBinding.xlistview.xlistview.stopLoadMore()

            // An empty result shows only the placeholder and hides both the list and the summary
            // totals.
            xListBinding.empty.item.visibility = if (state.isEmpty) View.VISIBLE else View.GONE
            binding.wageringLayout.visibility = if (state.isEmpty) View.GONE else View.VISIBLE
            xListBinding.xlistview.xlistview.visibility = if (state.isEmpty) View.GONE else View.VISIBLE
            xListBinding.xlistview.xlistview.setPullLoadEnable(state.canLoadMore)
        }
    }

    /**
     * Declared inner so its callbacks can reach the activity's viewModel.
     */
    private inner class ListviewListener : XListView.IXListViewListener {
        override fun onRefresh() {
            viewModel.refreshRecords()
        }

        override fun onLoadMore() {
            viewModel.loadMoreRecords()
        }
    }

    /**
     * 打码量变动记录列表适配器，点击条目时进入详情页。
     */
    class AccountRecordAdapter(
        var context: Context,
        mData: List<ListItem>,
        layoutId: Int,
        var typeNameMap: Map<Int, String> = emptyMap() // 接收类型映射
    ) : LAdapter<ListItem>(context, mData, layoutId) {

        val decimalFormat = DecimalFormat("#.####").apply {
            roundingMode = RoundingMode.HALF_UP
        }

        fun updateData(newDatas: List<ListItem>) {
            // Replaces the list reference outright instead of merging, so the state must hold the
            // complete list, including appended pages.
            mDatas=newDatas
            notifyDataSetChanged()
        }

        fun updateTypeNameMap(map: Map<Int, String>) {
            // Needed because records may arrive before the map; without a redraw, rows would keep
            // the fallback name.
            typeNameMap = map
            notifyDataSetChanged()
        }
        override fun convert(position: Int, holder: LViewHolder?, parent: ViewGroup?, item: ListItem) {
            // Assumes the holder and its convertView are present; a null one throws here.
            val binding = WageringVolItemBinding.bind(holder?.convertView!!)

            // 从Map中获取真实的类型名称
            val typeName = typeNameMap[item.type] ?: "未知类型"
            // Changes the shared item itself so the JSON sent to the detail page carries the
            // resolved name.
            item.typeName = typeName // 将类型名称也存入item，传递给详情页

            binding.root.setOnClickListener {
                // Serializes the item when the row is clicked, so the detail page gets the name
                // that was resolved at bind time.
                val itemJson = Gson().toJson(item, ListItem::class.java)
                WageringVolChangeDetailActivity.createIntent(context, itemJson)
            }

            binding.type.text = typeName
            binding.wageringVolChange.text = "变动打码量：${item.betNum}"
            binding.needWithdrawVol.text = "变动后提款所需：${item.afterDrawNeed}"

            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // bizDatetime is read as epoch milliseconds and formatted in the device's default
            // locale and time zone.
            binding.time.text = simpleDateFormat.format(Date(item.bizDatetime))
        }
    }
}
