/*
 * Argument-less callback, implemented by code reacting to a play event.
 */
package com.landerex.recorder.listener;

/**
 * 播放监听器
 */
public interface PlayListener {
    void onPlay();
}
