/*
 * Checks for, downloads and unpacks a versioned resource archive to external storage, then lets
 * the user return to the caller with RESULT_OK. A HEAD request learns the archive size, and
 * checkDownloadFile compares it with a local progress record to show how much is left. A
 * Downloader then fetches the archive. When downloadListener gets DL_FINISH, the old extract
 * directory is cleared on one worker thread and extract() unpacks the zip on another. Every view
 * change goes through mHandler, so worker threads only post messages and never touch widgets. Each
 * step starts the next by sending the next MSG_* code, so the handler's switch is the state
 * machine for the whole flow.
 */
package com.tencent.game.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.game.qqrestaurantmini.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;

public class ResDownload extends Activity implements View.OnClickListener {

  /**
   * Action codes handled by downloadListener; DL_START and DL_PAUSED are accepted there but change
   * nothing.
   */
  static final int DL_START = 1;
  static final int DL_FINISH = 2;
  static final int DL_CANCEL = 3;
  static final int DL_PAUSED = 4;
  static final int DL_ERROR = 5;
  static final int DL_PROGRESS = 6;

  /**
   * Message.what codes, each handled by one case in setHandler's handler on the main thread.
   */
  public static final int MSG_INIT = 0;
  public static final int MSG_NONETWORK = 1;
  public static final int MSG_GETFILESIZE_DONE = 2;
  public static final int MSG_CHECKEXIST = 3;
  public static final int MSG_GETFILESIZE_FAIL = 4;
  public static final int MSG_CONSOLE_APPEND = 5;
  public static final int MSG_CONSOLE_CLEAN = 6;
  public static final int MSG_SPINNER_SHOW = 7;
  public static final int MSG_SPINNER_BAR_SHOW = 8;
  public static final int MSG_SPINNER_HIDE = 9;
  public static final int MSG_NOEXTERNALSTORAGE = 10;

  public static final int MSG_UPDATEPROGRESS = 11;

  public static final int MSG_EXTRACT_CLEAN = 12;
  public static final int MSG_EXTRACT_EXTRACT = 13;

  public static final int MSG_EXTRACT_DONE = 14;
  public static final int MSG_EXTRACT_FAIL = 15;
  public static final int MSG_UPDATEPROGRESS_EXTRACT_MAX = 16;
  public static final int MSG_UPDATEPROGRESS_EXTRACT = 17;
  public static final int MSG_UPDATEPROGRESS_EXTRACT_ADD = 18;

  /**
   * Modes passed to switchUI; UI_DONECHECK relabels and resizes but does not swap button rows.
   */
  public static final int UI_MAIN = 0;
  public static final int UI_DOWNLOAD = 1;
  public static final int UI_DONECHECK = 2;

  private String mPackageName;
  private int mVersionCode;
  public Handler mHandler;
  public ProgressBar mProgress;
  public TextView mTextView;
  public ScrollView mScrollView;
  /**
   * Archive length in bytes from the content-length header, reset to 0 before every size check; it
   * also becomes the progress bar maximum, and values beyond int range fail in parseInt and are
   * reported as an error.
   */
  public int mRemoteSize;
  public int mResult;

  /**
   * One dialog shared by spinner and bar modes; each show replaces it, and extraction progress
   * messages update whichever one is current.
   */
  public ProgressDialog mProgressDialog;

  public LinearLayout mLinearLayoutButton1;
  public LinearLayout mLinearLayoutButton2;
  public LinearLayout mLinearLayoutButton3;

  /**
   * Non-null from startDownload until DL_CANCEL, DL_ERROR or DL_FINISH arrives; pause, resume and
   * cancel check it for null first.
   */
  public Downloader mDownloader;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();

    mPackageName = intent.getStringExtra("packageName");
    // The extra arrives as a string, and a missing or non-numeric value makes parseInt throw; with
    // the package name it forms the remote archive name.
    mVersionCode = Integer.parseInt(intent.getStringExtra("versionCode"));
    
    setContentView(R.layout.qqrest_resdownload);
    // The handler must exist before consoleClean below and before the prompt's OK posts MSG_INIT.
    setHandler();

    Button btnDownWeb = (Button) findViewById(R.id.btn_down_web);
    btnDownWeb.setOnClickListener(this);
    Button btnUpdateNow = (Button) findViewById(R.id.btn_update_now);
    btnUpdateNow.setOnClickListener(this);
    Button btnEnterGame = (Button) findViewById(R.id.btn_enter_game);
    btnEnterGame.setOnClickListener(this);
    Button btnPauseResume = (Button) findViewById(R.id.btn_pause_resume);
    btnPauseResume.setOnClickListener(this);
    Button btnCancel = (Button) findViewById(R.id.btn_cancel);
    btnCancel.setOnClickListener(this);

    mProgress = (ProgressBar) findViewById(R.id.progressBar1);
    mTextView = (TextView) findViewById(R.id.tv_contents);
    mLinearLayoutButton1 = (LinearLayout) findViewById(R.id.linearLayoutButton1);
    mLinearLayoutButton2 = (LinearLayout) findViewById(R.id.linearLayoutButton2);
    mLinearLayoutButton3 = (LinearLayout) findViewById(R.id.linearLayoutButton3);
    // Row 2 holds the download controls; onKeyUp reads its visibility to tell whether a download
    // is running.
    mLinearLayoutButton2.setVisibility(View.GONE);
    mScrollView = (ScrollView) findViewById(R.id.scrollView1);

    // The size check waits for the traffic prompt, and because the dialog cannot be cancelled, its
    // OK button is the only way to post MSG_INIT.
    new AlertDialog.Builder(this).setTitle(R.string.dlgTitlePrompt)
        .setMessage(R.string.trafficPrompt)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            mHandler.sendEmptyMessage(MSG_INIT);
            return;
          }
        }).setCancelable(false).show();

    mResult = RESULT_CANCELED;
    consoleClean();
  }

  /**
   * Swaps button rows by re-anchoring row 3 above whichever of row 1 or row 2 is shown.
   */
  public void switchUI(int ui) {
    switch (ui) {
    case UI_MAIN:
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLinearLayoutButton3.getLayoutParams();
      lp.addRule(RelativeLayout.ABOVE, R.id.linearLayoutButton1);
      mLinearLayoutButton3.setLayoutParams(lp);
      mLinearLayoutButton1.setVisibility(View.VISIBLE);
      mLinearLayoutButton2.setVisibility(View.GONE);
      break;
    case UI_DOWNLOAD:
      lp = (RelativeLayout.LayoutParams) mLinearLayoutButton3.getLayoutParams();
      lp.addRule(RelativeLayout.ABOVE, R.id.linearLayoutButton2);
      mLinearLayoutButton3.setLayoutParams(lp);
      mLinearLayoutButton1.setVisibility(View.GONE);
      mLinearLayoutButton2.setVisibility(View.VISIBLE);
      // Resets the label on every new download so that the pause/resume toggle starts in the
      // running state.
      Button btnPauseResume = (Button) findViewById(R.id.btn_pause_resume);
      btnPauseResume.setText(R.string.btnPauseDownload);
      break;
    case UI_DONECHECK:
      // onClick reads this label as meaning the check is done, so pressing the button now starts a
      // download instead of re-checking.
      Button btnUpdateNow = (Button) findViewById(R.id.btn_update_now);
      btnUpdateNow.setText(R.string.btnUpdateNow);
      mProgress.setMax(mRemoteSize);
      break;
    default:
      break;
    }
    return;
  }

  public void setHandler() {
    // The handler is created on the UI thread in onCreate and bound to its looper, so every case
    // below may update views.
    mHandler = new Handler() {
      // 子类必须重写此方法，接受数据
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_INIT:
          getRemoteFileSize();
          break;
        case MSG_NONETWORK:
          new AlertDialog.Builder(ResDownload.this).setTitle(R.string.dlgTitlePrompt)
              .setMessage(R.string.noNetwrokPrompt)
              .setPositiveButton(R.string.btnOK, null).show();
          break;
        case MSG_NOEXTERNALSTORAGE:
          new AlertDialog.Builder(ResDownload.this).setTitle(R.string.dlgTitlePrompt)
              .setMessage(R.string.noExternalStorage)
              .setPositiveButton(R.string.btnOK, null).show();
          break;
        case MSG_GETFILESIZE_DONE:
          // A negative result means no usable partial file, so it counts as 0. Example: remote
          // 2,048,000 and record 512,000 give 1,536,000 bytes, shown as 1500k.
          long existSize = checkDownloadFile();
          if (existSize < 0) {
            existSize = 0;
          }
          long updateSize = mRemoteSize - existSize;
          consoleAppend("您需要更新" + updateSize / 1024 + "k数据以获得完整版，是否继续?");
          switchUI(UI_DONECHECK);
          mProgress.setProgress((int) existSize);
          break;
        case MSG_CHECKEXIST:
          // A valid partial record lets the user keep it; choosing No deletes the whole download
          // directory, record included, before the size is recomputed.
          if (checkDownloadFile() >= 0) {
            new AlertDialog.Builder(ResDownload.this).setTitle(R.string.dlgTitlePrompt)
                .setMessage(R.string.checkExist)
                .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    mHandler.sendEmptyMessage(MSG_GETFILESIZE_DONE);
                    return;
                  }
                }).setNegativeButton(R.string.btnNo, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    deleteDir(new File(getDownloadDir()));
                    mHandler.sendEmptyMessage(MSG_GETFILESIZE_DONE);
                    return;
                  }
                }).setCancelable(false).show();
          } else {
            mHandler.sendEmptyMessage(MSG_GETFILESIZE_DONE);
          }
          break;
        case MSG_CONSOLE_APPEND:
          String txt = (String) msg.obj;
          mTextView.append(txt + "\n");
          mScrollView.fullScroll(View.FOCUS_DOWN);
          break;
        case MSG_CONSOLE_CLEAN:
          mTextView.setText("");
          break;
        case MSG_SPINNER_SHOW:
          // The old dialog is dismissed before a new one is built, so spinner and bar styles never
          // share a dialog instance.
          if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
          }
          if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(ResDownload.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setTitle(R.string.dlgTitlePrompt);
            mProgressDialog.setCancelable(false);
          }
          String title = (String) msg.obj;
          if (title != null) {
            mProgressDialog.setMessage(title);
          } else {
            mProgressDialog.setMessage(getResources().getString(R.string.txtProgressDefault));
          }
          mProgressDialog.show();
          break;
        case MSG_SPINNER_BAR_SHOW:
          if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
          }
          if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(ResDownload.this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setTitle(R.string.dlgTitlePrompt);
            mProgressDialog.setCancelable(false);
          }
          String barTitle = (String) msg.obj;
          if (barTitle != null) {
            mProgressDialog.setMessage(barTitle);
          } else {
            mProgressDialog.setMessage(getResources().getString(R.string.txtProgressDefault));
          }
          mProgressDialog.show();
          break;
        case MSG_SPINNER_HIDE:
          // Dismisses the most recent dialog but keeps the field set, so later extraction progress
          // messages still reach it.
          mProgressDialog.dismiss();
          break;
        case MSG_UPDATEPROGRESS:
          // The DL_PROGRESS extra must be a Long byte count, truncated to int for the bar.
          mProgress.setProgress(((Long) msg.obj).intValue());
          break;
        case MSG_EXTRACT_CLEAN:
          switchUI(UI_MAIN);
          consoleAppend("开始解压");
          // Clearing runs off the UI thread. Messages are handled in order, so the bar dialog is
          // built before setSpinnerBarMax applies the countDir total, and deleteDir then adds one
          // step per entry it tries to delete.
          new Thread() {
            @Override
            public void run() {
              showSpinnerBar("清除旧文件");
              int num = countDir(new File(getExtractDir()));
              setSpinnerBarMax(num);
              deleteDir(new File(getExtractDir()));
              hideSpinner();
              // Extraction is posted only after clearing returns on the same thread, so the two
              // never overlap.
              mHandler.sendEmptyMessage(MSG_EXTRACT_EXTRACT);
            }
          }.start();

          break;
        case MSG_EXTRACT_EXTRACT:
          // The dialog is queued before the thread starts, so extract's max and progress messages
          // are handled after it exists.
          showSpinnerBar("解压中");
          new Thread() {
            @Override
            public void run() {
              extract();
              hideSpinner();
            }
          }.start();

          break;
        case MSG_EXTRACT_DONE:
          Button enterGame = (Button) findViewById(R.id.btn_enter_game);
          enterGame.setEnabled(true);
          consoleAppend("解压成功，可以进入游戏");
          break;
        case MSG_EXTRACT_FAIL:
          // A failed extraction starts over from the remote size check.
          mHandler.sendEmptyMessage(MSG_INIT);
          break;
        case MSG_UPDATEPROGRESS_EXTRACT_MAX:
          if (mProgressDialog != null) {
            mProgressDialog.setMax(msg.arg1);
          }
          break;
        case MSG_UPDATEPROGRESS_EXTRACT:
          if (mProgressDialog != null) {
            mProgressDialog.setProgress(msg.arg1);
          }
          break;
        case MSG_UPDATEPROGRESS_EXTRACT_ADD:
          if (mProgressDialog != null) {
            int prog = mProgressDialog.getProgress();
            prog++;
            mProgressDialog.setProgress(prog);
          }
          break;
        default:
          break;
        }
        return;
      }
    };
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_down_web:
      Uri uri = Uri.parse(getResources().getString(R.string.urlDownloadRes));
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startActivity(intent);
      break;
    case R.id.btn_update_now:
      // Network and storage are checked before the button label is read; either failure only shows
      // a dialog.
      if (checkNetwork() == false) {
        mHandler.sendEmptyMessage(MSG_NONETWORK);
      } else if (!checkExternalStorage()) {
        mHandler.sendEmptyMessage(MSG_NOEXTERNALSTORAGE);
      } else {
        String strUpdateNow = getResources().getString(R.string.btnUpdateNow);
        Button btnUpdateNow = (Button) findViewById(R.id.btn_update_now);
        // The button label doubles as state: once UI_DONECHECK has set it, the press downloads;
        // otherwise it repeats the size check.
        if (strUpdateNow.contentEquals(btnUpdateNow.getText())) {
          switchUI(UI_DOWNLOAD);
          startDownload();
        } else {
          getRemoteFileSize();
        }
      }
      break;
    case R.id.btn_enter_game:
      // Only this path sets RESULT_OK; every other way out leaves the activity's default cancelled
      // result.
      setResult(RESULT_OK);
      finish();
      break;
    case R.id.btn_pause_resume:
      String strPause = getResources().getString(R.string.btnPauseDownload);
      String strResume = getResources().getString(R.string.btnResumeDownload);
      Button btnPauseResume = (Button) findViewById(R.id.btn_pause_resume);
      CharSequence cs = btnPauseResume.getText();
      // State is read from the label text; the label toggles even when there is no downloader.
      if (strPause.contentEquals(cs)) {
        if (mDownloader != null) {
          mDownloader.pauseDownload();
        }
        btnPauseResume.setText(strResume);
      } else if (strResume.contentEquals(cs)) {
        if (mDownloader != null) {
          mDownloader.resumeDownload();
        }
        btnPauseResume.setText(strPause);
      }
      break;
    case R.id.btn_cancel:
      if (mDownloader != null) {
        mDownloader.cancelDownload();
      }
      // Cancelling does not reset the update button label, so pressing it again starts a fresh
      // Downloader without re-checking.
      switchUI(UI_MAIN);
      break;
    default:
      break;
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean ret = false;
    // Back is consumed while row 2 is visible; confirming cancels any download and finishes, and
    // declining leaves everything running.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (mLinearLayoutButton2.getVisibility() == View.GONE) {
        ret = super.onKeyUp(keyCode, event);
      } else {
        new AlertDialog.Builder(this).setTitle(R.string.dlgTitlePrompt)
            .setMessage("正在下载，是否退出？")
            .setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                if (mDownloader != null) {
                  mDownloader.cancelDownload();
                }
                finish();
              }
            }).setNegativeButton(R.string.btnCancel, null).show();
        ret = true;
      }
    } else {
      ret = super.onKeyUp(keyCode, event);
    }
    return ret;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  public void getRemoteFileSize() {
    // Cleared first so a failed request leaves no stale size for the next UI_DONECHECK.
    mRemoteSize = 0;
    if (checkNetwork() == false) {
      mHandler.sendEmptyMessage(MSG_NONETWORK);
    } else {
      new Thread(new Runnable() {
        @Override
        public void run() {
          // The HEAD request runs on its own thread because network I/O may not run on the main
          // thread; feedback goes through the posting helpers or runOnUiThread.
          AndroidHttpClient httpClient = AndroidHttpClient.newInstance("qqrestaurant");
          HttpHead httpHead = new HttpHead(getRemoteFileUrl());
          try {
            consoleAppend("检查更新文件...");
            showSpinner("连接下载服务器中");
            HttpResponse response = httpClient.execute(httpHead);
            hideSpinner();
            // Only a 200 reply with content-length moves on to MSG_CHECKEXIST; other statuses and
            // exceptions are just logged, and the button label stays as it was.
            if (response.getStatusLine().getStatusCode() == 200) {
              Header hdrLength = response.getFirstHeader("content-length");
              if (hdrLength != null) {
                mRemoteSize = Integer.parseInt(hdrLength.getValue());
                mHandler.sendEmptyMessage(MSG_CHECKEXIST);
              } else {
                runOnUiThread(new Runnable() {
                  public void run() {
                    new AlertDialog.Builder(ResDownload.this).setTitle(R.string.dlgTitlePrompt)
                        .setMessage("无法获取文件大小")
                        .setNegativeButton(R.string.btnOK, null).show();
                  }
                });
              }
            } else {
              consoleAppend("错误: " + response.getStatusLine().toString());
            }
          } catch (Exception e) {
            consoleAppend("错误: " + e.getMessage());
          } finally {
            hideSpinner();
          }
          httpClient.close();
        }
      }).start();
    }
  }

  /**
   * Posting helpers: each wraps its argument in a Message for mHandler, so any thread may call
   * them; the text is appended with a newline and scrolled into view.
   */
  public void consoleAppend(String text) {
    Message msg = mHandler.obtainMessage();
    msg.obj = text;
    msg.what = ResDownload.MSG_CONSOLE_APPEND;
    mHandler.sendMessage(msg);
  }

  public void consoleClean() {
    mHandler.sendEmptyMessage(ResDownload.MSG_CONSOLE_CLEAN);
  }

  public void showSpinner(String title) {
    Message msg = mHandler.obtainMessage();
    msg.what = ResDownload.MSG_SPINNER_SHOW;
    msg.obj = title;
    mHandler.sendMessage(msg);
  }

  public void showSpinnerBar(String title) {
    Message msg = mHandler.obtainMessage();
    msg.what = ResDownload.MSG_SPINNER_BAR_SHOW;
    msg.obj = title;
    mHandler.sendMessage(msg);
  }

  /**
   * The maximum travels in arg1 and applies to whichever dialog is current when the message is
   * handled.
   */
  public void setSpinnerBarMax(int max) {
    Message msg = mHandler.obtainMessage();
    msg.what = ResDownload.MSG_UPDATEPROGRESS_EXTRACT_MAX;
    msg.arg1 = max;
    mHandler.sendMessage(msg);
  }

  /**
   * Adds one step to the current dialog's progress; deleteDir calls it once per entry.
   */
  public void addSpinnerBarProgress() {
    mHandler.sendEmptyMessage(ResDownload.MSG_UPDATEPROGRESS_EXTRACT_ADD);
  }

  public void setSpinnerBarProgress(int progress) {
    Message msg = mHandler.obtainMessage();
    msg.what = ResDownload.MSG_UPDATEPROGRESS_EXTRACT;
    msg.arg1 = progress;
    mHandler.sendMessage(msg);
  }

  public void hideSpinner() {
    mHandler.sendEmptyMessage(ResDownload.MSG_SPINNER_HIDE);
  }

  /**
   * Reads the field directly, so it is accurate only when called on the UI thread.
   */
  public boolean isSpinnerShowing() {
    return mProgressDialog != null && mProgressDialog.isShowing();
  }

  /**
   * Resolves the package from this activity's own component through PackageManager and returns
   * null if the lookup fails; the directory paths are built from this value.
   */
  @Override
  public String getPackageName() {
    String ret = null;
    try {
      ActivityInfo actInfo = getPackageManager().getActivityInfo(getComponentName(),
          PackageManager.GET_SHARED_LIBRARY_FILES);
      ret = actInfo.packageName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return ret;
  }

  public boolean checkNetwork() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    // No active network, or one not yet CONNECTED, counts as offline.
    if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
      return true;
    }
    return false;
  }

  public boolean checkExternalStorage() {
    return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
  }

  /**
   * Free bytes are available blocks times block size, both held as long. Example: 1000 blocks of
   * 4096 bytes give 4,096,000.
   */
  public long getAvailaleSize() {
    File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
    StatFs stat = new StatFs(path.getPath());
    long blockSize = stat.getBlockSize(); // 获取块大小
    long availableBlocks = stat.getAvailableBlocks(); // 获取可用块的个数

    return availableBlocks * blockSize; // 空闲空间 = 块大小 * 可用块的个数
  }

  /**
   * Package name and version code are built into the name, so each version has its own archive and
   * its own local record.
   */
  public String getRemoteFileUrl() {
    return "http://downloads.example/restaurant/android_data_down/" + "assets_"
        + mPackageName + "_v" + mVersionCode + ".zip";
  }

  public String getRemoteFileName() {
    String url = getRemoteFileUrl();
    // Keeps the text after the last slash, giving assets_<package>_v<versionCode>.zip.
    String filename = url.substring(url.lastIndexOf('/') + 1, url.length());
    return filename;
  }

  /**
   * Both working directories live under external storage at Android/data/<package>/, are created
   * on first use, and end with a slash so callers append file names directly.
   */
  public String getDownloadDir() {
    File f = Environment.getExternalStorageDirectory();
    StringBuilder sb = new StringBuilder(f.getAbsolutePath());
    sb.append("/Android/data/");
    sb.append(getPackageName());
    sb.append("/resdownload/");
    String ret = sb.toString();
    File dir = new File(ret);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return sb.toString();
  }

  public String getExtractDir() {
    File f = Environment.getExternalStorageDirectory();
    StringBuilder sb = new StringBuilder(f.getAbsolutePath());
    sb.append("/Android/data/");
    sb.append(getPackageName());
    sb.append("/resextract/");
    String ret = sb.toString();
    File dir = new File(ret);
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return sb.toString();
  }

  public String getDownloadFilename() {
    return getRemoteFileUrl().substring(getRemoteFileUrl().lastIndexOf('/') + 1,
        getRemoteFileUrl().length());
  }

  /**
   * The record file <archive>.txt holds a byte count written with writeUTF-style length-prefixed
   * text. That count is returned only if the archive on disk is at least that long, and a missing
   * or unreadable record gives -1. Example: record 512000 with a 600,000-byte file gives 512000,
   * and a 400,000-byte file gives -1.
   */
  public long checkDownloadFile() {
    long ret = 0;

    String recordFile = getDownloadDir() + getDownloadFilename() + ".txt";
    RandomAccessFile raf = null;
    try {
      raf = new RandomAccessFile(recordFile, "r");
      String lenStr = raf.readUTF();
      ret = Long.parseLong(lenStr.trim());
    } catch (Exception e) {
      ret = -1;
    }
    File fExist = new File(getDownloadDir() + getDownloadFilename());
    long lenExist = fExist.length();
    if (lenExist < ret) {
      ret = -1;
    }
    if (raf != null) {
      try {
        raf.close();
      } catch (IOException e) {
      }
    }
    return ret;
  }

  /**
   * Builds a new Downloader around this activity on every call and replaces any earlier reference.
   */
  public void startDownload() {
    mDownloader = new Downloader(this);
    mDownloader.start();
  }

  /**
   * Does its UI work only by posting to mHandler, so it may be called from any thread; DL_FINISH
   * starts the clean-then-extract chain.
   */
  public void downloadListener(int action, Object extra) {
    switch (action) {
    case DL_START:
      break;
    case DL_PROGRESS:
      Message msg = mHandler.obtainMessage();
      msg.what = MSG_UPDATEPROGRESS;
      msg.obj = extra;
      mHandler.sendMessage(msg);
      break;
    case DL_PAUSED:
      break;
    case DL_CANCEL:
    case DL_ERROR:
      mDownloader = null;
      break;
    case DL_FINISH:
      mDownloader = null;
      consoleAppend("下载完成");
      mHandler.sendEmptyMessage(MSG_EXTRACT_CLEAN);
      break;
    default:
      break;
    }
    return;
  }

  /**
   * Runs on a worker thread. The bar max is set to the entry count and progress goes up once per
   * entry: three entries give max 3 and progress 1, 2, 3. Any exception is logged and posts
   * MSG_EXTRACT_FAIL, while success posts MSG_EXTRACT_DONE.
   */
  public void extract() {
    String filename = getDownloadDir() + getDownloadFilename();
    ZipFile zip = null;
    BufferedOutputStream bos = null;
    BufferedInputStream bis = null;
    String destDir = getExtractDir();
    byte[] buffer = new byte[1024];
    try {
      zip = new ZipFile(filename);
      int num = zip.size();

      setSpinnerBarMax(num);

      int progress = 0;
      Enumeration<? extends ZipEntry> enu = zip.entries();
      while (enu.hasMoreElements()) {
        progress++;
        setSpinnerBarProgress(progress);
        ZipEntry ze = enu.nextElement();

        if (ze.isDirectory()) {
          // Directory and file entries both go through resolveEntry, so a rejected path stops
          // extraction before anything is created for it.
          resolveEntry(destDir, ze.getName()).mkdirs();
        } else {
          File file = resolveEntry(destDir, ze.getName());
          File parent = file.getParentFile();
          // Parent directories are made here because a file entry may come before, or without, its
          // directory entry.
          if (parent != null && (!parent.exists())) {
            parent.mkdirs();
          }

          bis = new BufferedInputStream(zip.getInputStream(ze), 1024);
          bos = new BufferedOutputStream(new FileOutputStream(file), 1024);
          // Copies in 1 KB chunks until read returns -1, writing only the count actually read.
          while (true) {
            int count = bis.read(buffer, 0, 1024);
            if (count == -1) {
              break;
            }
            bos.write(buffer, 0, count);
          }
          bos.flush();
          bos.close();
          bis.close();
        }
      }

      zip.close();
      mHandler.sendEmptyMessage(MSG_EXTRACT_DONE);
    } catch (Exception e) {
      consoleAppend("解压错误:" + e.getMessage());
      mHandler.sendEmptyMessage(MSG_EXTRACT_FAIL);
    } finally {
      try {
        if (zip != null) {
          zip.close();
        }
        if (bos != null) {
          bos.close();
        }
        if (bis != null) {
          bis.close();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Both paths are made canonical, so ".." and links are resolved before comparing. A target is
   * accepted only if it equals the base or starts with the base plus a separator, so a sibling
   * such as resextract2 cannot match the resextract prefix. Example: an entry named ../x resolves
   * outside the base and throws an IOException, which extract reports as a failure.
   */
  private File resolveEntry(String destDir, String entryName) throws IOException {
    String basePath = new File(destDir).getCanonicalPath();
    File target = new File(destDir + entryName);
    String targetPath = target.getCanonicalPath();
    if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
      throw new IOException("Invalid zip entry: " + entryName);
    }
    return target;
  }

  /**
   * Counts every descendant but not the directory itself, and a plain file counts as 0. Example:
   * one file plus a subfolder holding two files gives 2 + 0 + 2 = 4.
   */
  private int countDir(File dir) {
    int ret = 0;
    if (dir.isDirectory()) {
      String[] children = dir.list();
      ret = children.length;
      for (int i = 0; i < children.length; i++) {
        ret += countDir(new File(dir, children[i]));
      }
    }
    return ret;
  }

  /**
   * Deletes depth first and returns false at the first child that fails, leaving the remaining
   * siblings in place. A plain file is deleted directly.
   */
  private boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
    }
    // The progress step is posted before the delete is tried, so it counts attempts rather than
    // successes, the starting directory included.
    this.addSpinnerBarProgress();
    // The directory is now empty so delete it
    return dir.delete();
  }

  /**
   * Logs the request line for a GET or the status line for a response, then every header as
   * name:value; any other message type logs only its headers.
   */
  public void verboseHttp(HttpMessage httpMsg) {
    if (httpMsg instanceof HttpGet) {
      consoleAppend(((HttpGet) httpMsg).getRequestLine().toString());
    } else if (httpMsg instanceof HttpResponse) {
      consoleAppend(((HttpResponse) httpMsg).getStatusLine().toString());
    }

    Header[] headers = httpMsg.getAllHeaders();
    for (int i = 0; i < headers.length; i++) {
      consoleAppend(headers[i].getName() + ":" + headers[i].getValue());
    }
  }
}
