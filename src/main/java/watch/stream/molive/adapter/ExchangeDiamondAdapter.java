/*
 * Supplies a list or grid with one row per diamond exchange rate, each row showing a diamond
 * amount and its price. The adapter holds the list passed to the constructor or to swapData, and
 * swapData asks the attached view to redraw. Each row is inflated once, and its two text views are
 * found once and kept in a ViewHolder stored as the row's tag, so later binds only set text.
 */
package watch.stream.molive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import watch.stream.molive.Model.ExDiamondRateModel;
import watch.stream.molive.R;

public class ExchangeDiamondAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ExDiamondRateModel> exDiamondRates;
    private Context mContext;

    public ExchangeDiamondAdapter(Context context, ArrayList<ExDiamondRateModel> exDiamondRates) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.exDiamondRates = exDiamondRates;
    }

    public void swapData(ArrayList<ExDiamondRateModel> exDiamondRates) {
        this.exDiamondRates = exDiamondRates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero rows for both a null list and an empty list.
        return exDiamondRates != null && exDiamondRates.size() != 0 ? exDiamondRates.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null, so the rate at a position can only be reached through the caller's own
        // list.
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
            // Inflating with the parent but with attachToRoot false keeps the layout parameters
            // from the parent and leaves attaching the row to the list view.
            convertView = inflater.inflate(R.layout.item_diamond, parent, false);
            holder = new ViewHolder();
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tvDiamond = (TextView) convertView.findViewById(R.id.tv_diamonds_num);
            // HolderView only create once at here
            convertView.setTag(holder);
        } else {
            // Reuses the holder that was cached when this recycled row was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        ExDiamondRateModel exDiamondRate = exDiamondRates.get(position);
        if (exDiamondRate != null) {
            // Both values are passed straight to setText with no formatting.
            holder.tvDiamond.setText(exDiamondRate.getDiamond_num());
            holder.tvPrice.setText(exDiamondRate.getPrice());
        }
        return convertView;
    }

    class ViewHolder {
        public TextView tvDiamond;
        public TextView tvPrice;
    }
}
