/*
 * Feeds a list or grid with one row per room, showing the room author's avatar image and full
 * name. The room list is set at construction and replaced through swapData, which triggers a
 * redraw. getItem exposes the room at a position, so click handlers can look it up. Rows are
 * recycled: each inflated view carries a ViewHolder tag with its avatar and name views, and each
 * bind of a non-null room overwrites both.
 */
package watch.stream.molive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import watch.stream.molive.Model.Author;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.R;
import watch.stream.molive.widget.ImageDraweeView;

public class ExploreRoomAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<RoomModel> rooms;
    private Context mContext;

    public ExploreRoomAdapter(Context context, ArrayList<RoomModel> rooms) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.rooms = rooms;
    }

    public void swapData(ArrayList<RoomModel> rooms) {
        this.rooms = rooms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return rooms != null && rooms.size() != 0 ? rooms.size() : 0;
    }

    @Override
    public RoomModel getItem(int position) {
        // Only a null list is guarded; a position outside the list goes to ArrayList.get, which
        // throws IndexOutOfBoundsException.
        return rooms == null ? null : rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // Inflating with attachToRoot false keeps the parent's layout parameters and leaves
            // attaching the row to the list view.
            convertView = inflater.inflate(R.layout.item_explore_avatar, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageDraweeView) convertView.findViewById(R.id.iv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            // HolderView only create once at here
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder that was cached at its first inflation.
            holder = (ViewHolder) convertView.getTag();
        }

        RoomModel room = rooms.get(position);
        // A room without an author clears the row, so a recycled row shows no earlier avatar or
        // name.
        if (room != null) {
            Author author = room.getAuthor();
            if (author != null) {
                // A null picture URL shows the placeholder.
                holder.avatar.setImageUrl(author.getProfile_picture());
                holder.name.setText(author.getFull_name());
            } else {
                holder.avatar.setImageUrl(null);
                holder.name.setText("");
            }
        }

        return convertView;
    }

    class ViewHolder {
        public TextView name;
        ImageDraweeView avatar;
    }
}
