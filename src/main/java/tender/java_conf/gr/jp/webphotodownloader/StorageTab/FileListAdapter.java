/*
 * Binds the storage rows built by StorageFragment, each with a thumbnail, a name and a delete
 * button. Tapping the thumbnail or the name of a directory or ".." row calls FileItem.open, which
 * makes the fragment list that path and set a new adapter. For a file row, the tap starts
 * FullscreenActivity with the file path in the "filepath" extra. The delete button asks for
 * confirmation, then deletes the file or the whole directory tree and drops the row from the
 * shared list.
 */
package tender.java_conf.gr.jp.webphotodownloader.StorageTab;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MainActivity;
import tender.java_conf.gr.jp.webphotodownloader.R;
import tender.java_conf.gr.jp.webphotodownloader.StorageTab.FullScreenUtility.FullscreenActivity;

public class FileListAdapter extends ArrayAdapter<FileItem> {

    private List<FileItem> items;
    private int layoutId;
    private LayoutInflater inflater;
    private MainActivity activity;

    /**
     * @param context
     * @param textViewResourceId リソースID
     * @param objects  リストデータ
     */
    public FileListAdapter(Context context, int textViewResourceId, List<FileItem> objects) {
        super(context, textViewResourceId, objects);
        // The context must be MainActivity or this cast throws; its application context is used
        // for the fullscreen intent.
        activity = (MainActivity)context;
        this.layoutId = textViewResourceId;
        this.items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Works depth first, so children go before their directory, because File.delete does not
     * remove a directory that still has entries. Example: for dir/a.jpg and dir/sub/b.png, b.png
     * goes before sub, and both sub and a.jpg go before dir.
     */
    private static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is rebound fully below, including fresh listeners, so nothing carries
        // over from its previous item.
        if (convertView == null) {
            // 受け取ったビューがnullなら新しくビューを生成
            view = inflater.inflate(layoutId, null);
        }
        FileItem item = items.get(position);

        // ここで各ウィジェットにデータを設定する
        SimpleDraweeView sdw = view.findViewById(R.id.fileTypeView);
        sdw.setImageURI(item.getThumbnailUri());
        sdw.setOnClickListener(new View.OnClickListener() {
            // Each listener keeps the position it was bound with and looks the item up again at
            // click time.
            int index = position;
            @Override
            public void onClick(View v) {
                FileItem item1 = items.get(index);
                if (item1.isNavigable()) {
                    item1.open();
                } else {
                    // Open fullscreen view
                    try {
                        Intent intent = new Intent(activity.getApplicationContext(), FullscreenActivity.class);
                        intent.putExtra("filepath", item1.getPath());
                        // Any exception while building or starting the intent is caught, and the
                        // tap then has no effect.
                        getContext().startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            }
        });

        ImageButton deleteButton = view.findViewById(R.id.deleteImageButton);
        // The button is hidden only for the ".." row, so the parent directory cannot be deleted
        // from here.
        deleteButton.setVisibility(item.getDeleteVisibility());

        deleteButton.setOnClickListener(new View.OnClickListener() {

            int index = position;
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(R.string.delete_title)
                        .setMessage(R.string.delete_message)

                        .setPositiveButton(R.string.delete_done, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                FileItem item = items.get(index);
                                File folder = new File(item.getPath());

                                try {
                                    // If deleting throws, the remove and refresh below are skipped
                                    // and the row stays listed.
                                    deleteRecursively(folder);
                                    // Removes by the bound index from the list shared with
                                    // StorageFragment; notifyDataSetChanged then rebinds every
                                    // row, so later rows get their shifted positions.
                                    items.remove(index);
                                    notifyDataSetChanged();
                                } catch (Exception e) {

                                }

                            }
                        }
                        )
                        .setNegativeButton(R.string.delete_cancel, null)
                        .show();
            }
        });

        TextView t = view.findViewById(R.id.filename);
        t.setText(item.getName());
        // This does the same as the thumbnail tap, so either part of the row opens the item.
        t.setOnClickListener(new View.OnClickListener() {
            int index = position;
            @Override
            public void onClick(View v) {
                FileItem item1 = items.get(index);
                if(item1.isNavigable()) {
                    item1.open();
                } else {
                    try {
                        Intent intent = new Intent(activity.getApplicationContext(), FullscreenActivity.class);
                        intent.putExtra("filepath", item1.getPath());
                        getContext().startActivity(intent);
                    } catch(Exception e){e.printStackTrace();}
                }
            }
        });
        return view;
    }

}
