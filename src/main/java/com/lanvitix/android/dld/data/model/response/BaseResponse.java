package com.lanvitix.android.dld.data.model.response;

/**
 * The server's envelope: {"code":"OK","message":..,"data":..}. Java, because callers read it both
 * as properties and through getters.
 */
public class BaseResponse<T> {
    /**
     * code starts as "", so it is never null before a setter runs. message and data start null, so
     * an envelope without data gives null from getData.
     */
    private String code = "";
    private String message;
    private T data;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
