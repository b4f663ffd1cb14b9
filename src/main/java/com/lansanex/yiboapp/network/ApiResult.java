/*
 * Gson fills these fields by reflection, so they have getters only.
 */
package com.lansanex.yiboapp.network;

/**
 * The envelope of the server's answers. A Java class, so that Kotlin reads its boolean getter
 * both as {@code isSuccess} and as {@code isSuccess()}.
 */
public class ApiResult<T> {
    private boolean success;
    private String msg;
    /**
     * A code of 0 on a failed answer is treated as an ended session by checkSessionValidity.
     */
    private int code;
    private T content;
    private String accessToken;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }

    public T getContent() {
        return content;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
