/*
 * Delivers either typed data on success or an error code and message.
 */
package com.peltelix.listener;

public interface ResponseCallback<T> {
    void onSuccess(T data);
    void onError(int code, String message);
}
