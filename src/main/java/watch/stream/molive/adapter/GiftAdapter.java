/*
 * Shows the gift catalogue as selectable rows, each with a name, a candy price and a gift image,
 * and tracks one selected gift in giftSelect. A click reports the new and previous index to the
 * two optional listeners and then records the new one. resetGift reports -1 and clears the index.
 * swapData resets before replacing the list, so listeners hear the old index while it still refers
 * to the old list. Each bind re-applies the selected state from giftSelect, so recycled rows
 * follow the index rather than their earlier state.
 */
package watch.stream.molive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import watch.stream.molive.Model.GiftModel;
import watch.stream.molive.R;
import watch.stream.molive.widget.ImageDraweeView;

public class GiftAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<GiftModel> gifts;
    private Context mContext;
    /**
     * Index of the last clicked gift, -1 after a reset. It starts at 0, so the first row is drawn
     * selected before any click.
     */
    private int giftSelect;
    /**
     * Receives both the newly clicked index and the previously selected one.
     */
    private OnItemSelectListener mOnItemSelect;
    /**
     * Receives only the newly selected index, or -1 on reset.
     */
    private OnItemSelectedListener mOnItemSelected;

    public GiftAdapter(Context context, ArrayList<GiftModel> gifts) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.gifts = gifts;
    }

    /**
     * Clears the selection and tells the listeners by passing -1, along with the previous index.
     */
    public void resetGift() {
        if (mOnItemSelect != null) {
            // The old index is passed before giftSelect is overwritten below; with the initial
            // value, a reset reports 0 as the previous selection.
            mOnItemSelect.onItemSelect(-1, giftSelect);
        }
        if (mOnItemSelected != null) {
            mOnItemSelected.onItemSelected(-1);
        }
        giftSelect = -1;
    }

    public void swapData(ArrayList<GiftModel> gifts) {
        // The reset runs first, so listeners are told of the old selection before the list
        // changes.
        resetGift();
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifts != null && gifts.size() != 0 ? gifts.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_gift, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvCandy = (TextView) convertView.findViewById(R.id.tv_candy_num);
            holder.idvGift = (ImageDraweeView) convertView.findViewById(R.id.idv_gift);
            // HolderView only create once at here
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GiftModel gift = gifts.get(position);
        if (gift != null) {
            // Appending an empty string turns the price into a String, so it is shown as text.
            holder.tvCandy.setText(gift.getPrice() + "");
            holder.tvName.setText(gift.getName());
            holder.idvGift.setImageUrl(gift.getImg());
        }

        // A new listener is attached on each bind so that it captures this bind's position; a
        // recycled row would otherwise report the position it was first bound to.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without the first listener the click is ignored entirely: neither listener runs
                // and the selection does not move.
                if (mOnItemSelect == null) {
                    return;
                }

                if (mOnItemSelect != null) {
                    // This runs before giftSelect changes, so the second argument is the previous
                    // selection: clicking row 3 after row 1 reports (3, 1).
                    mOnItemSelect.onItemSelect(position, giftSelect);
                }
                if (mOnItemSelected != null) {
                    mOnItemSelected.onItemSelected(position);
                }
                giftSelect = position;
                // Only the clicked view is marked selected here; the previously selected row keeps
                // its look until it is next bound, since no data change is signalled.
                v.setSelected(true);
            }
        });
        // The state is set explicitly both ways because a recycled row may still carry the
        // selected flag of the row it last showed; after a reset to -1, no row matches.
        if (giftSelect == position) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }

        return convertView;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.mOnItemSelect = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mOnItemSelected = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int indexSelected);
    }

    public interface OnItemSelectListener {
        /**
         * index is the new selection (-1 on reset), and indexSelect is the one before it.
         */
        void onItemSelect(int index, int indexSelect);
    }

    class ViewHolder {
        public TextView tvName;
        public TextView tvCandy;
        public ImageDraweeView idvGift;
    }
}
