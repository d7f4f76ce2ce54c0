/*
 * Collects temporary MP4 segment paths, joins them into one MP4 at videoPath with mp4parser, saves
 * JPEG frames from the result into imagePath, checks files against upload limits and mutes or
 * restores the system and alarm streams. Segments are pushed with addData, the last one popped
 * with deleteData, and needCombine says whether more than one is waiting. combineFiles reports
 * progress 10 to 50 and getBitmapsFromVideo(true) goes on from 60 to 80, so the listener must be
 * set before either runs, as both call it without a null check. The saved volumes are static, so
 * they are shared by every instance.
 */
package com.landerex.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class  VideoHelper {
	
	private String imagePath;
	private String videoPath;
	/**
	 * Filled by the silent call of contronlVolume and read back by the restore call; before any
	 * silent call both are 0, so a restore then sets both streams to 0.
	 */
	private static int currentVolumeSystem;
	private static int currentVolumeAlerm;
	/**
	 * 15 × 1024 × 1024 = 15,728,640 bytes, the size limit used by canUpload.
	 */
	private final long MAX_LENGTH=(long) (1024*1024*15);
	private VideoProgressListener videoProgressListener;
	
	public void setVideoProgressListener(final VideoProgressListener videoProgressListener) {
		this.videoProgressListener = videoProgressListener;
	}
	
	public interface VideoProgressListener{
		public void progress(final int progress);
	}

	/**
	 * 
	 * @param context
	 * @param isSilent 是否是静音模式
	 */
	public void contronlVolume(Context context,final boolean isSilent) {
		AudioManager mAudioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);		
		Log.e("currentVolume", "ALARM>>>>current"+currentVolumeAlerm);
		try {
			// The current volumes are read before they are set to 0; in the other order the saved
			// values would be 0 and a later restore could not bring the sound back.
			if(isSilent){
				currentVolumeSystem = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
				Log.e("currentVolume", "STREAM_SYSTEM>>>>current"+currentVolumeAlerm);
				
				currentVolumeAlerm = mAudioManager .getStreamVolume(AudioManager.STREAM_ALARM); 
				mAudioManager .setRingerMode(AudioManager.RINGER_MODE_SILENT);
				mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0,0);
				mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0,0);
			
			}else{
				mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, currentVolumeSystem, 0);
				mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, currentVolumeAlerm, 0);
			}
		} catch (Exception e1) {			
			e1.printStackTrace();
		}				
	}
	
	private List<String> videoTempFiles;
	
	public VideoHelper() {
		videoTempFiles = new ArrayList<String>();
	}
	
	/**
	 * A single segment is already the whole video, so only two or more need joining.
	 */
	public boolean needCombine(){
		return videoTempFiles.size()>1;
	}
	
	/**
	 * Each call empties the folder, or creates it if missing, so frames saved earlier are gone
	 * after this returns.
	 */
	public String getImagePath(){
		File file=new File(imagePath);
		if(file.exists())
			FileUtil.deleteChildren(file);
		else
			file.mkdirs();
		return imagePath;
	}
	
	public void setImagePath(final String imagePath){
		this.imagePath = imagePath;
		File file=new File(imagePath);
		if(file.exists()){
			Log.e("VideoHelper", "VideoHelper>>>"+file.getAbsolutePath()+"已删除");
			FileUtil.deleteChildren(file);
		}	
			
		file.mkdirs();
	}
	/**
	 * Unlike setImagePath, files already in the folder are kept.
	 */
	public void setMsgImagePath(final String imagePath){
		this.imagePath = imagePath;
		File file=new File(imagePath);
		if (!file.exists()) {
			 file.mkdirs();
		}
		
	}
	public String getVideoPath(){
		return videoPath;
	}
	
	public void setVideoPath(final String videoPath) {
		this.videoPath = videoPath;
	}
	
	public void addData(String path) {
		videoTempFiles.add(path);
	}
	
	
	/**
	 * Removes only the most recently added segment and deletes its file. Returns true also when
	 * the list is empty or the file is missing, and false only if an exception is thrown; the
	 * result of delete is not checked.
	 */
	public boolean deleteData(){
		boolean result=true;
		if (!videoTempFiles.isEmpty()) {			
			try {
				String deleteFile = videoTempFiles.remove(videoTempFiles
						.size() - 1);
				File f = new File(deleteFile);
				Log.d("VideoHelper", f.getAbsolutePath());
				if (f.exists()) {
					f.delete();
				} else {
					Log.d("VideoHelper", "文件不存在...");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result=false;
			}
		}
		return result;
	}
	
	/**
	 * A new list replaces the old one after every listed file has been deleted.
	 */
	public void reset(){		
		for (String name : videoTempFiles) {
			File f = new File(name);
			if (f.exists()) {
				f.delete();
			} 
		}
		videoTempFiles = new ArrayList<String>();
	}
	
	/**
	 * A segment that MovieCreator cannot parse is logged and skipped. Tracks with handler "soun"
	 * go to one list and "vide" to another, and tracks of any other kind are dropped. Each list is
	 * joined in segment order into one AppendTrack, and the built container is written to
	 * videoPath. Returns videoPath on success and null on an IOException.
	 */
	public String combineFiles(){		
		videoProgressListener.progress(10);
		try {
			List<Track> videoTracks=new LinkedList<Track>();
			List<Track> audioTracks=new LinkedList<Track>();
			for(String videoPath:videoTempFiles){
				try {
					Movie m=MovieCreator.build(videoPath);
					for (Track t:m.getTracks()){
						if(t.getHandler().equals("soun"))
							audioTracks.add(t);
						if(t.getHandler().equals("vide"))
							videoTracks.add(t);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			videoProgressListener.progress(20);
			Movie result =new Movie();
			if(audioTracks.size()>0)
				result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
			if(videoTracks.size()>0)
				result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
			videoProgressListener.progress(40);
			Container out = new DefaultMp4Builder().build(result);
			FileChannel fc = new RandomAccessFile(String.format(this.videoPath), "rw")
					.getChannel();
			try {
				out.writeContainer(fc);
			} finally {
				fc.close();
			}
			videoProgressListener.progress(50);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}		
		return this.videoPath;
	}
	
	/**
	 * 从视频中提取图片
	 */
	public void getBitmapsFromVideo(final boolean isCombine) throws Exception{
	    MediaMetadataRetriever retriever = new MediaMetadataRetriever(); 
	    try {
	        retriever.setDataSource(videoPath);

	        String time;
	        if(isCombine){
		        videoProgressListener.progress(60);	        	
	        }else{
		        videoProgressListener.progress(10);
	        }
	        time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	        int seconds = Integer.valueOf(time);
	        // The duration is in milliseconds and is split by integer division: 25,000 ms gives
	        // 2500, so frames are taken at 2.5 s, 5 s, up to 25 s, and 25,009 ms also gives 2500.
	        int mSecond = seconds/10;//获取视频时间10等分
	        for(int i=1;i<=10;i++){
	            //(mSecond*i)*1000 单位是微秒 1毫秒=1000微秒 OPTION_CLOSEST_SYNC即取最近的关键帧
	            Bitmap bitmap = retriever.getFrameAtTime((mSecond*i)*1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
	            // A null frame is skipped, so fewer than ten images can be written.
	            if(bitmap ==null){
	                continue;
	            }
	            FileOutputStream fos;
	            // No separator is added here, so imagePath needs a trailing one, or the files land
	            // beside the folder under a longer name.
	            String path = imagePath+System.currentTimeMillis()+i+".jpg";
	            Log.e("getBitmapsFromVideo","path>>>"+path);
	            try {
	                fos = new FileOutputStream(path);
	                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	                fos.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	                retriever.release();
	                break;
	            }
	            
	        }
	        release(retriever);
	        videoProgressListener.progress(80);
	    } catch (Exception ex) {
	        ex.printStackTrace();
	        try {
	            retriever.release();
	        } catch (Exception releaseError) {
	            releaseError.printStackTrace();
	        }
	        throw new Exception(ex);
	    } 
	}
	/**
	 * 从视频中提取图片
	 */
	public String getBitmapsFromVideo(String videoPath) throws Exception{
		String imageName="";
		if(videoPath==null ||"".equals(videoPath)){
			Log.e("VideoHelper getBitmapsFromVideo ","videoPath is null");
			return "";
		}
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever(); 
			retriever.setDataSource(videoPath);
		
			// getFrameAtTime takes microseconds, so 1000 and 2000 are 1 ms and 2 ms into the
			// video.
			Bitmap frame = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			if(frame ==null){
				frame = retriever.getFrameAtTime(2000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				if(frame ==null){
					release(retriever);
					return "";
				}
			}
			FileOutputStream fos = null;
			imageName=System.currentTimeMillis()+"_pic.jpg";
			String path = imagePath+File.separator+imageName;
			Log.e("getBitmapsFromVideo","path>>>"+path);
			try {
				fos = new FileOutputStream(path);
				frame.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException closeError) {
						closeError.printStackTrace();
					}
				}
				imageName = "";
				retriever.release();
			}
			
		
			release(retriever);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex);
		}
		return imageName;
	}
	
	/**
	 * Any Throwable from release is passed on unchecked through rethrow, so callers don't declare
	 * it.
	 */
	private void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	/**
	 * The duration is cut to whole seconds: 59,999 ms gives 59. Any failure, such as a missing
	 * file or missing metadata, returns 0. The retriever is released in every case.
	 */
	public static int getVideoDuration(String videoPath) {
		int duration = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {

			retriever.setDataSource(videoPath);
			String time = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			duration = Integer.valueOf(time) / 1000;// 转换成秒
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception releaseError) {
				releaseError.printStackTrace();
			}
		}
		return duration;
	}
	
	/**
	 * 是否 可以上传文件到 服务器
	 * @param videoPath
	 * @return
	 */
	public String canUpload(String videoPath){
		String failTip="请选择小于60s的mp4文件";
		if(videoPath==null || "".equals(videoPath)){
			return failTip;
		}
		
		if(!videoPath.endsWith(".mp4")){
			return failTip;
		}
		try {
			File file=new File(videoPath);
			if(file.length()>MAX_LENGTH){
				return "请选择小于15M的视频";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		int duration=getVideoDuration(videoPath);
		if(duration==0||duration>60){
			return failTip;
		}
		return null;
	}
	
	// Rethrows any throwable without having to declare checked exceptions
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown as it is. T is
		// inferred as RuntimeException at the call site, and the return type exists only so
		// callers can write "throw rethrow(...)".
		throw (T) thrown;
	}
}
