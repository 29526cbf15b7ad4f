/*
 * Lists the saved favorites, read as JSON from the "fav_data" preference, and lets the user either
 * pick one or delete one. onCreate turns the three parallel lists into FavoriteItem rows, and
 * FavoritesAdapter shares that list. A tap on a row's thumbnail marks the item and calls
 * onItemClick, which deletes it. A plain row tap stores the position and closes with RESULT_OK.
 * onPause rebuilds the JSON from the remaining rows in their shown order.
 */
package tender.java_conf.gr.jp.webphotodownloader.Favorites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;
import tender.java_conf.gr.jp.webphotodownloader.R;
import tender.java_conf.gr.jp.webphotodownloader.Utility.AdBannerController;

public class FavoritesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private ListView listView;
    private FavoritesAdapter adapter;
    /**
     * The same list object is handed to the adapter, so removals here show in the ListView once
     * notifyDataSetChanged is called.
     */
    private ArrayList<FavoriteItem> favoriteItems = new ArrayList<FavoriteItem>();
    private AdBannerController adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        AdView adView = this.findViewById(R.id.adView);
        adController = new AdBannerController(adView);
        adController.loadAd();

        // With nothing stored, the default empty string makes Gson return null, so no rows,
        // adapter or click listener are set up.
        Favorite fav = new Gson().fromJson(MyApplication.getPreferences().getString("fav_data", ""), Favorite.class);

        TextView tv = findViewById(R.id.textView4);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.favlist_listview);

        if ( fav != null) {

            int i= 0;
            // The loop is bounded by titles alone, so paths and urls must hold at least as many
            // entries as titles.
            for (; i < fav.titles.size(); i++) {
                FavoriteItem item = new FavoriteItem();
                item.title = fav.titles.get(i);
                item.path = fav.paths.get(i);
                item.url = fav.urls.get(i);
                favoriteItems.add(item);
            }

            adapter = new FavoritesAdapter(this, R.layout.favlst_item, favoriteItems);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(this);
        }

    }

    @Override
    protected void onDestroy() {
        adController.destroy();
        super.onDestroy();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        FavoriteItem item = favoriteItems.get(position);

        // This flag is set only by the adapter's thumbnail click, which then calls this method
        // with a null parent.
        if (item.deleteRequested == true) {
            favoriteItems.remove(position);
            // Deletes the file at the stored path, which is the image the adapter shows for this
            // row; the entry leaves storage when the next onPause rewrites the JSON.
            File f = new File(item.path);
            f.delete();
            adapter.notifyDataSetChanged();
        } else {
            // The position indexes the stored lists, which onPause writes back in this order.
            MyApplication.getPreferences().edit().putInt("current_fav_no", position).commit();
            Intent data = new Intent();
            setResult(Activity.RESULT_OK, data);
            finish();
        }

    }

    @Override
    public void onPause() {
        adController.pause();

        // The list is written back on every pause, before MainActivity reads it for a selected row,
        // so deletions made in onItemClick persist. The deleteRequested flags are not stored.
        Favorite fav = new Favorite();
        for ( int i=0; i<favoriteItems.size(); i++) {
            fav.titles.add(favoriteItems.get(i).title);
            fav.urls.add(favoriteItems.get(i).url);
            fav.paths.add(favoriteItems.get(i).path);
        }
        Gson gson = new Gson();
        // commit writes synchronously, so the new JSON is stored before this pause returns.
        MyApplication.getPreferences().edit().putString("fav_data", gson.toJson(fav)).commit();
        super.onPause();
    }

    @Override
    public void onResume() {
        adController.resume();
        super.onResume();
    }

}
