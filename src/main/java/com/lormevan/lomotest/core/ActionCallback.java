/*
 * Single-method callback that receives one value of type T.
 */
package com.lormevan.lomotest.core;

public interface ActionCallback<T> {
    void onAction(T arg);
}
