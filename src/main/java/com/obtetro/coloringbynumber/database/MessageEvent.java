/*
 * Wraps an int code and an optional payload of type T. The code is fixed at construction, and the
 * one-argument constructor leaves data null, so receivers must check for null.
 */
package com.obtetro.coloringbynumber.database;

/**
 * An EventBus message: a code and an optional payload.
 */
public class MessageEvent<T> {
    private final int code;
    private T data;

    public MessageEvent(int code) {
        this.code = code;
    }

    public MessageEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
