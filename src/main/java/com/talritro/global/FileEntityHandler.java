/*
 * Copies an HTTP entity's body into a file, either from scratch or by appending to resume a
 * partial download. Progress is reported through an EntityCallBack after each chunk. Another
 * thread can cancel with setStop(true). The flag is checked before opening the stream, before
 * reading, and on every loop pass.
 */
package com.talritro.global;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class FileEntityHandler {
	private volatile boolean mStop = false;

	public boolean isStop() {
		return mStop;
	}

	public void setStop(boolean stop) {
		mStop = stop;
	}

	/**
	 * 下载文件
	 * 
	 * @param entity
	 *            ：http entity
	 * @param mCallBack
	 *            :回调接口
	 * @param filePath
	 *            :文件保存路径
	 * @param isHaveRang
	 *            :是否断点续传（追加到已有文件）
	 * @return 保存的文件，路径为空时返回 null
	 * @throws IOException
	 */
	public Object handleEntity(HttpEntity entity, EntityCallBack mCallBack, String filePath,
			boolean isHaveRang) throws IOException
	{
		// A null, empty or whitespace-only path skips all work and returns null.
		if (!TextUtils.isEmpty(filePath) && filePath.trim().length() != 0)
		{

			File file = new File(filePath);

			if (!file.exists())
			{
				file.createNewFile();
			}

			if (mStop)
			{
				return file;
			}

			FileOutputStream fos;
			long currentPosition = 0;
			if (isHaveRang)
			{
				// 获取本地文件的最后长度
				currentPosition = file.length();
				fos = new FileOutputStream(filePath, true);
			}
			else
			{
				fos = new FileOutputStream(filePath);
			}

			InputStream is = null;
			try
			{
			if (mStop)
			{
				return file;
			}

			is = entity.getContent();
			// The total counts bytes already on disk plus bytes still to arrive. For example, 400
			// bytes on disk and a content length of 600 give 1000, and copying stops at 1000. An
			// unknown length (-1, as with chunked transfer) copies until the stream ends.
			long totalSize = entity.getContentLength() < 0 ? Long.MAX_VALUE
					: entity.getContentLength() + currentPosition;

			// 如果本地文件长度小于 请求时的文件总长度， 则表示本地文件中的数据不完整
			if (currentPosition < totalSize && !mStop)
			{
				byte[] buffer = new byte[1024];
				int length = 0;
				while (!mStop && currentPosition < totalSize)
				{
					length = is.read(buffer, 0, buffer.length);

					if (length <= 0)
					{
						break;
					}
					fos.write(buffer, 0, length);
					currentPosition += length;

					mCallBack.callBack(totalSize, currentPosition, false);

				}
				// The final callback, with over set to true, is sent whether the copy finished,
				// the stream ended early, or the copy was stopped.
				mCallBack.callBack(totalSize, currentPosition, true);
				// A stop that leaves the file short is raised as an IOException after the final
				// callback.
				if (mStop && currentPosition < totalSize)
					throw new IOException("user stop download thread");
			}

			return file;
			}
			finally
			{
				try
				{
					if (is != null)
					{
						is.close();
					}
				}
				finally
				{
					fos.close();
				}
			}
		}
		return null;
	}
}
