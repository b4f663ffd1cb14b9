/*
 * Ties a BaseViewModel to its page: from onCreate, the page shows the view model's toasts and runs
 * the session check on each code. An override of initViewModel should call super to keep both.
 */
package com.lansanex.yiboapp.mvvm

import android.os.Bundle

abstract class BaseViewModelActivity<VM : BaseViewModel> : BaseActivityKotlin() {
    abstract val viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    /** Shows the view model's toasts and checks its failure codes; subclasses add their own state. */
    open fun initViewModel() {
        viewModel.toast.collectOnStarted(this) { showToast(it) }
        viewModel._code.collectOnStarted(this) { checkSessionValidity(it) }
    }
}
