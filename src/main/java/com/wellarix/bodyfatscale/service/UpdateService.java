/*
 * Downloads an APK update in the background, shows its progress in a notification and then offers
 * to install it. `onStartCommand` reads the `ApkUpdateInfo` extra, deletes a same-named old file,
 * posts the progress notification, resolves `apkFile` and queues the download on a single-thread
 * executor. The worker's `downloadApk` posts `MSG_PROGRESS` messages to a main-thread `Handler`,
 * then `MSG_COMPLETE` or `MSG_FAILED`. On completion the handler shows an install dialog over the
 * top activity; on failure it replaces the notification with one that restarts this service with
 * the same info. `apkFile`, `remoteViews`, `notification` and `notificationManager` must be set
 * before the download is queued, because the worker and handler read them.
 */
package com.wellarix.bodyfatscale.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.wellarix.bodyfatscale.R;
import com.wellarix.bodyfatscale.entity.net.ApkUpdateInfo;
import com.wellarix.bodyfatscale.module.home.HomeActivity;
import com.wellarix.bodyfatscale.storage.PreferenceHelper;
import com.wellarix.bodyfatscale.util.ActivityStack;
import com.wellarix.bodyfatscale.util.AppUtils;
import com.wellarix.bodyfatscale.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateService extends Service {

    private Intent notificationIntent;
    private PendingIntent pendingIntent;
    private RemoteViews remoteViews;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Assigned only when the start intent has extras, so a start without extras reuses the
     * previous info and downloads again.
     */
    private ApkUpdateInfo updateInfo;
    //文件夹的路径
    private final String downloadDir = "/bodyfatscale/UpdateFile/";
    //通知id
    private int notificationId = 0;
    //下载文件
    private File apkFile;
    //对话框对象
    private Dialog dialog;
    /**
     * 两个超时时间，在网络中我们可能需要对超时时间进行设置
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * `what` codes for messages from the worker thread to the handler in `startDownload`.
     */
    private static final int MSG_FAILED = 0, MSG_COMPLETE = 1, MSG_PROGRESS = 2;
    /** Single-thread executor running the download. */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public UpdateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The key "updateInfo" matches the one put by the retry intent in
                // `showFailNotification`.
                updateInfo = (ApkUpdateInfo) extras.getSerializable("updateInfo");
            }
        }
        if (updateInfo != null) {
            //删除之前存储的文件
            this.deleteOldApk(updateInfo.version_name);
            //显示进度notification并更新百分比
            showProgressNotification();
            // Must be assigned before `startDownload`, because the worker thread writes to
            // `apkFile.getPath()`.
            apkFile = getApkFile(this.updateInfo.version_name);

            //开始下载更新包
            startDownload(this.updateInfo);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 拿到文件对象
     */
    public File getApkFile(String versionName) {
        File file;
        // On the SD card only the directory is created and the file itself appears when
        // `downloadApk` opens it. In the cache directory the file is created now, and a failure is
        // only printed.
        if (StorageUtil.isSdCardMounted()) {
            File sdCardDir = StorageUtil.getSdCardDir();
            // SD卡根目录的文件
            File dirFile = new File(sdCardDir + downloadDir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // 创建文件
            file = new File(dirFile, buildApkName(versionName));
        } else {
            File cacheDir = StorageUtil.getAppCacheDir(UpdateService.this);
            file = new File(cacheDir, buildApkName(versionName));
            try {
                StorageUtil.createFile(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     * 删除上一次的包
     */
    private void deleteOldApk(String versionName) {

        // Only a file with exactly this version's name is removed, and only on the SD card. A
        // cache-directory copy is instead truncated when `downloadApk` opens it with append set to
        // false.
        String apkFileName = buildApkName(versionName);
        //获取文件夹
        if (StorageUtil.isSdCardMounted()) {
            // sdcard 可读可写
            File sdCardDir = StorageUtil.getSdCardDir();
            File sdApkDir = new File(sdCardDir + downloadDir);
            //判断文件存在情况
            if (sdApkDir.exists() && sdApkDir.isDirectory()) {
                File[] files = sdApkDir.listFiles();
                if (files != null) {
                    //有旧的版本需要删除
                    for (int i = 0; i < files.length; i++) {
                        if (apkFileName.equals(files[i].getName())) {
                            //删除文件
                            files[i].delete();
                            // File names in one directory are unique, so at most one match exists.
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * 显示进度notification并更新百分比
     */
    public void showProgressNotification() {
        //notificationManager:控制Notification
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        //创建notification
        Notification.Builder builder = new Notification.Builder(this);
        //更新进度条和百分比：remoteViews
        remoteViews = new RemoteViews(this.getPackageName(), R.layout.notification_item);
        //添加一个提示文字
        remoteViews.setTextViewText(R.id.notificationTitle, this.getResources().getString(R.string.string_process_download));
        //百分比
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        //设置进度条的百分比:max，progress，indeterminate
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);
        //设置SamllIcon
        builder.setSmallIcon(R.mipmap.ic_launcher);
        //设置自定义的view
        builder.setContent(remoteViews);
        // Tapping the progress notification opens `HomeActivity`, reusing it if it is already on
        // top.
        notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setPriority(Notification.PRIORITY_HIGH);
        notification = builder.build();
        notificationManager.notify(notificationId, notification);

    }

    private String buildApkName(String versionName) {
        // For example, `versionName` "1.2.0" yields the `string_apk_name` text followed by
        // "1.2.0.apk".
        final String apkName = AppUtils.getString(R.string.string_apk_name) + versionName + ".apk";
        return apkName;
    }

    /**
     * 下载文件
     */
    public long downloadApk(String updateUrl, String saveFile, Handler handler) throws Exception {

        // Returns the total number of bytes written; any error is thrown to `executeDownload`,
        // which reports it as `MSG_FAILED`.
        long fileSize = 0;
        long downSize = 0;
        HttpURLConnection connection = null;
        InputStream is = null;
        OutputStream os = null;
        int progress = 0;
        URL url = new URL(updateUrl);
        connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);

        fileSize = connection.getContentLength();
        // Only 404 is checked here; other HTTP error codes make `getInputStream` throw an
        // `IOException`.
        if (connection.getResponseCode() == 404) throw new Exception("fail!");
        is = connection.getInputStream();
        os = new FileOutputStream(saveFile, false);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) != -1) {
            os.write(buffer, 0, length);
            // 计算百分比
            downSize += length;
            // `percent` is the real percentage minus 5. The first chunk always posts 5, then each
            // chunk posts the next multiple of 5 while `percent` ≥ `progress`. With `fileSize`
            // 10000 and 1024-byte reads, read one gives `percent` 5 and posts 5, and read two
            // gives 15 and posts 10. The bar rises at most 5 points per read, so it can trail the
            // real value.
            long percent = ((downSize * 100) / fileSize) - 5;
            if (progress == 0 || percent >= progress) {
                progress += 5;
                //首先在通知栏更新一下进度
                Message message = Message.obtain();
                message.what = MSG_PROGRESS;
                // Boxed as an `Integer` and unboxed in the handler.
                message.obj = progress;
                handler.sendMessage(message);
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
        is.close();
        os.close();
        return downSize;
    }

    /**
     * 开始下载的方法
     */
    public void startDownload(ApkUpdateInfo updateInfo) {
        final String url = updateInfo.version_url;
        // With no looper given, the `Handler` binds to the calling thread's looper.
        // `onStartCommand` runs on the main thread, so notification and dialog work happens there
        // while the worker only posts messages.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PROGRESS:// 更新进度
                        int progress = (Integer) msg.obj;
                        // 更新进度的操作
                        remoteViews.setTextViewText(R.id.notificationPercent, progress + "%");
                        remoteViews.setProgressBar(R.id.notificationProgress, 100, progress, false);
                        // Re-posting the same notification object under the same id pushes the
                        // changed `RemoteViews` to the status bar.
                        notificationManager.notify(notificationId, notification);
                        break;
                    case MSG_COMPLETE: // 下载完成
                        // 下载状态设置为false
                        saveDownloadState(false);
                        // 弹出对话框
                        showInstallDialog(apkFile);
                        break;
                    case MSG_FAILED: // 下载失败
                        // 下载状态设置为false
                        saveDownloadState(false);
                        // 下载失败的 操作
                        showFailNotification();
                        break;
                    default:
                        // 终止下载的操作
                        stopService(notificationIntent);
                        break;
                }
            }
        };
        executeDownload(url, handler);
    }

    /**
     * 记录下载的状态
     */
    private void saveDownloadState(boolean state) {
        PreferenceHelper.putDefault(UpdateService.this, "save_down_apk_state_key", state);
    }

    /**
     * 下载失败的通知栏
     */
    private void showFailNotification() {
        //点击单独出现下载失败的通知方法
        Bundle extras = new Bundle();
        extras.putSerializable("updateInfo", updateInfo);
        final Intent intent = new Intent(UpdateService.this, UpdateService.class);
        intent.putExtras(extras);
        // Tapping the failure notification restarts this service with the same `updateInfo`,
        // repeating the whole sequence from `onStartCommand`.
        pendingIntent = PendingIntent.getService(UpdateService.this, 0, intent, 0);

        Notification.Builder builder = new Notification.Builder(this);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.string_download_fail));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        notification = builder.build();
        // Progress and failure notifications share `notificationId` 0, so this replaces the
        // progress notification.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 弹出Install对话框
     */
    private void showInstallDialog(final File apkFile) {
        ActivityStack activityStack = ActivityStack.getInstance();
        // The dialog needs an activity context, taken from the top of `ActivityStack`. With no
        // activity, nothing is shown and the file stays on disk.
        final Context context = activityStack.peek();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("下载完成提示");
            builder.setMessage("最新安装包已下载完成,请安装体验尝鲜!");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 安装Apk
                    installApk(dialog, apkFile, context);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            //获取Dialog对象
            Dialog dialog = builder.create();
            //设置Dialog大小
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            DisplayMetrics metrics = UpdateService.this.getResources().getDisplayMetrics();//获取屏幕大小
            WindowManager.LayoutParams params = dialogWindow.getAttributes();//获取对话框当前的参数值
            // For example, a 1080-pixel-wide screen gives a 864-pixel dialog.
            params.width = (int) (metrics.widthPixels * 0.8);
            dialogWindow.setAttributes(params);
            //显示Dialog
            dialog.show();
        }
    }

    private void installApk(DialogInterface dialog, File apkFile, Context context) {
        Uri fileUri;
        // Below Android N the installer gets a file URI; from N on it gets a `FileProvider`
        // content URI for this authority, readable through the grant flag added below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(apkFile);
        } else {
            fileUri = FileProvider.getUriForFile(context, "com.wellarix.bodyfatscale.fileprovider", apkFile);
        }
        Intent installIntent = new Intent("android.intent.action.VIEW");
        installIntent.addCategory("android.intent.category.DEFAULT");
        installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Required because the activity is started from a `Service` context rather than an
        // activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(installIntent);
        ActivityStack activityStack = ActivityStack.getInstance();
        // The installer is started first; then all activities are finished, the service stopped
        // and the process killed.
        activityStack.finishAll();
        dialog.dismiss();
        UpdateService.this.stopSelf();
        Process.killProcess(Process.myPid());
    }

    /**
     * 执行下载的方法
     *
     * @param url     Download address
     * @param handler Handler which will process download message
     */
    private void executeDownload(final String url, final Handler handler) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                try {
                    // `MSG_COMPLETE` is sent only for a non-empty file; if no bytes arrive, no
                    // message is sent and the notification stays at its last progress.
                    long fileLength = downloadApk(url, apkFile.getPath(), handler);
                    //通知下载完成
                    if (fileLength > 0) {
                        msg.what = MSG_COMPLETE;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    msg.what = MSG_FAILED;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        executor.execute(r);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // `shutdown` lets a running download finish but accepts no new tasks.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }
}
