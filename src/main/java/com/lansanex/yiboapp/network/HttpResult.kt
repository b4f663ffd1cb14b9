/*
 * Models a network result as either Success with non-null data or Error with a message and
 * optional code; each if-method runs its suspend block only for the matching case.
 */
package com.lansanex.yiboapp.network

/**
 * 统一的网络请求结果封装
 * 用于处理网络请求的不同状态
 */
sealed class HttpResult<out T : Any> {
    /**
     * 请求成功
     */
    class Success<T : Any>(val data: T) : HttpResult<T>()
    
    /**
     * 请求失败
     * @param message 错误消息
     * @param code 错误码（可选）
     */
    class Error(val message: String, val code: Int? = null) : HttpResult<Nothing>()

    /**
     * 请求成功时执行
     */
    suspend fun ifSuccess(block: suspend (T) -> Unit): HttpResult<T> {
        if (this is Success) {
            block(data)
        }
        /**
         * Returns the same instance either way, so calls chain as ifSuccess { }.ifError { }.
         */
        return this
    }
    
    /**
     * 请求失败时执行
     */
    suspend fun ifError(block: suspend (String) -> Unit): HttpResult<T> {
        if (this is Error) {
            block(message)
        }
        return this
    }

    /**
     * 请求失败时执行，包含错误码
     */
     suspend fun ifErrorWithCode(block: suspend (String, Int?) -> Unit): HttpResult<T> {
        if (this is Error) {
            block(message, code)
        }
        return this
    }
}
