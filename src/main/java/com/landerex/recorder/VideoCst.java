/*
 * Holds shared recording settings as static fields, with times in milliseconds: for example 60 *
 * 1000 = 60000 for the longest recording. Only QUALITY is not final, so code can change it while
 * running.
 */
package com.landerex.recorder;

public class VideoCst {
	
	/**
	 * 拍摄质量
	 */
	public static int QUALITY = 4;
	
	/**
	 * 录像大小设置 类型
	 */
	public static final int VEDIO_FORMAT = 2;
	
	
	/**
	 * 录制的最大时间
	 */
	public static final int MAX_RECORD_TIME = 60 * 1000;
	/**
	 * 录制的最小时间
	 */
	public static final int MIN_RECORD_TIME = 8 * 1000;
	
	/**
	 * 消息页录制的最大时间
	 */
	public static final int MAX_MSG_RECORD_TIME = 10 * 1000;
	
	/**
	 * 消息页录制的最小时间
	 */
	public static final int MIN_MSG_RECORD_TIME = 3 * 1000;
	
	
	public static final int MIN_RECORD_PROGRESS = 14;
	
	/**
	 * 视频文件后缀
	 */
	public static final String VEDIO_SUFFIX = ".mp4";
	/**
	 * 录制的最小时间
	 */
	public static final int recordingMinimumTime = 8000;
}
