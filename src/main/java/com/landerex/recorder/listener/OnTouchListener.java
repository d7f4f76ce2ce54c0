/*
 * Argument-less callback, implemented by code reacting to a touch.
 */
package com.landerex.recorder.listener;

/**
 * 触摸事件监听器
 */
public interface OnTouchListener {
    void onTouch();
}
