/*
 * Binds the fragment's list of download entries to row views and wires each row's save button. Web
 * entries start a FileDownloader into the folder stored under "current_path". Captured entries are
 * compressed to JPEG at quality 100 into that same folder, then show a toast and send the same
 * local download broadcast that FileDownloader sends on completion. The list passed in is the one
 * DownloadFragment edits before calling notifyDataSetChanged.
 */
package tender.java_conf.gr.jp.webphotodownloader.download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.R;
import tender.java_conf.gr.jp.webphotodownloader.Utility.AlphaButton;

/**
 * Renders DownloadItem rows. A web image is loaded by URL and downloaded on its own. The captured
 * image is shown from the bitmap its item holds and written as JPEG.
 */
public class DownloadAdapter extends ArrayAdapter<DownloadItem> {

    private List<DownloadItem> items;
    private int resourceId;
    private LayoutInflater inflater;

    /**
     * The items reference is kept so getView reads the very list that DownloadFragment adds to and
     * clears.
     */
    public DownloadAdapter(Context context, int resourceId, List<DownloadItem> items, DownloadFragment fragment) {

        super(context, resourceId, items);
        this.resourceId = resourceId;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DownloadItem item;
        final View view;

        // Recycled rows are reused as they are; both branches below set the image, the text and
        // the click listener again, so a recycled row does not keep an earlier entry's picture or
        // action.
        if (convertView != null) {
            view = convertView;
            view.setVisibility(View.VISIBLE);
        } else {
            // Inflated without a parent, so layout parameters declared on the row layout's root
            // are not applied.
            view = inflater.inflate(resourceId, null);
            view.setVisibility(View.VISIBLE);
        }

        item = items.get(position);

        //WebサイトのＵＲＬ画像
        if(!item.isCaptured()){
            SimpleDraweeView mDraweeView = view.findViewById(R.id.my_image_view);
            mDraweeView.setImageURI(item.getUrl());
            TextView myFileText = view.findViewById(R.id.item_urltext);
            myFileText.setText(item.getFileName());

            //１枚ダウンロードボタン
            AlphaButton myAlphaButton = view.findViewById(R.id.download_btn);
            myAlphaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The folder is read at click time, so a folder changed after the row was
                    // drawn is still the one used.
                    String path = MyApplication.getPreferences().getString("current_path", null);
                    // The constructor starts the download itself, so the object is not kept.
                    new FileDownloader(item.getUrl(), path,
                            item.getFileName(), MyApplication.getInstance().getResources().getString(R.string.appdownload_sucess));
                }
            });
        }
        //アプリで取り込んだ画像
        else{
            SimpleDraweeView mDraweeView = view.findViewById(R.id.my_image_view);
            // Each captured row shows the bitmap that was captured when the item was added.
            mDraweeView.setImageBitmap(item.getBitmap());

            TextView myFileText = view.findViewById(R.id.item_urltext);
            myFileText.setText(item.getFileName());

            AlphaButton myAlphaButton = view.findViewById(R.id.download_btn);
            myAlphaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String path = MyApplication.getPreferences().getString("current_path", null);

                    //アプリで取り込んだ画像を保存
                    try {
                        // The file name is the timestamp name set when the capture was added, so
                        // saving the same row twice writes the same file again.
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
                }
            });
        }
        return view;
    }
}
