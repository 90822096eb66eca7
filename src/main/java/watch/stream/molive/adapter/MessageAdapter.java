/*
 * Backs a chat list with one row per message, showing the sender's full name beside the message
 * text. The message list comes from the constructor or from swapData, which triggers a redraw, and
 * getItem returns the message at a position. Rows are inflated once and recycled through a
 * ViewHolder tag that holds the name view and the message view.
 */
package watch.stream.molive.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import watch.stream.molive.AppDebug;
import watch.stream.molive.Model.MessageModel;
import watch.stream.molive.R;

public class MessageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<MessageModel> msgs;
    private Context mContext;

    public MessageAdapter(Context context, ArrayList<MessageModel> msgs) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.msgs = msgs;
    }

    public void swapData(ArrayList<MessageModel> msgs) {
        this.msgs = msgs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return msgs != null && msgs.size() != 0 ? msgs.size() : 0;
    }

    @Override
    public MessageModel getItem(int position) {
        // Returns null only when the list itself is null; otherwise the bounds of ArrayList.get
        // apply.
        return msgs == null ? null : msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // This is the same chat row layout that RoomChatAdapter inflates, with tv_chat_lv used
            // for the sender name.
            convertView = inflater.inflate(R.layout.item_chat_msg, parent, false);
            holder = new ViewHolder();
            holder.lv = (TextView) convertView.findViewById(R.id.tv_chat_lv);
            holder.chat_msg = (TextView) convertView.findViewById(R.id.tv_chat_msg);
            // HolderView only create once at here
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the holder that was cached at its first inflation.
            holder = (ViewHolder) convertView.getTag();
        }

        MessageModel msgModel = msgs.get(position);
        if (msgModel != null) {
            // The cast throws ClassCastException when the background is not a GradientDrawable;
            // the catch logs the message and binding carries on to the texts.
            try {
                GradientDrawable bgShape = (GradientDrawable) holder.lv.getBackground();
            }catch (Exception e) {
                AppDebug.logError(e.getMessage());
            }

            // Without an author or a full name the name is left empty, so a recycled row shows no
            // earlier name.
            if (msgModel.author != null) {
                holder.lv.setText(msgModel.getAuthor().getFull_name());
            } else {
                holder.lv.setText("");
            }
            // The message text is set whether or not an author is present.
            holder.chat_msg.setText(msgModel.getMessage());
        }
        return convertView;
    }

    class ViewHolder {
        /**
         * lv shows the sender's name.
         */
        TextView lv;
        TextView chat_msg;
    }
}
