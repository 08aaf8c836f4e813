/*
 * Copies a stream into a temp file in the app cache, then serves byte ranges from it through one
 * RandomAccessFile, so the data can be read many times and in any order. crc32 and the multipart
 * entity both read it in BUF_SIZE chunks through read(offset, len).
 */
package com.torbelio.android.qiniu.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

/**
 * 上传内容在缓存目录里的临时副本, 可按位置读取并计算CRC32。close()删除临时文件。
 */
public class QNInputStreamAt implements Closeable {

	/**
	 * 64 KiB chunks: a 150,000-byte file is read as 65,536, 65,536 and 18,928 bytes.
	 */
	static final int BUF_SIZE = 64 * 1024;

	private File mFile;
	private RandomAccessFile mRaf;

	private QNInputStreamAt(File file) throws IOException {
		mFile = file;
		mRaf = new RandomAccessFile(file, "r");
	}

	/**
	 * 把流复制到临时文件并关闭它。复制失败时抛出RuntimeException。
	 */
	public static QNInputStreamAt fromInputStream(Context context, InputStream is) {
		File file = null;
		try {
			file = File.createTempFile("qiniu", ".tmp", context.getCacheDir());
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[BUF_SIZE];
			int n;
			while ((n = is.read(buf)) != -1) {
				fos.write(buf, 0, n);
			}
			fos.close();
			return new QNInputStreamAt(file);
		} catch (IOException e) {
			// Deletes the partial file before rethrowing, so a failed copy does not stay in the
			// cache.
			if (file != null) file.delete();
			throw new RuntimeException(e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	public long crc32() throws IOException {
		CRC32 crc = new CRC32();
		long len = length();
		for (long off = 0; off < len; off += BUF_SIZE) {
			// The last chunk is cut down to what is left, so readFully never runs past the end.
			crc.update(read(off, (int) Math.min(BUF_SIZE, len - off)));
		}
		return crc.getValue();
	}

	public long length() {
		return mFile.length();
	}

	public byte[] read(long offset, int len) throws IOException {
		byte[] b = new byte[len];
		mRaf.seek(offset);
		// readFully throws EOFException if fewer than len bytes remain after offset.
		mRaf.readFully(b);
		return b;
	}

	@Override
	public void close() throws IOException {
		mRaf.close();
		mFile.delete();
	}
}
