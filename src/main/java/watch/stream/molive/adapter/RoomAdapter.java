/*
 * Fills a feed of live rooms, each row showing a cover image and an avatar image, the author's
 * name and optional location, a viewer figure and the room title. The room list is set by the
 * constructor or by swapData, which triggers a redraw, and getItem returns the room at a position.
 * Rows are recycled through a ViewHolder tag holding the six views found at inflation. Author
 * details are read through the room's author, and the viewer figure and title come straight from
 * the room.
 */
package watch.stream.molive.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.R;
import watch.stream.molive.widget.ImageDraweeView;

public class RoomAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<RoomModel> rooms;
    private Context mContext;

    public RoomAdapter(Context context, ArrayList<RoomModel> rooms) {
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
        // Returns null only for a null list; otherwise ArrayList.get applies its bounds check.
        return rooms == null ? null : rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // A new row is inflated only when none is offered for reuse, and its six views are
            // looked up once here.
            convertView = inflater.inflate(R.layout.item_room_live_video, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageDraweeView) convertView.findViewById(R.id.cover);
            holder.viewer = (TextView) convertView.findViewById(R.id.viewer);
            holder.avatar = (ImageDraweeView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.place = (TextView) convertView.findViewById(R.id.location);
            holder.title = (TextView) convertView.findViewById(R.id.tv_room_title);
            // HolderView only create once at here
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RoomModel room = rooms.get(position);
        if (room != null) {
            if (room.getAuthor() != null) {
                // The same profile picture URL is used for both the avatar and the cover image.
                holder.avatar.setImageUrl(room.getAuthor().getProfile_picture());
                holder.cover.setImageUrl(room.getAuthor().getProfile_picture());
                holder.name.setText(room.getAuthor().getFull_name());
                // Both branches set a fixed title, but the room's own title replaces it at the end
                // of the bind, so a non-null room always shows the title from getTitle.
                holder.title.setText("Hahiaudiwhd");
                // The location view is hidden when place is null or empty and shows the place
                // otherwise.
                if(TextUtils.isEmpty(room.getAuthor().getPlace())) {
                    holder.place.setVisibility(View.GONE);
                } else {
                    holder.place.setVisibility(View.VISIBLE);
                    holder.place.setText(room.getAuthor().getPlace());
                }
            } else {
                // Without an author, the name and both images are cleared with empty strings.
                holder.name.setText("");
                holder.avatar.setImageUrl("");
                holder.cover.setImageUrl("");
                holder.title.setText("Hahiaudiwhd");
            }
            // The stored viewer value is negated before display, so -12 is shown as "12" and 12 as
            // "-12"; the empty-string prefix turns the number into text.
            holder.viewer.setText("" + room.getViewer() * -1);
            holder.title.setText(room.getTitle());
        }
        return convertView;
    }

    class ViewHolder {
        ImageDraweeView cover;
        TextView viewer;
        ImageDraweeView avatar;
        TextView name;
        TextView place;
        TextView title;
    }
}
