/*
 * Copies the named files of one directory into a single zip archive in 8 KB chunks, naming each
 * entry by the file's bare name.
 */
package cn.tornenia.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件打包.
 */
public class ZipUtil {

	/**
	 * 将 dir 下的 files（文件名）打包为 dir + zipName + ".zip"，包内只保留文件名.
	 */
	public static void getZip(List<String> files, String dir, String zipName) throws IOException {
		// The archive path is plain string concatenation, so dir must end with a separator, while
		// entries resolve through new File(dir, path).
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dir + zipName + ".zip"));
		byte[] buf = new byte[8192];
		try {
			for (String path : files) {
				File file = new File(dir, path);
				zos.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				int n;
				while ((n = in.read(buf)) != -1) {
					zos.write(buf, 0, n);
				}
				in.close();
				zos.closeEntry();
			}
		} finally {
			zos.close();
		}
	}
}
