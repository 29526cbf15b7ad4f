/*
 * Browses storage one directory at a time, showing a parent entry, subdirectories and image files.
 * It keeps the current directory and layer in preferences across restarts. onCreateView restores
 * that state, registers a local receiver and builds the first listing from its own view. After
 * that, FileItem.open and the receiver both go through listDirectory, which saves the new state
 * and sets a new adapter. The directory text it shows is also the base path the new-folder dialog
 * creates under, and that dialog reloads through MainActivity's pager adapter.
 */
package tender.java_conf.gr.jp.webphotodownloader.StorageTab;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MainActivity;
import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.R;
import tender.java_conf.gr.jp.webphotodownloader.Utility.BaseFragment;

public class StorageFragment extends BaseFragment {

    /**
     * This is the path being listed; restoreState reads it from "current_path", and listDirectory
     * writes each new value back through saveState.
     */
    public String currentPath;
    /**
     * This is the layer passed to listDirectory; rows built from that listing pass it on plus one
     * when opened.
     */
    public int currentLayer;
    private ArrayList<FileItem> items = new ArrayList<FileItem>();
    /**
     * Cleared at the start of onCreateView and set at its end, whether or not storage could be
     * listed; reloadIfReady does nothing while it is false.
     */
    private boolean ready = false;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment StorageFragment.
     */
    public static StorageFragment newInstance() {
        return new StorageFragment();
    }

    /**
     * With no saved path, listing starts at the external storage root with layer 0, which is saved
     * at once so that downloads go there too.
     */
    private void restoreState() {
        currentPath  = MyApplication.getPreferences().getString("current_path", null);
        currentLayer = MyApplication.getPreferences().getInt("current_path_layer", 0);
        if (currentPath == null) {
            currentPath = Environment.getExternalStorageDirectory().getPath();
            saveState();
        }
    }
    private void saveState() {
        MyApplication.getPreferences().edit().putString("current_path", currentPath).commit();
        MyApplication.getPreferences().edit().putInt("current_path_layer", currentLayer).commit();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts carrying the download action cause a reload of the current
            // directory.
            if ( getString(R.string.ACTION_Download).equals(intent.getAction())) {
                reloadIfReady();
            }
        }
    };

    public void listDirectory(final String path, final int layer) {
        // The list is found through the activity, so this needs the fragment's view to be in the
        // activity's hierarchy.
        ListView lv = getActivity().findViewById(R.id.mainlistview);
        currentPath  = path;
        currentLayer = layer;
        // State is saved before the directory is read, so an unreadable path is still stored while
        // the list on screen stays as it was.
        saveState();

        File dir[] = FileItem.listFilesSafe(path);
        if (dir != null) {
            items = new ArrayList<FileItem>();

            File file = new File(path);
            // At the root getParent is null and listFilesSafe then returns null, so no ".." row is
            // added; an unreadable parent is skipped the same way.
            if (FileItem.listFilesSafe(file.getParent()) != null) {
                FileItem fi = new FileItem(file.getParent(), this, 0);
                items.add(fi);
            }

            for (int i=0; i<dir.length; i++) {
                FileItem.FileType t;
                // Anything that is not a plain file is listed as a directory, and plain files are
                // kept only with an image extension. Example: with a.jpg, notes.txt and sub, the
                // rows after ".." are a.jpg and sub, in listFiles order.
                if ( dir[i].isFile()) {
                    t = FileItem.FileType.File;
                    if ( !FileItem.isImageFile(dir[i].getName()) ) {
                        continue;
                    }
                } else {
                    t = FileItem.FileType.Dir;
                }
                FileItem fi = new FileItem(dir[i], t, this, layer);
                items.add(fi);
            }
            // Each call replaces the list and adapter with new ones instead of updating the
            // existing adapter.
            lv.setAdapter(new FileListAdapter(getActivity(), R.layout.mainlistitem, items));
            ((TextView)getActivity().findViewById(R.id.textView_dirname)).setText(new File(path).getPath());
        }
    }
    public void reloadIfReady() {
        if ( ready ) {
            listDirectory(currentPath, currentLayer);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ready = false;
        View view = inflater.inflate(R.layout.fragment_storage, container, false);

        AdView adView = view.findViewById(R.id.adView);

        IntentFilter filter;
        filter = new IntentFilter(getString(R.string.ACTION_Download));
        // The receiver is registered here and unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        restoreState();

        // Builds the same listing as listDirectory, but finds views in the freshly inflated view,
        // which is not yet attached to the activity, and does not save state again.
        File dir[] = FileItem.listFilesSafe(currentPath);
        if ( dir == null ) {
            // On failure the new-folder button gets no listener, but ready is still set, so a
            // later download broadcast retries the listing.
            Toast.makeText(getActivity(), "Failed to access storage", Toast.LENGTH_LONG).show();
            ready = true;
        } else {
            items = new ArrayList<FileItem>();
            File file = new File(currentPath);
            if (FileItem.listFilesSafe(file.getParent()) != null) {
                FileItem fi = new FileItem(file.getParent(), this, 0);
                items.add(fi);
            }

            for (int i = 0; i < dir.length; i++) {
                FileItem.FileType t;
                if (dir[i].isFile()) {
                    t = FileItem.FileType.File;
                    if (!FileItem.isImageFile(dir[i].getName())) {
                        continue;
                    }
                } else {
                    t = FileItem.FileType.Dir;
                }
                FileItem fi = new FileItem(dir[i], t, this, currentLayer);
                items.add(fi);
            }

            ListView lv = view.findViewById(R.id.mainlistview);
            lv.setAdapter(new FileListAdapter(getActivity(), R.layout.mainlistitem, items));
            ((TextView) view.findViewById(R.id.textView_dirname)).setText(new File(currentPath).getPath());

            ImageButton btn = view.findViewById(R.id.newfolderbtn);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment dialog = new NewFolderDialog();
                    dialog.show(getActivity().getFragmentManager(), "test");
                }
            });

            ready = true;

        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Asks for a folder name and creates that folder inside the directory shown in
     * textView_dirname.
     */
    public static class NewFolderDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // レイアウトからビューを生成する
            final View dialogView = ((LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.newfolder_dialog_setting, null);
            builder.setView(dialogView);

            builder.setMessage(getString(R.string.newfolder_menu))
                    .setPositiveButton(getString(R.string.create_menu), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            EditText etV = dialogView.findViewById(R.id.foldername_edit);
                            String folderName = etV.getText().toString();
                            // Example: with "/sdcard/Pictures" shown and the name "cats", the path
                            // is "/sdcard/Pictures/cats". An empty name leaves a trailing slash,
                            // which File drops, so the path equals the existing directory and
                            // nothing is created.
                            String path = ((TextView) getActivity().findViewById(R.id.textView_dirname)).getText() + "/" + folderName;
                            File f = new File(path);
                            if (!f.exists()) {
                                // mkdirs also creates missing parents, so a name like "a/b" makes
                                // both levels; the reload runs whenever the path did not exist
                                // before.
                                f.mkdirs();
                                ((MainActivity)getActivity()).pagerAdapter.storageFragment.reloadIfReady();
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.cancel_menu), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            return builder.create();
        }
    }

}
