/*
 * Thread that downloads ResDownload's remote file into its download directory and resumes from the
 * bytes already on disk by sending an HTTP Range request. After each chunk the byte count is saved
 * to a record file named after the download plus .txt. Every state change is reported through
 * downloadListener. Other threads call pauseDownload, resumeDownload and cancelDownload, which
 * flip bPaused and bRunning and wake this thread from its wait on its own monitor. Completion is
 * judged only by comparing the byte count with mRemoteSize.
 */
package com.tencent.game.helper;

import android.net.http.AndroidHttpClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class Downloader extends Thread {
	private ResDownload mActivity;

	public boolean bPaused; // 下载人为暂停
	public boolean bRunning; // 下载运行状态控制

	public Downloader(ResDownload activity) {
		mActivity = activity;
		bPaused = false;
		bRunning = true;
	}

	public void run() {
		// A negative result is treated as nothing downloaded yet.
		long downloadedBytes = mActivity.checkDownloadFile(); // 本地已下载字节数
		if (downloadedBytes < 0)
			downloadedBytes = 0;
		// If the local count already equals mRemoteSize, DL_FINISH is sent without any network
		// request.
		if (downloadedBytes == mActivity.mRemoteSize) { // 检查下载状态是否正确
			/* 下载状态完成 */
			mActivity.downloadListener(ResDownload.DL_FINISH, null);
		} else {
			/* 下载状态未完成 */
			AndroidHttpClient httpClient = AndroidHttpClient
					.newInstance("qqrestaurant");
			HttpGet httpGet = new HttpGet(mActivity.getRemoteFileUrl());
			// With 4096 bytes on disk the header is bytes=4096-, asking only for the rest of the
			// file.
			httpGet.addHeader("Range", "bytes=" + downloadedBytes + "-");
			mActivity.verboseHttp(httpGet);
			RandomAccessFile rafRecord; // 记录文件
			RandomAccessFile rafDownload; // 下载文件
			boolean bError = false;
			try {
				// In rws mode every update reaches storage synchronously. If either file fails to
				// open, the client is closed, DL_ERROR is sent and the thread ends.
				rafRecord = new RandomAccessFile(mActivity.getDownloadDir()
						+ "/" + mActivity.getDownloadFilename() + ".txt", "rws");
				rafDownload = new RandomAccessFile(mActivity.getDownloadDir()
						+ "/" + mActivity.getDownloadFilename(), "rws");
			} catch (FileNotFoundException e1) {
				mActivity.consoleAppend(e1.getMessage());
				httpClient.close();
				/* 下载出错 */
				mActivity.downloadListener(ResDownload.DL_ERROR, null);
				return;
			}
			try {
				HttpResponse response = httpClient.execute(httpGet);
				mActivity.verboseHttp(response);
				mActivity.consoleAppend(response.getStatusLine().toString());
				// 206 means the range was honored; on 200 the server sends the whole file, so the
				// count resets to 0 and writing restarts at offset 0.
				if (response.getStatusLine().getStatusCode() != 200
						&& response.getStatusLine().getStatusCode() != 206)
					bError = true;
				if (response.getStatusLine().getStatusCode() == 200)
					downloadedBytes = 0; // 服务器不支持断点续传: 整个文件重新下载
				InputStream is = null;
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null)
					is = httpEntity.getContent();
				if (is != null && !bError) {
					/* 开始下载 */
					mActivity.downloadListener(ResDownload.DL_START, null);
					byte[] buf = new byte[10 * 1024];
					int bytesRead;
					rafDownload.seek(downloadedBytes);
					while (true) {
						// bPaused is checked again under the lock before wait, so a resume that
						// lands between the two checks is never missed; continue re-tests the flag
						// after waking.
						if (bPaused) {
							/* 人为暂停下载 */
							synchronized (this) {
								try {
									if (bPaused)
										wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							continue;
						}
						/* 正常下载 */
						bytesRead = is.read(buf);
						if (bytesRead != -1) {
							rafDownload.write(buf, 0, bytesRead);
							downloadedBytes += bytesRead;
							// The record is rewritten at offset 0 after every chunk, so it always
							// holds the number of bytes saved so far.
							rafRecord.seek(0);
							rafRecord.writeUTF(Long
									.toString(downloadedBytes)
									+ "          ");
							/* 下载进度 */
							mActivity.downloadListener(ResDownload.DL_PROGRESS, new Long(downloadedBytes));
						}
						// After a cancel, the chunk just read is still written before the loop
						// exits.
						if (bytesRead == -1 || !this.bRunning) {
							break;
						}
					}

				} else
					bError = true;
				// A cancelled transfer that is still short of mRemoteSize takes neither branch,
				// because cancelDownload has already sent DL_CANCEL.
				if (downloadedBytes == mActivity.mRemoteSize) {
					/* 下载状态完成 */
					mActivity.downloadListener(ResDownload.DL_FINISH, null);
				} else if (bError) {
					mActivity.consoleAppend(response.getStatusLine()
							.toString());
					mActivity.downloadListener(ResDownload.DL_ERROR, null);
				}
			} catch (Exception e) {
				mActivity.consoleAppend("错误: " + e.getMessage());
				mActivity.downloadListener(ResDownload.DL_ERROR, null);
			}
			// Both files are closed whatever the outcome; close failures are ignored.
			try {
				rafRecord.close();
				rafDownload.close();
			} catch (IOException e) {
			}
			httpClient.close();

		}
	}

	/* 暂停下载 */
	public void pauseDownload() {
		this.bPaused = true;
		mActivity.consoleAppend("已暂停");
	}

	/* 继续下载 */
	public void resumeDownload() {
		this.bPaused = false;
		synchronized (this) {
			this.notifyAll();
		}
		mActivity.consoleAppend("继续下载");
	}

	/* 取消下载 */
	public void cancelDownload() {
		// bPaused is cleared and waiters are woken so a paused thread leaves wait, reads at most
		// one more chunk and exits the loop.
		this.bRunning = false;
		this.bPaused = false;
		synchronized (this) {
			this.notifyAll();
		}
		mActivity.downloadListener(ResDownload.DL_CANCEL, null);
	}
}
