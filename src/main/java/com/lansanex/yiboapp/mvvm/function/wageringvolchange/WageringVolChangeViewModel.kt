/*
 * Holds the state of a paged list of bet-number change records and of the filter that selects
 * them, and publishes it all as one immutable WageringVolUiState through a StateFlow. On
 * construction it sets the range to today, then loads the change types and the first page.
 * refreshRecords and loadMoreRecords drive paging through getAccountRecords, which appends each
 * page to a private cache and republishes a copy of it. The date and type setters only change the
 * pending filter, both the shown text and the internal request strings. performFilterConfirm
 * validates the range and then starts a fresh load.
 */
package com.lansanex.yiboapp.mvvm.function.wageringvolchange

import androidx.lifecycle.viewModelScope
import com.lansanex.yiboapp.R
import com.lansanex.yiboapp.entify.BetNumChangeTypes
import com.lansanex.yiboapp.entify.ListItem
import com.lansanex.yiboapp.mvvm.BaseViewModel
import com.lansanex.yiboapp.network.HttpResult
import com.lansanex.yiboapp.network.RetrofitFactory
import com.lansanex.yiboapp.network.httpRequest
import com.lansanex.yiboapp.utils.Utils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * 打码量变更 ViewModel
 * 管理打码量变更列表数据，处理筛选与分页
 */
class WageringVolChangeViewModel : BaseViewModel() {

    // UI 状态数据类
    data class WageringVolUiState(
        val startTime: String = "",
        val endTime: String = "",
        val subtotal: Double = 0.0,
        val totalMoney: Double = 0.0,
        val accountRecords: List<ListItem> = emptyList(),
        val betNumChangeTypes: List<BetNumChangeTypes> = emptyList(),
        val typeNameMap: Map<Int, String> = emptyMap(),
        val isEmpty: Boolean = false,
        val canLoadMore: Boolean = false,
        val isRefreshing: Boolean = false,
        val isLoadingMore: Boolean = false,
        val isFilterLayoutVisible: Boolean = false,
        val selectedTypeName: String = "全部",
        val selectedType: Int = 0
    )

    /**
     * Every change goes through copy() on the current value, so fields that are not named keep
     * their values. The view only sees this as a read-only Flow.
     */
    private val _uiStateFlow = MutableStateFlow(WageringVolUiState())
    val uiStateFlow: Flow<WageringVolUiState> = _uiStateFlow

    // 存储当前已加载的数据缓存
    private val _accountRecordsCache = mutableListOf<ListItem>()

    // The records request still running; a refresh cancels it, so its answer is not appended.
    private var recordsJob: Job? = null

    /**
     * Page number sent with the next records request. It starts at 1, is reset to 1 on every
     * refresh, and is raised by loadMoreRecords before its request.
     */
    private var currentPage = 1
    /**
     * Sent to the server as the page size. canLoadMore compares the server's totalCount with the
     * number of loaded rows, not with this size.
     */
    private val pageSize = 20

    // 存内部的API请求格式时间字符串，用于后台请求
    private var apiStartTime = ""
    /**
     * Both strings hold yyyy-MM-dd HH:mm:ss text. Only their first ten characters become the
     * yyyy/MM/dd text shown as startTime and endTime.
     */
    private var apiEndTime = ""

    init {
        // This must run before getAccountRecords, because the request reads apiStartTime and
        // apiEndTime and would otherwise send empty strings.
        initCurrentTime()
        // 初始化时请求变更类型和记录
        getBetNumChangeTypes()
        getAccountRecords(true)
    }

    /**
     * Turns yyyy-MM-dd HH:mm:ss into yyyy/MM/dd. An input shorter than ten characters makes
     * substring throw.
     */
    private fun formatDateUiString(dateString: String): String {
        return dateString.substring(0, 10).replace("-", "/")
    }

    /**
     * 初始化默认时间为当天
     */
    private fun initCurrentTime() {
        val date = Date()
        // The range covers the whole of today on the device clock, from midnight to the last
        // second.
        apiStartTime = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date) + " 00:00:00"
        apiEndTime = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date) + " 23:59:59"
        
        _uiStateFlow.value = _uiStateFlow.value.copy(
            startTime = formatDateUiString(apiStartTime),
            endTime = formatDateUiString(apiEndTime)
        )
    }

    /**
     * 加载下一页（上拉加载）
     */
    fun loadMoreRecords() {
        // The guard blocks a second page request while one is running, and blocks any request
        // after the last page. The page number is raised first, so the request asks for the next
        // page.
        if (_uiStateFlow.value.canLoadMore && !_uiStateFlow.value.isLoadingMore) {
            currentPage++
            getAccountRecords(false)
        }
    }

    /**
     * 刷新并重置列表（下拉刷新）
     */
    fun refreshRecords() {
        getAccountRecords(true)
    }

    /**
     * 获取打码量变更记录筛选类型
     */
    fun getBetNumChangeTypes() {
        viewModelScope.launch {
            val result = httpRequest {
                RetrofitFactory.apiService.getBetNumChangeTypes()
            }
            if (result is HttpResult.Error) {
                showToast("获取类型失败: ${result.message}")
            } else if (result is HttpResult.Success) {
                val fetchedTypes = result.data
                // Type 0 is prepended as the all-types entry, matching the default selectedType,
                // so it always heads the list.
                val allTypeItem = BetNumChangeTypes("全部", 0)
                val finalList = listOf(allTypeItem) + fetchedTypes

                // associate keeps the last pair for each key. A fetched type with value 0 would
                // therefore replace the 全部 name in typeNameMap.
                val nameMap = finalList.associate { it.type to it.name }
                // The selection is reset to all types whenever the list arrives.
                _uiStateFlow.value = _uiStateFlow.value.copy(
                    betNumChangeTypes = finalList,
                    typeNameMap = nameMap,
                    selectedTypeName = "全部",
                    selectedType = 0
                )
            }
        }
    }

    /**
     * Sums betNum over every loaded page, not just the latest one. The subtotal therefore grows as
     * pages are appended and matches the rows shown.
     */
    private fun calculateSubtotal(): Double {
        var sum = 0.0
        for (item in _accountRecordsCache) {
            sum += item.betNum
        }
        return sum
    }

    /**
     * 获取打码量变更记录列表
     * @param isRefresh true 则重置缓存强制刷新，false 则按分页累加加载
     */
    fun getAccountRecords(isRefresh: Boolean = false) {
        // Cancelling before launching lets a refresh win over any earlier load. The cancelled job
        // never reaches its own flag resets, which is why the refresh branch below sets
        // isLoadingMore to false itself.
        if (isRefresh) recordsJob?.cancel()
        recordsJob = viewModelScope.launch {
            if (isRefresh) {
                currentPage = 1
                _accountRecordsCache.clear()
                _uiStateFlow.value = _uiStateFlow.value.copy(
                    isRefreshing = true,
                    isLoadingMore = false,
                    canLoadMore = false,
                    accountRecords = emptyList()
                )
            } else {
                _uiStateFlow.value = _uiStateFlow.value.copy(isLoadingMore = true)
            }

            // The type is read when the request starts. Changing the selection afterwards only
            // affects the next request.
            val type = _uiStateFlow.value.selectedType
            val requestResult = httpRequest {
                RetrofitFactory.apiService.getBetNumChangeRecords(
                    apiStartTime, apiEndTime, type, currentPage, pageSize
                )
            }

            // The flags are cleared before the result is examined. This way every outcome stops
            // its indicator, including the early return on Error.
            if (isRefresh) {
                _uiStateFlow.value = _uiStateFlow.value.copy(isRefreshing = false)
            } else {
                _uiStateFlow.value = _uiStateFlow.value.copy(isLoadingMore = false)
            }

            if (requestResult is HttpResult.Error) {
                showToast("获取记录失败: ${requestResult.message}")
                _uiStateFlow.value = _uiStateFlow.value.copy(
                    accountRecords = emptyList(),
                    isEmpty = true,
                    canLoadMore = false
                )
                return@launch
            }

            if (requestResult is HttpResult.Success) {
                val result = requestResult.data
                if (result.isSuccess()) {
                    val betNumChangeRecord = result.content
                    if (betNumChangeRecord != null) {
                        // Pages are appended in request order and are not deduplicated, so the
                        // cache holds exactly what the pages returned.
                        _accountRecordsCache.addAll(betNumChangeRecord.list)
                        
                        val subtotal = calculateSubtotal()
                        // totalMoney is the server's aggregate for the whole query. subtotal, by
                        // contrast, only covers the rows loaded so far.
                        val totalMoney = betNumChangeRecord.aggsData.totalMoney
                        val totalCount = betNumChangeRecord.totalCount
                        
                        // Example with totalCount 45 and pageSize 20: after pages 1 and 2 the
                        // cache holds 40, and 45 > 40 allows another load. Page 3 brings it to 45,
                        // which stops further loads.
                        _uiStateFlow.value = _uiStateFlow.value.copy(
                            subtotal = subtotal,
                            totalMoney = totalMoney,
                            accountRecords = _accountRecordsCache.toList(),
                            isEmpty = _accountRecordsCache.isEmpty(),
                            canLoadMore = totalCount > _accountRecordsCache.size
                        )
                    } else {
                        showToast("获取记录失败")
                        _uiStateFlow.value = _uiStateFlow.value.copy(
                            accountRecords = emptyList(),
                            isEmpty = true,
                            canLoadMore = false
                        )
                    }
                } else {
                    showToast("获取记录失败: ${result.msg}")
                    // Besides the toast and the empty state, a code of 0 is also emitted on the
                    // inherited _code flow.
                    if (result.code == 0) {
                        _code.emit(0)
                    }
                    _uiStateFlow.value = _uiStateFlow.value.copy(
                        accountRecords = emptyList(),
                        isEmpty = true,
                        canLoadMore = false
                    )
                }
            }
        }
    }

    /**
     * 设置开始时间
     */
    fun setStartTime(time: String) {
        // The given string is stored with :00 appended. Nothing is fetched until
        // performFilterConfirm, and only the date part is shown.
        apiStartTime = "$time:00"
        _uiStateFlow.value = _uiStateFlow.value.copy(
            startTime = formatDateUiString(apiStartTime)
        )
    }

    /**
     * 设置结束时间
     */
    fun setEndTime(time: String) {
        // Works like setStartTime. The end keeps the given time plus :00 instead of 23:59:59, and
        // only its date is shown.
        apiEndTime = "$time:00"
        _uiStateFlow.value = _uiStateFlow.value.copy(
            endTime = formatDateUiString(apiEndTime)
        )
    }

    /**
     * 切换筛选浮层展示状态
     */
    fun toggleFilterLayoutVisibility() {
        _uiStateFlow.value = _uiStateFlow.value.copy(
            isFilterLayoutVisible = !_uiStateFlow.value.isFilterLayoutVisible
        )
    }

    /**
     * 选中变更类型后更新状态
     */
    fun setSelectedType(type: BetNumChangeTypes) {
        // This only records the choice. The list keeps its current type until performFilterConfirm
        // reloads it.
        _uiStateFlow.value = _uiStateFlow.value.copy(
            selectedTypeName = type.name,
            selectedType = type.type
        )
    }

    /**
     * 快速时间点选
     */
    fun setQuickDate(filterType: Int) {
        // Start and end both begin at now. An id not matched below leaves the range as today.
        val calendarStart = Calendar.getInstance(Locale.CHINA)
        val calendarEnd = Calendar.getInstance(Locale.CHINA)
        when (filterType) {
            R.id.filter_yesterday -> {
                calendarStart.add(Calendar.DATE, -1)
                calendarEnd.add(Calendar.DATE, -1)
            }
            R.id.filter_week -> {
                // Start and end move back together until start is a Sunday. End then runs forward
                // to Saturday, giving the Sunday-to-Saturday week that contains today. On a
                // Wednesday, start goes back 3 days and end lands 6 days after start. The loops
                // test the day constants directly, so the locale's first day of the week plays no
                // part.
                while (calendarStart[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY) {
                    calendarStart.add(Calendar.DATE, -1)
                    calendarEnd.add(Calendar.DATE, -1)
                }
                while (calendarEnd[Calendar.DAY_OF_WEEK] != Calendar.SATURDAY) {
                    calendarEnd.add(Calendar.DAY_OF_MONTH, 1)
                }
            }
            R.id.filter_month -> {
                while (calendarStart[Calendar.DAY_OF_MONTH] != 1) {
                    calendarStart.add(Calendar.DATE, -1)
                    calendarEnd.add(Calendar.DATE, -1)
                }
                // End equals the 1st here, so it is stepped off first; otherwise the loop would
                // stop at once. The loop then halts on the next month's 1st, and the final step
                // back gives this month's last day.
                calendarEnd.add(Calendar.DAY_OF_MONTH, 1)
                while (calendarEnd[Calendar.DAY_OF_MONTH] != 1) {
                    calendarEnd.add(Calendar.DAY_OF_MONTH, 1)
                }
                calendarEnd.add(Calendar.DAY_OF_MONTH, -1)
            }
            R.id.filter_last_week -> {
                // The first pass reaches this week's Sunday and steps one more day, onto the
                // previous Saturday. The second pass walks back to the previous Sunday. Because
                // end moved in step, the Saturday loop then yields the previous Sunday-to-Saturday
                // week.
                var counter = 0
                while (counter < 2) {
                    while (calendarStart[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY) {
                        calendarStart.add(Calendar.DATE, -1)
                        calendarEnd.add(Calendar.DATE, -1)
                    }
                    if (counter == 0) {
                        calendarStart.add(Calendar.DATE, -1)
                        calendarEnd.add(Calendar.DATE, -1)
                    }
                    counter++
                }
                while (calendarEnd[Calendar.DAY_OF_WEEK] != Calendar.SATURDAY) {
                    calendarEnd.add(Calendar.DAY_OF_MONTH, 1)
                }
            }
            R.id.filter_last_month -> {
                // The same two-pass walk, by month. From the 15th, start moves back 14 days to the
                // 1st, then one more day to the previous month's last day, then on to that month's
                // 1st.
                var counter = 0
                while (counter < 2) {
                    while (calendarStart[Calendar.DAY_OF_MONTH] != 1) {
                        calendarStart.add(Calendar.DATE, -1)
                        calendarEnd.add(Calendar.DATE, -1)
                    }
                    if (counter == 0) {
                        calendarStart.add(Calendar.DATE, -1)
                        calendarEnd.add(Calendar.DATE, -1)
                    }
                    counter++
                }
                // As in filter_month, end is stepped off the 1st, runs to the current month's 1st,
                // and then moves back one day to the previous month's last day.
                calendarEnd.add(Calendar.DAY_OF_MONTH, 1)
                while (calendarEnd[Calendar.DAY_OF_MONTH] != 1) {
                    calendarEnd.add(Calendar.DAY_OF_MONTH, 1)
                }
                calendarEnd.add(Calendar.DATE, -1)
            }
        }
        // Whatever the branch, the range is widened to whole days.
        apiStartTime = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendarStart.time) + " 00:00:00"
        apiEndTime = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendarEnd.time) + " 23:59:59"
        
        _uiStateFlow.value = _uiStateFlow.value.copy(
            startTime = formatDateUiString(apiStartTime),
            endTime = formatDateUiString(apiEndTime)
        )
    }

    /**
     * 验证并执行确认筛选操作，触发重新加载完整列表
     */
    fun performFilterConfirm() {
        // The checks run on the internal strings. When Utils.judgeTime returns false or
        // Utils.timeoffset returns true, the filter stays open and nothing is loaded.
        if (!Utils.judgeTime(apiStartTime, apiEndTime)) {
            showToast("开始时间不能大于结束时间")
            return
        }
        if (Utils.timeoffset(apiStartTime, apiEndTime)) {
            showToast("只能查询31天内的数据")
            return
        }
        // 关闭筛选布局并通知加载数据
        toggleFilterLayoutVisibility()
        currentPage = 1
        _accountRecordsCache.clear()
        getAccountRecords(true)
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the loaded records. The framework cancels viewModelScope when the ViewModel is
        // cleared, which also stops any running request.
        _accountRecordsCache.clear()
    }
}
