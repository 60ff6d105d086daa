package com.vm.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes zip files: whole archives from files, or entries added one by one to an open stream.
 */
public class ZipManager {

	/**
	 * Zips the files into zipFilePath, each entry named after its file's base name.
	 */
	public void zip(ArrayList<String> filePaths, String zipFilePath) throws IOException {
		ZipOutputStream zOut = createZipOutputStream(new FileOutputStream(zipFilePath));
		try {
			for (String filePath : filePaths) {
				addZipEntryToZip(filePath, new File(filePath).getName(), zOut);
			}
		} finally {
			zOut.close();
		}
	}

	public ZipOutputStream createZipOutputStream(OutputStream os) {
		return new ZipOutputStream(os);
	}

	/**
	 * Adds an entry holding the content as UTF-8; the stream stays open.
	 */
	public void addStringZipEntryToZip(String content, String entryName, ZipOutputStream zOut) throws IOException {
		zOut.putNextEntry(new ZipEntry(entryName));
		zOut.write(content.getBytes(StandardCharsets.UTF_8));
		zOut.closeEntry();
	}

	/**
	 * Adds an entry holding the file's bytes; the stream stays open.
	 */
	public void addZipEntryToZip(String sourceFilePath, String entryName, ZipOutputStream zOut) throws IOException {
		zOut.putNextEntry(new ZipEntry(entryName));
		InputStream in = new FileInputStream(sourceFilePath);
		try {
			CommonUtils.copyStream(in, zOut);
		} finally {
			in.close();
		}
		zOut.closeEntry();
	}
}
