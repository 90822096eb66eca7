/*
 * Feeds a RecyclerView with chat messages, each shown as the sender's name followed by a colon and
 * then the message text. swapData replaces the list and asks for a full rebind. onCreateViewHolder
 * inflates a row per holder, the holder constructor finds its two text views once, and
 * onBindViewHolder writes the texts for each position as holders are reused.
 */
package watch.stream.molive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import watch.stream.molive.Model.MessageModel;
import watch.stream.molive.R;

public class RoomChatAdapter extends RecyclerView.Adapter<RoomChatAdapter.ViewHolder> {
    private ArrayList<MessageModel> msgs;
    private Context mContext;

    public RoomChatAdapter(Context context, ArrayList<MessageModel> msgs) {
        mContext = context;
        this.msgs = msgs;
    }

    public void swapData(ArrayList<MessageModel> msgs) {
        this.msgs = msgs;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates the same chat row layout that MessageAdapter uses; the parent's context is used
        // here, not the stored one.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_msg, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RoomChatAdapter.ViewHolder viewHolder, int i) {
        // The RecyclerView binds only positions below getItemCount, so i always indexes into the
        // current list.
        MessageModel msgModel = msgs.get(i);
        if(msgModel.getAuthor() != null && msgModel.getAuthor().getFull_name() != null) {
            // A colon follows the name.
            viewHolder.name.setText(msgModel.getAuthor().getFull_name() + ":");
        } else {
            // Cleared so that a recycled holder does not show the previous sender, and a sender
            // without a name shows none.
            viewHolder.name.setText("");
        }
        // The message text is set on every bind, so a reused holder never keeps an earlier
        // message.
        viewHolder.chat_msg.setText(msgModel.getMessage());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero items, so a null list shows an empty view.
        return msgs != null && msgs.size() != 0 ? msgs.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView chat_msg;

        public ViewHolder(View itemView) {
            super(itemView);

            // tv_chat_lv holds the sender's name.
            name = (TextView) itemView.findViewById(R.id.tv_chat_lv);
            chat_msg = (TextView) itemView.findViewById(R.id.tv_chat_msg);
        }
    }
}
