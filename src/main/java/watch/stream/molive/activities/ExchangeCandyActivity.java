/*
 * Shows a list of candy exchange rates and reports the name of the tapped entry in a toast.
 * onCreate binds an ExchangeCandyAdapter to the exCandyRates list while that list is still empty.
 * InitCandyRates then fills the same list with fixed entries built in code and passes it to the
 * adapter through swapData. The click listener reads from that list by position.
 */
package watch.stream.molive.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import watch.stream.molive.Model.ExCandyRateModel;
import watch.stream.molive.R;
import watch.stream.molive.abs.AbstractActionBarActivity;
import watch.stream.molive.adapter.ExchangeCandyAdapter;

public class ExchangeCandyActivity extends AbstractActionBarActivity {

    private Toolbar toolbar;
    private ListView lv;

    /**
     * Shared by the adapter and the click listener, and filled only by InitCandyRates.
     */
    private ArrayList<ExCandyRateModel> exCandyRates = new ArrayList<>();
    private ExchangeCandyAdapter exchangeCandyAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_candy);

        // Setup Top Bar

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("");

            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing runs the same slide animation that onBackPressed uses.
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        }

        lv = (ListView) findViewById(R.id.lv_exchange);

        exchangeCandyAdapter = new ExchangeCandyAdapter(this, exCandyRates);
        lv.setAdapter(exchangeCandyAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check ignores positions past the end of the list, such as position 4
                // when four entries exist.
                if(exCandyRates != null && exCandyRates.size() > position) {
                    ExCandyRateModel exCandyRate = exCandyRates.get(position);
                    // Show Alert
                    Toast.makeText(getApplicationContext(),
                            exCandyRate.getName()+ " is selected!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs after the adapter is set, so swapData has an adapter to call.
        InitCandyRates();
    }

    /**
     * Adds four entries with ids 4 down to 1 in that list order, each one candy at price 12. Every
     * call appends four more, so it runs once per onCreate.
     */
    void InitCandyRates() {
        ExCandyRateModel exCandyRate1 = new ExCandyRateModel();
        exCandyRate1.setId(4);
        exCandyRate1.setName("Alex Carter");
        exCandyRate1.setCandy_num(1);
        exCandyRate1.setPrice(12);
        exCandyRates.add(exCandyRate1);

        ExCandyRateModel exCandyRate2 = new ExCandyRateModel();
        exCandyRate2.setId(3);
        exCandyRate2.setName("Sam Rivers");
        exCandyRate2.setCandy_num(1);
        exCandyRate2.setPrice(12);
        exCandyRates.add(exCandyRate2);

        ExCandyRateModel exCandyRate3 = new ExCandyRateModel();
        exCandyRate3.setId(2);
        exCandyRate3.setName("Jordan Lee");
        exCandyRate3.setCandy_num(1);
        exCandyRate3.setPrice(12);
        exCandyRates.add(exCandyRate3);

        ExCandyRateModel exCandyRate4 = new ExCandyRateModel();
        exCandyRate4.setId(1);
        exCandyRate4.setName("Taylor Brooks");
        exCandyRate4.setCandy_num(1);
        exCandyRate4.setPrice(12);
        exCandyRates.add(exCandyRate4);

        // swapData receives the list the adapter was created with, now filled, so the ListView can
        // show the new rows.
        exchangeCandyAdapter.swapData(exCandyRates);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
