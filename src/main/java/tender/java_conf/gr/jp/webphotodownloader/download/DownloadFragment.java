/*
 * Shows the images found on the current page together with captured images, and saves them. A
 * local broadcast receiver, registered for three actions in onCreateView and removed in
 * onDestroyView, drives the list. A URL change clears the list and starts UrlScanner, each image
 * URL the scanner finds adds a web entry, and a capture adds an entry holding the application's
 * capture bitmap. The list and adapter are made in onCreateView; DownloadAdapter saves single
 * rows, and the floating button saves every row after a confirmation.
 */
package tender.java_conf.gr.jp.webphotodownloader.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.R;
import tender.java_conf.gr.jp.webphotodownloader.Utility.BaseFragment;

public class DownloadFragment extends BaseFragment {

    /**
     * Made in onCreateView and shared by reference with the adapter, so a row appears by adding
     * here and then calling notifyDataSetChanged.
     */
    private List<DownloadItem> items = null;
    private DownloadAdapter adapter = null;

    /**
     * Local broadcasts are delivered on the main thread, so list edits here stay in step with the
     * adapter; the scanner thread only sends intents and does not touch the list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //URLが変更された
            if (getString(R.string.ACTION_URL_UPDATE).equals(intent.getAction())) {
                //画像ＵＲＬをスキャン
                UrlScanner.startScan();
                //アダプタを一括クリア
                if(items != null) {
                    // Clearing after the scan has started still comes before any scan result,
                    // because those results arrive as later broadcasts handled on this same
                    // thread.
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
            }
            //画像ＵＲＬが追加された
            if (getString(R.string.ACTION_URL_LIST).equals(intent.getAction())) {
                //画像ＵＲＬを追加する
                String filename = intent.getStringExtra("filename");
                String url = intent.getStringExtra("url");
                // No check for an existing entry is made, so the same URL sent twice gives two
                // rows.
                DownloadItem item = new DownloadItem(filename, url);
                if(items != null) {
                    items.add(item);
                    adapter.notifyDataSetChanged();
                }
            }
            //キャプチャ画像が追加された
            if (getString(R.string.ACTION_CAPTURE).equals(intent.getAction())) {
                //キャプチャ画像を追加する（出力用ファイル名を生成）
                if(MyApplication.getInstance().captureBitmap != null) {
                    // The name is the 14-digit yyyyMMddHHmmss time plus ".jpeg", so two captures
                    // within the same second get the same file name.
                    String filename = getTimestamp() + ".jpeg";
                    // The url is null. Such items never reach FileDownloader, because isCaptured()
                    // routes them to the bitmap branch.
                    DownloadItem item = new DownloadItem(filename, null);
                    //キャプチャ画像のbitmapを持っていることを示す
                    item.setCaptured(true);
                    // The entry keeps a reference to whatever bitmap the application field holds
                    // now; that bitmap is used both for the row image and for saving later.
                    item.setBitmap(MyApplication.getInstance().captureBitmap);
                    items.add(item);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public static DownloadFragment newInstance() {
        return new DownloadFragment();
    }

    //Fragmentの同期タイミングによりAdapterが未インスタンス化になることがある
    public void refreshAdapter(){
        // Before onCreateView has run, the adapter is null and this call does nothing.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * SimpleDateFormat uses the device's default time zone and locale, and a new formatter is made
     * on each call.
     */
    public static String getTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        return df.format(date);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fragment用レイアウトファイルを参照
        View rootview = inflater.inflate(R.layout.fragment_download, container, false);

        //AdViewComponent
        AdView adView = rootview.findViewById(R.id.adView);

        //Broadcast event
        IntentFilter filter1 = new IntentFilter(getString(R.string.ACTION_URL_UPDATE));
        // The same receiver is registered once per action, and the single unregisterReceiver in
        // onDestroyView removes all three registrations.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter1);

        IntentFilter filter2 = new IntentFilter(getString(R.string.ACTION_URL_LIST));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter2);

        IntentFilter filter3 = new IntentFilter(getString(R.string.ACTION_CAPTURE));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter3);

        // A fresh list is made each time the view is created, so entries from an earlier view are
        // dropped; it must exist before the adapter, which holds this same list.
        items = new ArrayList<DownloadItem>();

        ListView listView = rootview.findViewById(R.id.downloadListView);
        DownloadAdapter adapter = new DownloadAdapter(getActivity(), R.layout.downloadlistitem, items, this);
        listView.setAdapter(adapter);
        // Kept in the field so the receiver and refreshAdapter can notify the adapter that the
        // list changed.
        this.adapter = adapter;

        //一括ダウンロードボタン
        FloatingActionButton fab = rootview.findViewById(R.id.floatingActionButton);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Nothing is saved until the positive button is pressed; the negative button just
                // closes the dialog.
                new AlertDialog.Builder(view.getContext())
                        .setTitle(R.string.appdownload_title)
                        .setMessage(R.string.appdownload_message)
                        .setPositiveButton(R.string.appdownload_done, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Read once on confirmation, so every item in this pass goes to
                                // the same folder.
                                String path = MyApplication.getPreferences().getString("current_path", null);

                                // Every item in the list is saved, not a user-picked subset.
                                // Captured items write the bitmap each one holds, and the
                                // others start web downloads. The completion dialog after this
                                // loop appears once downloads have started, before they finish.
                                for(int i=0;i<items.size();i++){

                                    DownloadItem item = items.get(i);
                                    if(item.isCaptured()){
                                        //アプリで取り込んだ画像を保存
                                        try {
                                            // Same save steps as the row button in
                                            // DownloadAdapter, so each captured item gets its own
                                            // toast and download broadcast.
                                            FileOutputStream fileOutputStream = new FileOutputStream(path + "/" + item.getFileName());
                                            item.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                            fileOutputStream.flush();
                                            fileOutputStream.close();
                                            //ローカルブロードキャストを飛ばす
                                            Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getResources().getString(R.string.appdownload_sucess), Toast.LENGTH_LONG).show();
                                            Intent intent = new Intent(MyApplication.getInstance().getString(R.string.ACTION_Download));
                                            LocalBroadcastManager.getInstance(MyApplication.getInstance()).sendBroadcast(intent);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getResources().getString(R.string.appdownload_error), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        //Web上に画像がある場合はダウンロードする
                                        new FileDownloader(item.getUrl(), path,
                                                item.getFileName(), MyApplication.getInstance().getResources().getString(R.string.appdownload_sucess));
                                    }
                                }

                                //完了ダイアログ
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.appquit_done)
                                        .setMessage(R.string.appdownload_sucess)
                                        .setPositiveButton("OK", null)
                                        .show();
                            }
                        })
                        .setNegativeButton(R.string.appdownload_cancel, null)
                        .show();
            }
        });
        return rootview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getActivity() is still attached during onDestroyView, so the same LocalBroadcastManager
        // instance used for registration is reached here.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
