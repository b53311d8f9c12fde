/*
 * A mutable box whose public value a callee overwrites to hand a second result back to its caller.
 */
package com.kk.dict.util;

/**
 * 带回一个结果的容器
 */
public class ResultHolder<T> {
    public T value;

    public ResultHolder(T value) {
        this.value = value;
    }
}
