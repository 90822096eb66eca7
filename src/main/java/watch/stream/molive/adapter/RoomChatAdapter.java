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

/**
 * RecyclerView adapter for chat lines, showing "name:" followed by the message.
 */
public class RoomChatAdapter extends RecyclerView.Adapter<RoomChatAdapter.ViewHolder> {
    private ArrayList<MessageModel> viewers;
    private Context mContext;

    public RoomChatAdapter(Context context, ArrayList<MessageModel> users) {
        mContext = context;
        viewers = users;
    }

    public void swapData(ArrayList<MessageModel> users) {
        this.viewers = users;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_msg, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RoomChatAdapter.ViewHolder viewHolder, int i) {
        // Entries are not null-checked, so every element of the list must be non-null.
        MessageModel msgMOdel = viewers.get(i);
        if(msgMOdel.getAuthor() != null && msgMOdel.getAuthor().getFull_name() != null) {
            // A colon follows the name.
            viewHolder.name.setText(msgMOdel.getAuthor().getFull_name() + ":");
        } else {
            // Cleared so that a recycled holder does not show the previous sender, and a sender
            // without a name shows none.
            viewHolder.name.setText("");
        }
        viewHolder.chat_msg.setText(msgMOdel.getMessage());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return viewers != null && viewers.size() != 0 ? viewers.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView chat_msg;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(R.id.tv_chat_lv);
            chat_msg = (TextView) itemView.findViewById(R.id.tv_chat_msg);
        }
    }
}
