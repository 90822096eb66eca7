/*
 * Feeds a RecyclerView with viewer avatars, one image per string in the list, using each string as
 * the image URL. swapData replaces the list and asks for a full rebind. Each holder finds its
 * image view once at creation, and binding only sets the URL together with a default avatar as the
 * placeholder.
 */
package watch.stream.molive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import watch.stream.molive.R;
import watch.stream.molive.widget.ImageDraweeView;

public class ViewerAdapter extends RecyclerView.Adapter<ViewerAdapter.ViewHolder> {
    private ArrayList<String> viewers;
    private Context mContext;

    public ViewerAdapter(Context context, ArrayList<String> viewers) {
        mContext = context;
        this.viewers = viewers;
    }

    public void swapData(ArrayList<String> viewers) {
        this.viewers = viewers;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // A row is inflated only when the RecyclerView has no holder to reuse.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_viewer_avatar, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewerAdapter.ViewHolder viewHolder, int i) {
        String avatar = viewers.get(i);
        // The default avatar resource is passed along with each URL as the placeholder image.
        viewHolder.avatar.setImageUrlwithPlaceholderImage(avatar, R.drawable.ic_default_avatar);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero items.
        return viewers != null && viewers.size() != 0 ? viewers.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageDraweeView avatar;

        public ViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageDraweeView) itemView.findViewById(R.id.iv_avatar);
        }
    }
}
