/*
 * Supplies a list or grid with one row per candy exchange rate, each row showing a candy count and
 * a formatted diamond price. The adapter holds the list given to the constructor or to swapData,
 * and swapData asks the attached view to redraw. Each row is inflated once and then recycled
 * through a ViewHolder stored as the view's tag, so each later bind only rewrites the two text
 * fields.
 */
package watch.stream.molive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import watch.stream.molive.Model.ExCandyRateModel;
import watch.stream.molive.R;

public class ExchangeCandyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ExCandyRateModel> exCandyRates;
    private Context mContext;

    public ExchangeCandyAdapter(Context context, ArrayList<ExCandyRateModel> exCandyRates) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.exCandyRates = exCandyRates;
    }

    public void swapData(ArrayList<ExCandyRateModel> exCandyRates) {
        this.exCandyRates = exCandyRates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows, so the list view requests no rows
        // from either.
        return exCandyRates != null && exCandyRates.size() != 0 ? exCandyRates.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers that need a rate must read it from their own
        // list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself: 0 for the first row, 1 for the next.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // text views are looked up once.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_candy, parent, false);
            holder = new ViewHolder();
            holder.tvCandy = (TextView) convertView.findViewById(R.id.tv_candy_num);
            holder.tvDiamond = (TextView) convertView.findViewById(R.id.tv_diamonds_num);
            // HolderView only create once at here
            convertView.setTag(holder);
        } else {
            // A recycled row carries the holder that was set when the row was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        ExCandyRateModel exchangeCandyRate = exCandyRates.get(position);
        if (exchangeCandyRate != null) {
            // Appending an empty string turns the candy count into a String, so it is shown as
            // text.
            holder.tvCandy.setText(exchangeCandyRate.getCandy_num() + "");
            // The diamond_num string resource is the format template, and the price is substituted
            // into it.
            String diamoneFormat = String.format(mContext.getString(R.string.diamond_num), exchangeCandyRate.getPrice());
            holder.tvDiamond.setText(diamoneFormat);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView tvDiamond;
        public TextView tvCandy;
    }


}
