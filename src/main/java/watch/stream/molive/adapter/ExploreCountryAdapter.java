/*
 * Adapts a replaceable list of countries to a list view, inflating or recycling one TextView per
 * cell and setting the country's name.
 */
package watch.stream.molive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import watch.stream.molive.Model.CountryCodeModel;
import watch.stream.molive.R;

/**
 * The countries of the Explore tab, a name a cell.
 */
public class ExploreCountryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<CountryCodeModel> countries;

    public ExploreCountryAdapter(Context context, ArrayList<CountryCodeModel> countries) {
        inflater = LayoutInflater.from(context);
        this.countries = countries;
    }

    public void swapData(ArrayList<CountryCodeModel> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of throwing.
        return countries == null ? 0 : countries.size();
    }

    @Override
    public CountryCodeModel getItem(int position) {
        // Not null-checked; the view only asks for positions below getCount.
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // item_country's root must be a TextView; a recycled cell is reused as is and just gets
        // new text.
        TextView cell = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.item_country, parent, false));
        cell.setText(getItem(position).getName());
        return cell;
    }
}
