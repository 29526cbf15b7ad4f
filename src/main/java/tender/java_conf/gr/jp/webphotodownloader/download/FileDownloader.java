/*
 * Starts one download through PRDownloader as soon as it is constructed, saving the URL into the
 * given folder with the given file name. While the download runs it sends progress percentages as
 * local broadcasts. On completion it shows the given message as a toast unless the message is
 * empty, then sends the same download broadcast that captured-image saves send. On failure it
 * shows the error toast, and callers do not keep the object.
 */
package tender.java_conf.gr.jp.webphotodownloader.download;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.R;

public class FileDownloader {

    public FileDownloader(String url, String path, String filename, final String message){

        // build() returns the request, the listeners are attached to it, and start() queues the
        // download; nothing is handed back to the caller.
        PRDownloader.download(url, path + "/", filename)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    // The start, pause and cancel callbacks are empty, so only progress,
                    // completion and error reach the rest of the app.
                    @Override
                    public void onStartOrResume() {
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() { }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        //ローカルブロードキャストを飛ばす
                        Intent intent = new Intent(MyApplication.getInstance().getString(R.string.ACTION_DownloadProcess));
                        // Progress is sent as a whole percent, as a long. For example, 512 of 2048
                        // bytes gives 25. Multiplying before dividing keeps the fraction from
                        // truncating to 0. An unknown or zero total gives 0.
                        intent.putExtra("progress", progress.totalBytes > 0 ? progress.currentBytes * 100L / progress.totalBytes : 0L);
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // An empty message skips the toast, but the completion broadcast below is
                        // still sent.
                        if (!message.isEmpty()) {
                            Toast.makeText(MyApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                        //ローカルブロードキャストを飛ばす
                        Intent intent = new Intent(MyApplication.getInstance().getString(R.string.ACTION_Download));
                        LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                    }
                    // No broadcast is sent on error, so receivers of the download action hear only
                    // about finished downloads.
                    @Override
                    public void onError(com.downloader.Error error) {
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(), MyApplication.getInstance().getResources().getString(R.string.appdownload_error), Toast.LENGTH_LONG).show();
                    }
                });
    }
}
