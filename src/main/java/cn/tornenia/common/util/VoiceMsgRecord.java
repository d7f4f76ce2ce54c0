/*
 * Records microphone audio into an AMR narrowband file through MediaRecorder and reports progress
 * to a Handler supplied by the caller. startRecord prepares and starts the recorder, then starts a
 * background thread. While the status stays RECORDING, that thread adds 0.2 seconds every 200 ms
 * and posts a volume level. stopRecord stops and releases the recorder. The volatile status
 * carries the signal between the caller and the thread, and both hold the instance lock around
 * recorder use. The elapsed time is kept in a static field, so all instances share it.
 */
package cn.tornenia.common.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;

/**
 * 录音类，使用MediaRecorder进行录音
 */
public class VoiceMsgRecord
{
    
    /**
     * 空闲状态
     */
    public static final int STATUS_IDLE = 0;
    
    /**
     * 启动状态
     */
    public static final int STATUS_STARTING = 1;
    
    /**
     * 录音状态
     */
    public static final int STATUS_RECORDING = 2;
    
    /**
     * 停止状态
     */
    public static final int STATUS_STOPING = 3;
    
    /**
     * 录音的采样频率
     */
    private static int SAMPLE_RATE_IN_HZ = 8000;
    
    /**
     * 录制音频最长时间
     */
    public static int MAX_TIME = 60;
    /**
     * 录制音频最短时间
     */
    public static int MIX_TIME = 1;

    /**
     * 当前音频时长
     */
    private static float recodeTime = 0.0f;

    
    /**
     * Each startRecord creates a new recorder, and stopRecord releases it and sets it to null
     * inside the instance lock.
     */
    private MediaRecorder mMediaRecorder;
    
    private MediaPlayer mp = null;
    
    private File mRecAudioPath;
    
    /**
     * Volatile because the polling thread reads it on every loop pass while the caller's thread
     * changes it.
     */
    private volatile int status = STATUS_IDLE; 
    
    /**
     * Receives what=0 when the time limit is reached and what=1 with the volume level in arg1.
     */
    private Handler dispHandler = null;
    
    /**
     * When true, the polling thread still counts time but posts no volume messages.
     */
    public boolean isInRect = false;
    
    /**
     * 一般构造方法
     * 
     * @param dispHandler
     *            接收录音时长和音量消息的Handler
     */
    public VoiceMsgRecord(Handler dispHandler)
    {
    	mp = new MediaPlayer();
        this.dispHandler = dispHandler; 
    }
    
    /**
     * <p>
     * 开始录音
     * </p>
     */
    public void startRecord(String fileName) throws Exception
    {
        Log.e("CRMMessage", "start record");
    	// If any setup step or prepare throws, the catch releases the recorder, returns the status
    	// to IDLE and rethrows, so no recorder is left open.
    	status = STATUS_STARTING;
        File mRecAudioFile = new File(fileName);
        mMediaRecorder = new MediaRecorder();
        try {
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
        mMediaRecorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
        mMediaRecorder.prepare();
        } catch (Exception e) {
            mMediaRecorder.release();
            mMediaRecorder = null;
            status = STATUS_IDLE;
            throw e;
        }
        
        // 每200毫秒累计录音时长，并把当前音量级别发送给Handler；超过最长时间时发送消息0
        Runnable run = new Runnable() {

            public void run() {
                recodeTime = 0.0f;
                while (status == STATUS_RECORDING) {
                    // A MAX_TIME of 0 turns the limit off.
                    if (recodeTime >= VoiceMsgRecord.MAX_TIME
                            && VoiceMsgRecord.MAX_TIME != 0) {
                        dispHandler.sendEmptyMessage(0);
                    } else {
                        try {
                            Thread.sleep(200);
                            recodeTime += 0.2;
                            LogUtil.info("-----", "recodeTime ="+recodeTime);
                            synchronized (VoiceMsgRecord.this) {
                            // Status is checked again under the lock because stopRecord sets
                            // STOPING before it takes the same lock, so no amplitude read can
                            // happen on a released recorder.
                            if (status == STATUS_RECORDING && !isInRect) {
                                // getMaxAmplitude returns 0 to 32767, so the level runs from 1 to
                                // 13; for example 16384 * 13 / 32768 = 6, plus 1 gives 7.
                                int level = mMediaRecorder.getMaxAmplitude() * 13 / 32768 + 1;

                                Message msg = new Message();
                                msg.what = 1;
                                msg.arg1 = level;
                                dispHandler.sendMessage(msg);
                            }
                            }
                        } catch (InterruptedException ex) {
                        }
                    }
                }
            }
        };
        
        Thread t = new Thread(run);

        // The recorder starts and the status becomes RECORDING before the thread starts, so the
        // loop's first check passes.
        mMediaRecorder.start();
        status = STATUS_RECORDING;
        t.start();
    }
    
    /**
     * <p>
     * 停止录音
     * </p>
     */
    public void stopRecord()
    {
        // Only RECORDING leads to a stop; any other status leaves the recorder untouched.
        if (status == STATUS_RECORDING) {
            status = STATUS_STOPING;
            synchronized (this) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            status = STATUS_IDLE;
        }else if(status == STATUS_STARTING){
            Log.e("cn.altanor", "impossible");
        }
    }
    
    public int getRecordTime(){
        // Floors the shared elapsed seconds, so 3.4 gives 3.
        return (int)Math.floor(recodeTime);
    }
    
    public int getStatus() {
        return status;
    }

     
}
