/*
 * Downloads an APK from a URL on a worker thread while a non-cancelable dialog shows progress,
 * then launches the system installer on the saved file. The worker reports through a Handler using
 * the status codes, and the Handler updates the bar, dismisses the dialog or shows a toast on the
 * thread that created this object. Callers construct it with the URL and then call
 * showDownloadDialog, which builds the dialog before starting the thread.
 */
package org.cocos2dx.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 下载APK
 * 
 */
public class DownloadApk {
	public static final int NO_SDCARD = 1;// sdcard卡不存在
	public static final int INSUFFICIENT_STORAGE = 2;// sd卡存储空间不足
	public static final int DOWNLOAD_ING = 3;// 正在下载中
	public static final int DOWNLOAD_FAILED = 4;// 下载失败
	public static final int DOWNLOAD_SUCCESS = 5;
	private Dialog mDownloadDialog;
	private int progress;
	private Context mContext;
	/**
	 * Static, so each constructor call replaces the URL seen by every instance's download thread.
	 */
	public static String strurl;
	public static String urlname;
	
	/**
	 * mSavePath and urlname are set only when external storage is mounted; otherwise the thread
	 * posts NO_SDCARD without using them.
	 */
	public DownloadApk(Context context,String url) {
		super();
		DownloadApk.strurl = url;
		this.mContext = context;
		if(isSdcardExist()){
			mSavePath = getSDcardPath() +"/"+this.mContext.getPackageName()+"/download";
			DownloadApk.urlname = this.mContext.getPackageName()+".apk";
		}
	}

	/**
	 * 保存路径
	 */
	private String mSavePath;

	private ProgressBar mProgressBar;

	/**
	 * A Handler built without a Looper binds to the constructing thread, so the object must be
	 * created on the UI thread for the dialog and toasts to work.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				mDownloadDialog.dismiss();
				// 安装apk
				installApk();
				return;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败,请检查网络", Toast.LENGTH_LONG)
						.show();
				return;
			case DOWNLOAD_ING:
				// Reads the shared progress field when the message is handled, so the bar shows
				// the latest value rather than the one at send time.
				mProgressBar.setProgress(progress);
				return;
			case INSUFFICIENT_STORAGE:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "sd卡存储空间不足", Toast.LENGTH_LONG).show();
				return;
			case NO_SDCARD:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "sd卡不存在", Toast.LENGTH_LONG).show();
				return;
			}
		};
	};

	/**
	 * 弹出软件更新对话框
	 */
	public void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		LinearLayout lineview = new LinearLayout(mContext);
		ProgressBar bar = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleHorizontal);
		lineview.setGravity(Gravity.CENTER);
		lineview.addView(bar, 300, 20);
		mProgressBar = bar;
		builder.setView(lineview);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		mDownloadDialog.setCancelable(false);
		// Must follow dialog creation, since the thread dismisses mDownloadDialog and the Handler
		// updates mProgressBar.
		downloadApk();
	}

	private void downloadApk() {
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {
		private long leftStore;

		public long getAvailableStore(String path) {
			if (!isSdcardExist()) {
				return -1;
			}
			// 取得sdcard文件路径
			StatFs statFs = new StatFs(path);
			// 获取block的SIZE
			long blockSize = statFs.getBlockSize();
			// 可使用的Block的数量
			long availableBlocks = statFs.getAvailableBlocks();
			// Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes
			// give 4,096,000; -1 is returned when storage is not mounted.
			leftStore = availableBlocks * blockSize;
			return leftStore;
		}

		public DownloadApkThread() {
			// Free space is measured once, when the thread object is built, and compared with the
			// response's content length before any bytes are read.
			this.leftStore = getAvailableStore(getSDcardPath());
		}

		@Override
		public void run() {
			int totalSize;// 下载包的总大小
			int downloadCount = 0;// 已经下载的大小
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection conn = null;
			try {
				if (isSdcardExist()) {
					File file = new File(mSavePath);
					if (!file.exists()) {
						file.mkdirs();
					}
					// The APK is saved in the app's own files folder, where no other app can replace it.
					mSavePath = mContext.getFilesDir().getPath();
					URL url = new URL(strurl);
					// 创建连接
					conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					totalSize = conn.getContentLength();
					if (totalSize > leftStore) {
						mHandler.sendEmptyMessage(INSUFFICIENT_STORAGE);
						return;
					}
					// 获取输入流
					is = conn.getInputStream();

					File saveDir = new File(mSavePath);
					if (!saveDir.exists()) {
						saveDir.mkdir();
					}
					File apkFile = new File(mSavePath, urlname);
					// 创建输出流
					fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[1024];
					// 循环读入
					while (true) {
						int ch = is.read(buf);
						// read returns -1 at end of stream; Math.max keeps that from lowering the
						// count.
						downloadCount += Math.max(ch, 0);
						// Example: 512,000 of 1,024,000 bytes gives 50; the float division keeps
						// every partial value from rounding down to 0.
						progress = (int) (((float) downloadCount / totalSize) * 100);
						// 更新进度条
						mHandler.sendEmptyMessage(DOWNLOAD_ING);
						// End of stream posts success, then closes the file and dismisses the
						// dialog.
						if (ch <= 0) {
							mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
							mDownloadDialog.dismiss();
							fos.close();
							is.close();
							return;
						}
						fos.write(buf, 0, ch);
					}
				} else {
					mHandler.sendEmptyMessage(NO_SDCARD);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);

			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private String getSDcardPath() {
		String path = null;
		File sdDir = null;
		boolean sdCardExist = isSdcardExist(); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		if (sdDir != null) {
			path = sdDir.toString();
		}
		return path;
	}

	/**
	 * 方法描述：判断SD卡是否存在
	 */
	private boolean isSdcardExist() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 安装APK
	 */
	private void installApk() {
		// The download thread switched mSavePath to the app's files folder, so this looks where
		// the file was written; a missing file ends the call silently.
		File apkfile = new File(mSavePath, urlname);
		if (!apkfile.exists()) {
			return;
		}
		// Readable by the installer, writable by this app alone.
		chmod("644",apkfile.getAbsolutePath());
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		// NEW_TASK lets the installer start from a Context that may not be an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);

	}

	private void chmod(String permission, String path) {
		try {
			String[] command = {"chmod", permission, path};
			Runtime runtime = Runtime.getRuntime();
			// exec starts the process without waiting for it, and any failure is ignored, so
			// installation goes ahead either way.
			runtime.exec(command);
		} catch (Exception e) {
		}
	}
}
