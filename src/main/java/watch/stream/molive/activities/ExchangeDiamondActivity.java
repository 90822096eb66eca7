/*
 * Builds the package list from two parallel string arrays, shows it through ExchangeDiamondAdapter
 * under a recharge toolbar, and answers every tap with the same toast.
 */
package watch.stream.molive.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import watch.stream.molive.Model.ExDiamondRateModel;
import watch.stream.molive.R;
import watch.stream.molive.abs.AbstractActionBarActivity;
import watch.stream.molive.adapter.ExchangeDiamondAdapter;
import watch.stream.molive.utils.ToastUtils;

/**
 * The recharge screen: the diamond packages and their prices. Buying is not offered yet.
 */
public class ExchangeDiamondActivity extends AbstractActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_candy);
        initToolbar(R.string.recharge);
        ArrayList<ExDiamondRateModel> packages = new ArrayList<>();
        // diamond_packages and diamond_prices are paired by index, so entry 0 of each forms the
        // first package; prices needs at least as many entries as diamonds or the loop throws.
        String[] diamonds = getResources().getStringArray(R.array.diamond_packages);
        String[] prices = getResources().getStringArray(R.array.diamond_prices);
        for (int i = 0; i < diamonds.length; i++) {
            packages.add(new ExDiamondRateModel(diamonds[i], prices[i]));
        }
        ListView list = (ListView) findViewById(R.id.lv_exchange);
        list.setAdapter(new ExchangeDiamondAdapter(this, packages));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is ignored, so every row shows the same notice.
                ToastUtils.showLongToast(ExchangeDiamondActivity.this, R.string.update_soon);
            }
        });
    }
}
