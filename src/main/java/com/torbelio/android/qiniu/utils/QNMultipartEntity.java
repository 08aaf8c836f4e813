/*
 * Builds a multipart/form-data body with a random boundary: addField appends text parts to a
 * buffer, addFile records one file part header and its source, and writeTo writes the fields and
 * header, then the file in 64 KiB chunks, then the closing boundary. addFile must be called before
 * writeTo or getContentLength.
 */
package com.torbelio.android.qiniu.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * 七牛上传用的multipart/form-data内容: 先写字段, 再写一个文件, 最后是结束分隔线。
 */
public class QNMultipartEntity extends AbstractHttpEntity {

	private String mBoundary;
	private StringBuilder mFields = new StringBuilder();
	private String mFileHead;
	private QNInputStreamAt mFile;

	public QNMultipartEntity() {
		// A UUID without dashes gives 32 hex characters, unlikely to occur in the content.
		mBoundary = UUID.randomUUID().toString().replace("-", "");
		setContentType("multipart/form-data; boundary=" + mBoundary);
	}

	public void addField(String name, String value) {
		mFields.append("--").append(mBoundary).append("\r\nContent-Disposition: form-data; name=\"")
				.append(name).append("\"\r\n\r\n").append(value).append("\r\n");
	}

	/**
	 * contentType为null时用application/octet-stream
	 */
	public void addFile(String name, String contentType, String fileName, QNInputStreamAt isa) {
		// A second call replaces the first, so only one file part is ever sent.
		mFileHead = "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: "
				+ (contentType == null ? "application/octet-stream" : contentType) + "\r\n\r\n";
		mFile = isa;
	}

	private byte[] getHead() throws IOException {
		return (mFields + mFileHead).getBytes("UTF-8");
	}

	private byte[] getTail() throws IOException {
		return ("\r\n--" + mBoundary + "--\r\n").getBytes("UTF-8");
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(getHead());
		long len = mFile.length();
		for (long off = 0; off < len; off += QNInputStreamAt.BUF_SIZE) {
			out.write(mFile.read(off, (int) Math.min(QNInputStreamAt.BUF_SIZE, len - off)));
		}
		out.write(getTail());
		out.flush();
	}

	@Override
	public long getContentLength() {
		try {
			// Head, file and tail are measured from the same UTF-8 bytes that writeTo sends, so
			// the declared length matches the written body.
			return getHead().length + mFile.length() + getTail().length;
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public InputStream getContent() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isRepeatable() {
		// Repeatable because each writeTo reads the temp file again from offset 0.
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
