/*
 * Wraps server calls so callers branch on a result instead of catching exceptions.
 */
package com.lansanex.yiboapp.network

import kotlin.coroutines.cancellation.CancellationException
import retrofit2.HttpException

/**
 * Runs one server call: its answer as HttpResult.Success, or HttpResult.Error with the failure's
 * message (and the HTTP status as code, where there is one) when the call throws.
 */
suspend fun <T : Any> httpRequest(call: suspend () -> T): HttpResult<T> = try {
    HttpResult.Success(call())
} catch (e: CancellationException) {
    // Rethrown so that cancelling the coroutine still cancels it rather than turning into an
    // Error.
    throw e
} catch (e: HttpException) {
    // For a 404, this gives the reason phrase and code 404.
    HttpResult.Error(e.message(), e.code())
} catch (e: Exception) {
    HttpResult.Error(e.message ?: e.toString())
}
