/*
 * Lists user search results, each row with an avatar, a viewer figure on a coloured badge, a full
 * name and a follow button. A click on the follow button records the row's position in
 * followerIndexes and hands the position and the row's holder to the optional listener. Each bind
 * then styles the button as following or not, based on that set. swapData replaces the list and
 * clears the set, since positions from the old list no longer name the same users. The ViewHolder
 * is public so the listener can update a row's views directly.
 */
package watch.stream.molive.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import watch.stream.molive.AppDebug;
import watch.stream.molive.Model.RoomModel;
import watch.stream.molive.R;
import watch.stream.molive.utils.AppUtils;
import watch.stream.molive.utils.Utils;
import watch.stream.molive.widget.ImageDraweeView;

public class SearchUserAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<RoomModel> users;
    private Context mContext;
    /**
     * Positions whose follow button was clicked; because the set is keyed by position, it only
     * holds for the current list.
     */
    private final HashSet<Integer> followerIndexes;
    private OnFollowConfirmedListener mOnFollowConfirmed;

    public SearchUserAdapter(Context context, ArrayList<RoomModel> users) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.users = users;
        followerIndexes = new HashSet<>();
    }

    public void swapData(ArrayList<RoomModel> users) {
        this.users = users;
        // Cleared before the redraw, so every row of the new list binds with the plain follow
        // button.
        followerIndexes.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users != null && users.size() != 0 ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_search_user, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageDraweeView) convertView.findViewById(R.id.iv_avatar);
            holder.tvLV = (TextView) convertView.findViewById(R.id.tv_lv);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.btnFollow = (TextView) convertView.findViewById(R.id.tv_follow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A fresh listener on each bind captures this bind's position and holder, so a recycled
        // row reports its current position.
        holder.btnFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener, a click neither records the follow nor changes anything.
                if (mOnFollowConfirmed == null) {
                    return;
                }

                if(mOnFollowConfirmed != null){
                    // The position is added before the listener runs, but the button's look only
                    // changes when the row is bound again or when the listener edits the holder
                    // itself; adding the same position twice keeps one entry.
                    followerIndexes.add(position);
                    mOnFollowConfirmed.onFollowConfirmed(position, holder);
                }
            }
        });

        RoomModel user = users.get(position);
        if (user != null) {
            holder.avatar.setImageUrl(user.getAuthor().getProfile_picture());
            try {
                GradientDrawable bgShape = (GradientDrawable) holder.tvLV.getBackground();
                // The badge is coloured for level 10 on every row; a background that is not a
                // GradientDrawable throws on the cast, and the exception is only logged.
                bgShape.setColor(AppUtils.getColorFromLevel(mContext, 10));
            } catch (Exception e) {
                AppDebug.logError(e.getMessage());
            }
            // The viewer value is shown as the tv_lv text, turned into a string by appending an
            // empty string.
            holder.tvLV.setText(user.getViewer() + "");
            holder.tvName.setText(user.getAuthor().getFull_name());
        }

        // Followed positions are restyled; other rows get the plain follow button back, so a
        // recycled view shows no earlier row's state.
        if (followerIndexes.contains(position)) {
            holder.btnFollow.setText(mContext.getString(R.string.following));
            Drawable img = Utils.getDrawable(mContext, R.drawable.ic_popup_follower);
            // setCompoundDrawables draws a drawable only if its bounds are already set, so the
            // icon is given a 25 by 25 pixel box here.
            img.setBounds(0, 0, 25, 25);
            holder.btnFollow.setCompoundDrawables(img, null, null, null);
            holder.btnFollow.setBackgroundResource(R.drawable.btn_following_popup_profile_bg);
        } else {
            holder.btnFollow.setText(mContext.getString(R.string.follow));
            // The icon has to be removed because a recycled row may still carry the following icon
            // from another position.
            holder.btnFollow.setCompoundDrawables(null, null, null, null);
            holder.btnFollow.setBackgroundResource(R.drawable.btn_follow_popup_profile_bg);
        }
        return convertView;
    }

    public void setOnFollowConfirmedListener(OnFollowConfirmedListener listener) {
        this.mOnFollowConfirmed = listener;
    }

    public interface OnFollowConfirmedListener {
        /**
         * Passing the holder lets the listener restyle the clicked row at once.
         */
        void onFollowConfirmed(int position, ViewHolder holder);
    }

    public class ViewHolder {
        public TextView btnFollow;
        public TextView tvLV;
        public TextView tvName;
        public ImageDraweeView avatar;
    }
}
