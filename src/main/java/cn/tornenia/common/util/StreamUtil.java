/*
 * Shares one fixed file, report.html in the cache directory. writeStrToHtml overwrites it as
 * UTF-8, and readHtmlToInputStream then wraps it through FileUtility.getInputObject, so the write
 * has to come first.
 */
package cn.tornenia.common.util;

import cn.tornenia.AltaNorApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 举报内容页：先写入缓存目录的html文件，再作为上传流读出.
 */
public class StreamUtil {

	private static File getHtmlFile() {
		return new File(AltaNorApplication.getAppContext().getCacheDir(), "report.html");
	}

	public static void writeStrToHtml(String html) {
		try (FileOutputStream out = new FileOutputStream(getHtmlFile())) {
			out.write(html.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// A write failure is only logged, so a later read may find an older file or none.
			LogUtil.error("StreamUtil", "write html failed: " + e);
		}
	}

	public static InputObject readHtmlToInputStream() {
		try {
			return FileUtility.getInputObject(getHtmlFile().getPath());
		} catch (FileNotFoundException e) {
			LogUtil.error("StreamUtil", "read html failed: " + e);
			// A missing file gives an empty InputObject instead of null, so callers always get an
			// object.
			return new InputObject();
		}
	}
}
