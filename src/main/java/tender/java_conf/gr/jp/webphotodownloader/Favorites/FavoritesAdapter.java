/*
 * Binds each FavoriteItem to a row showing its title and the image at its path, reusing rows
 * through a ViewHolder kept as the view tag. A tap on the thumbnail marks the item for deletion
 * and passes its position to FavoritesActivity.onItemClick. That method removes the item from the
 * same list this adapter holds.
 */
package tender.java_conf.gr.jp.webphotodownloader.Favorites;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

import tender.java_conf.gr.jp.webphotodownloader.R;

public class FavoritesAdapter extends BaseAdapter {

    private List<FavoriteItem> items;
    private int layoutId;
    private LayoutInflater inflater;
    FavoritesActivity activity;

    /**
     * @param context
     * @param resource リソースID
     * @param objects  リストデータ
     */
    public FavoritesAdapter(Context context, int resource, List<FavoriteItem> objects) {
        // The context must be a FavoritesActivity, since thumbnail taps call back into it; any
        // other context fails this cast.
        activity = (FavoritesActivity)context;
        this.layoutId = resource;
        // The list is kept by reference, so removals made by the activity appear once it calls
        // notifyDataSetChanged.
        this.items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;

        // The position is captured for the click listener, which is set anew on every bind, so a
        // reused row reports its current position.
        final int id =  position;
        if (convertView == null) {
            // 受け取ったビューがnullなら新しくビューを生成
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new ViewHolder();

            holder.title = convertView.findViewById(R.id.title);
            holder.favicon = convertView.findViewById(R.id.faviconimg);
            holder.thumbnail = convertView.findViewById(R.id.thumbnail);
            convertView.setTag(holder);
        } else {
            // ビューが再利用できるとき
            holder = (ViewHolder) convertView.getTag();
        }

        // 表示すべきデータの取得
        FavoriteItem item = items.get(position);

        // holder経由でデータの設定を行う
        holder.title.setText(item.title);
        holder.favicon.setImageURI(Uri.fromFile(new File(item.path)));

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the call so that onItemClick takes its delete branch
                // instead of selecting the favorite.
                items.get(id).deleteRequested = true;
                activity.onItemClick(null, v, id, 0 );
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        SimpleDraweeView favicon;
        ImageView thumbnail;
    }
}
