/*
 * Builds resource download URLs and per-user folders on external storage, downloads images and
 * voice clips to local files, and turns files into in-memory streams or zip archives. It also
 * manages one temporary crop image. Each folder getter reads the current user id and creates its
 * folder on demand. getZipPath writes into the msg zips folder, and the crop-file methods use the
 * user images folder. The download methods throw IOException on a non-200 status, while several
 * other helpers print the error and return null.
 */
package cn.altanor.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import cn.altanor.common.SysInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 文件工具类
 */
public class FileUtility {
	/**
	 * Name of the single temporary crop image. getTempCropedFile and cleanTempCropedFile both
	 * resolve it inside the user image folder.
	 */
	public static final String TEMP_CROPED_IMAGE_FILE = "tempCropedImage.jpg";
	/**
	 * @Title: getFileURL
	 * @Description: 获取文件所在url
	 */
	/**
	 * @param uuid 文件名
	 * @param type 文件类型(1:语音 其他:图片)
	 * @return
	 */
	public static String getFileURL(String uuid, int type) {

		// The resource base address comes first, then the uuid and an extension. For example, uuid
		// "abc" with type 1 gives base + "abc.amr", and any other type gives base + "abc.jpg".
		StringBuffer url = new StringBuffer(SysInfo.getResdownaddr());
		url.append(uuid);
		url.append(type == 1 ? ".amr" : ".jpg");
		// 返回地址
		return url.toString();
	}

	/**
	 * Path is external storage/altanor/<userid>/user/images. The user id is read on every call, so
	 * the path follows the current user. The mkdirs result is not checked.
	 */
	public static File getLocalUserImagePath() {
		File imagePath = null;
		// 获取内存卡的根目录，目录为手机插上内存卡，连上电脑，进入手机内存就能看到的一级目录
		File SDPath = Environment.getExternalStorageDirectory();
		// 在内存卡中创建项目文件夹，如果已经存在就不创建
		imagePath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator
				+ SysInfo.getUserid() + File.separator
				+ "user" + File.separator
				+ "images");
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		return imagePath;
	}
	
	/**
	 * Same layout as getLocalUserImagePath, with msg/images as the last two parts; the folder is
	 * created when absent.
	 */
	public static File getLocalMsgImagePath() {
		File imagePath = null;
		// 获取内存卡的根目录，目录为手机插上内存卡，连上电脑，进入手机内存就能看到的一级目录
		File SDPath = Environment.getExternalStorageDirectory();
		// 在内存卡中创建项目文件夹，如果已经存在就不创建
		imagePath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator
				+ SysInfo.getUserid() + File.separator
				+ "msg" + File.separator
				+ "images");
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		return imagePath;
	}
	
	/**
	 * @Title: getLocalDynamicImagePath
	 * @Description: 得到本地动态图片path
	 */
	public static File getLocalDynamicImagePath() {
		// Resolves to dynamic/images under the same per-user root as the other folder getters.
		File imagePath = null;
		// 获取内存卡的根目录，目录为手机插上内存卡，连上电脑，进入手机内存就能看到的一级目录
		File SDPath = Environment.getExternalStorageDirectory();
		// 在内存卡中创建项目文件夹，如果已经存在就不创建
		imagePath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator
				+ SysInfo.getUserid() + File.separator
				+ "dynamic" + File.separator
				+ "images");
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		return imagePath;
	}

	/**
	 * Folder for archives written by getZipPath: msg/zips under the per-user root.
	 */
	public static File getLocalMsgZipPath() {
		File imagePath = null;
		// 获取内存卡的根目录，目录为手机插上内存卡，连上电脑，进入手机内存就能看到的一级目录
		File SDPath = Environment.getExternalStorageDirectory();
		// 在内存卡中创建项目文件夹，如果已经存在就不创建
		imagePath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator
				+ SysInfo.getUserid() + File.separator
				+ "msg" + File.separator
				+ "zips");
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		return imagePath;
	}
	
	 
	/**
	 * msg/voice under the per-user root, created when absent.
	 */
	public static File getLocalMsgVoicePath() {
		File msgPath = null;
		// 获取内存卡的根目录，目录为手机插上内存卡，连上电脑，进入手机内存就能看到的一级目录
		File SDPath = Environment.getExternalStorageDirectory();
		// 在内存卡中创建项目文件夹，如果已经存在就不创建
		msgPath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator
				+ SysInfo.getUserid() + File.separator
				+ "msg" + File.separator
				+ "voice");
		if (!msgPath.exists()) {
			msgPath.mkdirs();
		}
		return msgPath;
	}
	
	/**
	 * 根据URI返回路径
	 * 
	 * @param c
	 * @param uri
	 * @return
	 */
	public static String pathFromUri(Context c, Uri uri) {
		// Returns null when the query gives no cursor or no rows. Otherwise it returns the DATA
		// column of the first row, which holds a file path for media-store image URIs.
		String path = null;
		// 从系统表中查找指定Uri对应的照片
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = c.getContentResolver().query(uri, // Uri
				proj, // 返回的column
				null, // where
				null, // selectionArgs
				null);
		if (null != cursor) {
			// 获得用户选择的图片的索引值
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将光标移至开头
			if (cursor.moveToFirst()) {
				// 根据索引值获取图片路径
				path = cursor.getString(column_index);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 文件命名
	 * @param sourcePath
	 * @param targetPath
	 */
	public static void renameFile(String sourcePath, String targetPath) {
		File org = new File(sourcePath);
		File target = new File(targetPath);
		// The boolean from renameTo is dropped, so the caller cannot tell whether the rename
		// happened.
		org.renameTo(target);
	}

	/**
	 * Fetches imgUrl with a new client and writes it to smallFilePath. The body is decoded to a
	 * Bitmap and re-encoded as JPEG at quality 100, so the stored file is JPEG whatever format the
	 * server sent.
	 */
	public static void downloadImage(String imgUrl, String smallFilePath)
			throws IOException {

		// 创建一个http请求
		HttpUriRequest request = new HttpGet(imgUrl.toString());
		// 默认的Http请求客户端
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				// 获取一个实体
				HttpEntity entity = response.getEntity();
				byte[] bytes = EntityUtils.toByteArray(entity);
				File file = new File(smallFilePath);
				FileOutputStream fileOutput = new FileOutputStream(file);

				Bitmap myImage = BitmapFactory.decodeByteArray(bytes, 0,
						bytes.length);
				// Data that BitmapFactory cannot decode leaves no file behind: the stream is
				// closed and the empty file deleted before the IOException is thrown.
				if (myImage == null) {
					fileOutput.close();
					file.delete();
					throw new IOException("Downloaded data is not a decodable image");
				}
				myImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);

				fileOutput.flush();
				fileOutput.close();
			} else {
				// No file is created for a status other than 200. For example, 404 gives "Download
				// failed, HTTP response code 404 - " followed by the reason phrase.
				throw new IOException("Download failed, HTTP response code "
						+ statusCode + " - " + statusLine.getReasonPhrase());
			}
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * Same request and status check as downloadImage, but the body bytes are written unchanged, so
	 * any format is kept.
	 */
	public static void downloadVoice(String imgUrl, String smallFilePath)
			throws IOException {

		// 创建一个http请求
		HttpUriRequest request = new HttpGet(imgUrl.toString());
		// 默认的Http请求客户端
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				// 获取一个实体
				HttpEntity entity = response.getEntity();
				byte[] bytes = EntityUtils.toByteArray(entity);
				File file = new File(smallFilePath);
				FileOutputStream fileOutput = new FileOutputStream(file);

				// 将字节内容转到文件
				fileOutput.write(bytes);

				fileOutput.flush();
				fileOutput.close();
			} else {
				throw new IOException("Download failed, HTTP response code "
						+ statusCode + " - " + statusLine.getReasonPhrase());
			}
		} catch (IOException e) {
			throw e;
		}
	}

	/**
	 * 根据文件位置，获取输入流
	 * @param path 文件位置
	 * @return
	 */
	public static InputStream getByteInputStream(String path) {
		// Reads the whole file into memory in 8000-byte chunks and closes the file before
		// returning, so the returned stream holds no file handle. Returns null when the file is
		// missing or a read fails.
		File f = new File(path);
		try {
			InputStream in = new FileInputStream(f);
			try {
				byte[] buff = new byte[8000];
				int bytesRead = 0;
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				while ((bytesRead = in.read(buff)) != -1) {
					bao.write(buff, 0, bytesRead);
				}
				byte[] data = bao.toByteArray();
				return new ByteArrayInputStream(data);
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 根据文件位置，获取具有输入流和文件字节大小的InputObject对象
	 * @param path 文件位置
	 * @return
	 */
	public static InputObject  getInputObject(String path) {
		// The stream is returned open, and the caller must close it. The length is the file size
		// from File.length at call time. Returns null when the file cannot be opened.
		File f = new File(path);
		try {
			InputStream in = new FileInputStream(f);
			InputObject object=new InputObject();
			object.setInput(in);
			object.setLength(f.length());
			return object;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 将多个文件压缩到内存流中
	 * @param files
	 * @return
	 */
	public static InputStream getZipInputStream(File[] files) {
		// The whole zip is built in memory. Entries are named by file name only, so two files with
		// the same name give a duplicate entry, which fails with an IOException. A file that is
		// missing or cannot be opened gives null; any other caught error still returns the bytes
		// written so far.
		InputStream bs = null;
		FileInputStream in = null;
		// Copy buffer; each read fills at most 1024 bytes of it.
		byte[] buf = new byte[1024];
		ByteArrayOutputStream byout = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(byout);

		try {
			for (int i = 0; i < files.length; i++) {
				in = new FileInputStream(files[i]);
				out.putNextEntry(new ZipEntry(files[i].getName()));
				int readLen = 0;
				while ((readLen = in.read(buf, 0, 1024)) != -1) {
					out.write(buf, 0, readLen);
				}
				out.closeEntry();
				in.close();
			}
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}

		bs = new ByteArrayInputStream(byout.toByteArray());
		return bs;
	}

	/**
	 * 获取指定的文件列表，返回压缩后的路径
	 * @param files
	 * @return
	 */
	public static String getZipPath(File[] files) {
		// The archive is written to a new file in the directory from getLocalMsgZipPath. Returns
		// null when an exception was caught.
		byte[] buf = new byte[1024];
		// The file is named by the current time in milliseconds, so two calls in the same
		// millisecond target the same file.
		File zipFile = new File(FileUtility.getLocalMsgZipPath(),
				System.currentTimeMillis() + ".zip");
		FileOutputStream fis;
		try {
			fis = new FileOutputStream(zipFile);

			ZipOutputStream out = new ZipOutputStream(fis);
			for (int i = 0; i < files.length; i++) {
				FileInputStream in = new FileInputStream(files[i]);
				// Each entry is named by the bare file name, the same as in getZipInputStream.
				out.putNextEntry(new ZipEntry(files[i].getName()));
				int readLen = 0;
				while ((readLen = in.read(buf, 0, 1024)) != -1) {
					out.write(buf, 0, readLen);
				}
				out.closeEntry();
				in.close();
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Reached only after out.close has finished writing the archive; the full path is returned
		// so callers can open or upload it.
		return zipFile.getAbsolutePath();
	}

	  
	/**
	 * Gives a file Uri for the temporary crop file, which getTempCropedFile first creates empty if
	 * absent.
	 */
	public static Uri getTempCropedURi() {
		return Uri.fromFile(getTempCropedFile());
	}

	/**
	 * createNewFile makes an empty file only when none exists; an existing file is returned with
	 * its content kept. Returns null when creation throws.
	 */
	public static File getTempCropedFile() {
		File f = new File(getLocalUserImagePath(), TEMP_CROPED_IMAGE_FILE);
		try {
			f.createNewFile();
		} catch (IOException e) {
			f = null;
		}
		return f;
	}

	/**
	 * Deletes the temporary crop file if it is present; the result of delete is not checked.
	 */
	public static void cleanTempCropedFile() {
		File f = new File(getLocalUserImagePath(), TEMP_CROPED_IMAGE_FILE);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Uses only the first photo. The short is widened to int, so 1 still selects .amr. An empty
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	public static String getFileURL(String[] photoList, short picture) {
		return getFileURL(photoList[0], (int) picture);
	}
	
	
	//保存图片到系统
	public static void saveFileToSystemGallery(String url,Context context,String imageName){
        // Registers the file at path url in the media store's external image table, with the
        // current time as the date taken and a fixed PNG MIME type. Only a record is inserted; no
        // bytes are copied.
        Log.i(" ---------------- ", url);
        ContentResolver cr = context.getContentResolver();
        Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String IMAGE_MIME_TYPE = "image/png";
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, IMAGE_MIME_TYPE);
        values.put(MediaStore.Images.Media.DATA, url);
        cr.insert(STORAGE_URI, values);
    }
}
