/*
 * Resolves download URLs and per-user local directories, downloads remote images, voice clips and
 * videos into given paths with Apache HttpClient, packs files or streams into zip archives in
 * memory or on disk, and manages temporary crop image files. The directory getters create their
 * folder when it is missing, so callers can write into the returned File right away. getZipPath
 * builds on getLocalMsgZipPath, and the crop-file helpers build on getLocalUserImagePath. Each
 * download holds the whole response in memory before writing it. saveFileToSystemGallery and
 * pathFromUri link local paths with MediaStore through a Context's ContentResolver.
 */
package cn.tornenia.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.tornenia.common.FileType;
import cn.tornenia.common.SysInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers for local paths, downloads, zip packing and temp crop files. Every local
 * directory lives under <external storage>/altanor/<SysInfo.getUserid()>, so the paths change
 * whenever the user id changes.
 */
public class FileUtility {

	/**
	 * Fixed file names inside the user images directory. Of these, only TEMP_CROPED_IMAGE_FILE is
	 * used here, by the no-argument crop helpers below.
	 */
	public static final String TEMP_BUSINESS_IMAGE_FILE = "tempBusinessImAGE1.jpg";

	public static final String TEMP_THIRD_IMAGE_FILE = "tempthirdImAGE.jpg";

	public static final String TEMP_CROPED_IMAGE_FILE = "tempCropedImage.jpg";

	/**
	 * Appends an extension chosen by type to the resource download base from SysInfo. For example,
	 * uuid "abc" with FileType.PICTURE gives base + "abc.jpg". A type that matches none of the
	 * four branches gets no extension.
	 */
	public static String getFileURL(String uuid, int type) {
		StringBuffer url = new StringBuffer(SysInfo.getResdownaddr());
		url.append(uuid);
		if (type == FileType.VOICE) {
			url.append(".amr");
		} else if (type == FileType.PICTURE) {
			url.append(".jpg");
		} else if (type == FileType.PICTURE_1) {
			url.append(".png");
		} else if (type == FileType.VIDEO) {
			url.append(".mp4");
		}
		return url.toString();
	}

	/**
	 * Builds exactly the same string as getFileURL, from the same SysInfo base and the same
	 * extension rules.
	 */
	public static String getFileCDNURL(String uuid, int type) {
		StringBuffer url = new StringBuffer(SysInfo.getResdownaddr());
		url.append(uuid);
		if (type == FileType.VOICE) {
			url.append(".amr");
		} else if (type == FileType.PICTURE) {
			url.append(".jpg");
		} else if (type == FileType.PICTURE_1) {
			url.append(".png");
		} else if (type == FileType.VIDEO) {
			url.append(".mp4");
		}
		return url.toString();
	}

	/**
	 * Returns .../altanor/<userid>/user/video and creates it when missing. The mkdirs result is
	 * ignored, so the File is returned even if creation failed.
	 */
	public static File getVideoPath() {
		File SDPath = Environment.getExternalStorageDirectory();
		File videoPath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator + SysInfo.getUserid()
				+ File.separator + "user" + File.separator + "video");
		if (!videoPath.exists()) {
			videoPath.mkdirs();
			LogUtil.error("getVideoPath", "videoPath>>>>> mkdirs");
		}
		LogUtil.error("getVideoPath",
				"videoPath>>>>>" + videoPath.getAbsolutePath());
		return videoPath;
	}

	/**
	 * Same layout as getVideoPath with a pic subfolder added, giving .../user/video/pic. Because
	 * mkdirs creates parent folders, this also creates the video folder when it is missing.
	 */
	public static File getVideoPicPath() {
		File SDPath = Environment.getExternalStorageDirectory();
		File videoPicPath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator + SysInfo.getUserid()
				+ File.separator + "user" + File.separator + "video"
				+ File.separator + "pic");
		if (!videoPicPath.exists()) {
			videoPicPath.mkdirs();
			LogUtil.error("getVideoPath", "videoPath>>>>> mkdirs");
		}
		LogUtil.error("getVideoPath",
				"videoPath>>>>>" + videoPicPath.getAbsolutePath());
		return videoPicPath;
	}

	/**
	 * Returns .../user/images for the current user id and creates it when missing. The temp crop
	 * files live here.
	 */
	public static File getLocalUserImagePath() {
		File SDPath = Environment.getExternalStorageDirectory();
		File imagePath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator + SysInfo.getUserid()
				+ File.separator + "user" + File.separator + "images");
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		return imagePath;
	}

	/**
	 * The per-user message folders are msg/images here and msg/zips and msg/voice below. Each is
	 * created with mkdirs when absent, and the mkdirs result is ignored.
	 */
	public static File getLocalMsgImagePath() {
		File SDPath = Environment.getExternalStorageDirectory();
		File imagePath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator + SysInfo.getUserid()
				+ File.separator + "msg" + File.separator + "images");
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		return imagePath;
	}

	/**
	 * Holds images under dynamic/images, in the same per-user tree as the other getters.
	 */
	public static File getLocalDynamicImagePath() {
		File SDPath = Environment.getExternalStorageDirectory();
		File imagePath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator + SysInfo.getUserid()
				+ File.separator + "dynamic" + File.separator + "images");
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		return imagePath;
	}

	/**
	 * Target folder for the archives that getZipPath writes.
	 */
	public static File getLocalMsgZipPath() {
		File SDPath = Environment.getExternalStorageDirectory();
		File imagePath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator + SysInfo.getUserid()
				+ File.separator + "msg" + File.separator + "zips");
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		return imagePath;
	}

	public static File getLocalMsgVoicePath() {
		File SDPath = Environment.getExternalStorageDirectory();
		File msgPath = new File(SDPath.getAbsoluteFile() + File.separator
				+ "altanor" + File.separator + SysInfo.getUserid()
				+ File.separator + "msg" + File.separator + "voice");
		if (!msgPath.exists()) {
			msgPath.mkdirs();
		}
		return msgPath;
	}

	/**
	 * 获取URI所对应的图像文件的真实路径
	 * 
	 * @param context
	 * @param uri
	 * @return 返回null表示没有得到对应的真实路径
	 */
	public static String pathFromUri(Context context, Uri uri) {
		String path = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// Asks the ContentResolver for the MediaStore DATA column of the uri. The result is null
		// when the query gives no cursor or the cursor has no rows.
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		if (cursor != null) {
			// getColumnIndexOrThrow throws IllegalArgumentException when the returned cursor lacks
			// the DATA column, so that case propagates instead of becoming null.
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Moves the file with File.renameTo. No result or exception reaches the caller when the move
	 * fails.
	 */
	public static void renameFile(String sourcePath, String targetPath) {
		File org = new File(sourcePath);
		File target = new File(targetPath);
		org.renameTo(target);
	}

	
	
	/**
	 * Blank input, as judged by StringUtility.isBlank, counts as missing and never reaches the
	 * File constructor.
	 */
	public static boolean checkFileExists(String absPath) {
		if (StringUtility.isBlank(absPath)) {
			return false;
		}

		File file = new File(absPath);
		return file.exists();
	}

	/**
	 * Blank input gives null. Otherwise the result is the path string as java.io.File normalizes
	 * it, so "a//b/" comes back as "a/b".
	 */
	public static String getFilePath(String absPath) {
		if (StringUtility.isBlank(absPath)) {
			return null;
		}

		File file = new File(absPath);
		return file.getPath();
	}

	/**
	 * Fetches the URL, decodes the body as a bitmap and re-encodes it as a JPEG at quality 100
	 * into smallFilePath, whatever the source format was. Each IOException, including the one
	 * raised for a non-200 status, is only printed, so the caller gets no sign of failure.
	 */
	public static void downloadImage(String imgUrl, String smallFilePath) {
		HttpUriRequest request = new HttpGet(imgUrl.toString());
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode != 200)
				throw new IOException("Download failed, HTTP response code "
						+ statusCode + " - "
						+ statusLine.getReasonPhrase());
			HttpEntity entity = response.getEntity();
			byte[] bytes = EntityUtils.toByteArray(entity);
			File file = new File(smallFilePath);
			// Opening the stream creates or truncates the file before decoding. When the body
			// cannot be decoded, the file is closed and deleted so that no empty file remains.
			FileOutputStream fileOutput = new FileOutputStream(file);
			Bitmap myImage = BitmapFactory.decodeByteArray(bytes, 0,
					bytes.length);
			if (myImage == null) {
				fileOutput.close();
				file.delete();
				throw new IOException("Downloaded data is not a decodable image");
			}
			
			myImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutput);

			fileOutput.flush();
			fileOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Writes the response body to smallFilePath byte for byte. A non-200 status or any I/O error
	 * reaches the caller as an IOException.
	 */
	public static void downloadVoice(String imgUrl, String smallFilePath) throws IOException{
		HttpUriRequest request = new HttpGet(imgUrl.toString());
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode != 200)
				throw new IOException("Download failed, HTTP response code "
						+ statusCode + " - "
						+ statusLine.getReasonPhrase());
			HttpEntity entity = response.getEntity();
			byte[] bytes = EntityUtils.toByteArray(entity);
			File file = new File(smallFilePath);
			FileOutputStream fileOutput = new FileOutputStream(file);
			fileOutput.write(bytes);
			fileOutput.flush();
			fileOutput.close();
		} catch (IOException e) {
			throw e;
		}

	}
	
	/**
	 * Copies the raw bytes like downloadVoice. A non-200 status writes nothing and returns
	 * normally, so a caller must check the file to notice it.
	 */
	public static void downloadMP4(String imgUrl, String smallFilePath) throws ClientProtocolException, IOException {
		HttpUriRequest request = new HttpGet(imgUrl.toString());
		HttpClient httpClient = new DefaultHttpClient();

		HttpResponse response = httpClient.execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			byte[] bytes = EntityUtils.toByteArray(entity);
			File file = new File(smallFilePath);
			FileOutputStream fileOutput = new FileOutputStream(file);
			fileOutput.write(bytes);

			fileOutput.flush();
			fileOutput.close();
		}
	}

	
	/**
	 * Reads the whole file into memory in 8000-byte chunks and returns a stream over that copy, so
	 * the file itself is closed before returning. A missing or unreadable file gives null.
	 */
	public static InputStream getByteInputStream(String path){
		File f = new File(path);
		InputStream in;
		try {
			in = new FileInputStream(f);
			byte[] buff = new byte[8000];
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			int bytesRead=0;
			while((bytesRead=in.read(buff))!=-1){
				bao.write(buff,0,bytesRead);
			}
			in.close();
			byte[] data = bao.toByteArray();
			return new ByteArrayInputStream(data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Throws FileNotFoundException when the file cannot be opened. Otherwise the caller owns the
	 * open stream inside the result and must close it. The length is File.length, read right after
	 * opening.
	 */
	public static InputObject getInputObject(String path) throws FileNotFoundException{
		File f = new File(path);
		InputStream in = new FileInputStream(f);
		InputObject io = new InputObject();
		io.setInput(in);
		io.setLength(f.length());
		return io;
	}
	
	/**
	 * Packs the files into a zip built in memory, with one entry per file named by its base name,
	 * and returns a stream over the finished bytes.
	 */
	public static InputStream getZipInputStream(File[] files){
		byte[] buf = new byte[1024];
		ByteArrayOutputStream byout = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(byout);
		try {
			// The inner finally closes each source file even when writing its entry fails.
			for(int i=0;i<files.length;i++){
				FileInputStream in = new FileInputStream(files[i]);
				try {
					out.putNextEntry(new ZipEntry(files[i].getName()));
					int readLen=0;
					while ((readLen=in.read(buf,0,1024))!=-1) {
						out.write(buf, 0, readLen);
					}
					out.closeEntry();
				} finally {
					in.close();
				}
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A file that is missing or cannot be opened gives null. After another error (a duplicate
		// name) the bytes written so far are still returned, so the archive may be incomplete.
		return new ByteArrayInputStream(byout.toByteArray());
	}
	
	/**
	 * Entry names come from currentTimeMillis, raised by one where needed so that each name is
	 * unique. Each input stream is closed after it is copied.
	 */
	public static InputStream getZipInputStream(InputStream[] inputStreams){
		byte[] buf = new byte[1024];
		ByteArrayOutputStream byout = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(byout);
		try {
			long lastName = 0;
			// If two streams are handled within the same millisecond, say 5000, the second entry
			// is named 5001 rather than repeating 5000.
			for(int i=0;i<inputStreams.length;i++){
				InputStream in = inputStreams[i];
				long name = System.currentTimeMillis();
				if (name <= lastName) {
					name = lastName + 1;
				}
				lastName = name;
				out.putNextEntry(new ZipEntry(String.valueOf(name)));
				int readLen=0;
				while ((readLen=in.read(buf,0,1024))!=-1) {
					out.write(buf, 0, readLen);
				}
				out.closeEntry();
				in.close();
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// An IOException ends the loop, and the bytes written up to that point are still
			// returned.
			e.printStackTrace();
		}
		return new ByteArrayInputStream(byout.toByteArray());
	}
	
	/**
	 * Writes the files into a new zip under getLocalMsgZipPath with a random 32-character hex name
	 * and returns its absolute path. Unlike getZipInputStream, failures propagate as IOException,
	 * and the zip stream is closed in every case.
	 */
	public static String getZipPath(File[] files) throws IOException{
		byte[] buf = new byte[1024];
		String absPath = getLocalMsgZipPath().getAbsolutePath() + File.separator + UUID.randomUUID().toString().replace("-", "") + ".zip";
		FileOutputStream fs = new FileOutputStream(new File(absPath));
		ZipOutputStream out = new ZipOutputStream(fs);
		try {
			for(int i=0;i<files.length;i++){
				FileInputStream in = new FileInputStream(files[i]);
				try {
					out.putNextEntry(new ZipEntry(files[i].getName()));
					int readLen=0;
					while ((readLen=in.read(buf,0,1024))!=-1) {
						out.write(buf, 0, readLen);
					}
					out.closeEntry();
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
		return absPath;
	}
	
	
	/**
	 * Wraps createTempCropedFile in a file Uri.
	 */
	public static Uri createTempCropedURi() {
		return Uri.fromFile(createTempCropedFile());
	}

	public static Uri createTempCropedURi(String filename) {
		return Uri.fromFile(createTempCropedFile(filename));
	}
	
	/**
	 * createNewFile leaves an existing file untouched and returns false, so a leftover crop file
	 * is reused as it is. Null comes back only when createNewFile throws.
	 */
	public static File createTempCropedFile() {
		File f = new File(getLocalUserImagePath(), TEMP_CROPED_IMAGE_FILE);
		try {
			f.createNewFile();
		} catch (IOException e) {
			f = null;
		}
		return f;
	}

	/**
	 * Same as above, with a name chosen by the caller inside the user images directory.
	 */
	public static File createTempCropedFile(String filename) {
		File f = new File(getLocalUserImagePath(), filename);
		try {
			f.createNewFile();
		} catch (IOException e) {
			f = null;
		}
		return f;
	}

	/**
	 * Deletes the default crop file if it is present, so that the next createTempCropedFile starts
	 * from an empty file.
	 */
	public static void cleanTempCropedFile() {
		File f = new File(getLocalUserImagePath(), TEMP_CROPED_IMAGE_FILE);
		if (f.exists()) {
			f.delete();
		}
	}

	public static void cleanTempCropedFile(String filename) {
		File f = new File(getLocalUserImagePath(), filename);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Builds the File, or the Uri below, without creating anything on disk, unlike
	 * createTempCropedFile.
	 */
	public static File getTempCropedFile(String filename) {
		return new File(getLocalUserImagePath(), filename);
	}

	public static Uri getTempCropedUri(String filename) {
		File f = new File(getLocalUserImagePath(), filename);
		return Uri.fromFile(f);
	}

	/**
	 * Uses only the first photo id. An empty array throws ArrayIndexOutOfBoundsException.
	 */
	public static String getFileURL(String[] photoList, short picture) {
		return getFileURL(photoList[0], (int) picture);
	}
	/**
	 * Only registers the given path with MediaStore and does not copy the file. It is recorded
	 * with the MIME type read from the file, or image/png when that cannot be read, with
	 * DATE_TAKEN set to now.
	 */
	public static void saveFileToSystemGallery(String url,Context context,String imageName){
		ContentResolver cr = context.getContentResolver();
        Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String IMAGE_MIME_TYPE = "image/png";
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes only the header, so the MIME type is read without allocating pixel memory. A
        // missing file or a non-image leaves outMimeType null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, opts);
        if (opts.outMimeType != null) {
            IMAGE_MIME_TYPE = opts.outMimeType;
        }
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.TITLE, imageName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, IMAGE_MIME_TYPE);
        values.put(MediaStore.Images.Media.DATA, url);
        cr.insert(STORAGE_URI, values);
	}
	/**
	 * Has no blank check, unlike checkFileExists. A null path throws NullPointerException from the
	 * File constructor.
	 */
	public static boolean isFileExist(String filePath){
		File file = new File(filePath);
		return file.exists();
	}
}
