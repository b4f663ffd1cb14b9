/*
 * Lets view models send toasts and failure codes to their page as shared flows, which the page
 * collects only while it is started.
 */
package com.lansanex.yiboapp.mvvm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    /** Messages the page shows as toasts. */
    val toast = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /** Codes of failed answers, which the page checks for an ended session. */
    val _code = MutableSharedFlow<Int>()

    fun showToast(msg: String) {
        toast.tryEmit(msg)
    }
}

/** Collects this flow while [owner] is at least STARTED. */
fun <T> Flow<T>.collectOnStarted(owner: LifecycleOwner, action: (T) -> Unit) {
    owner.lifecycleScope.launch {
        // Collection stops when the owner falls below STARTED and restarts when it returns; the
        // launch ends with the lifecycle scope.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) { collect { action(it) } }
    }
}
