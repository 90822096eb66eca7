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

/**
 * Shows candy exchange rates from a fixed in-memory list. Tapping a row only shows a toast with
 * its name.
 */
public class ExchangeCandyActivity extends AbstractActionBarActivity {

    private Toolbar toolbar;
    private ListView lv;

    private ArrayList<ExCandyRateModel> exCandyRates = new ArrayList<>();
    private ExchangeCandyAdapter searchUserAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_candy);

        // Setup Top Bar

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The empty title leaves the toolbar showing only the back icon.
            getSupportActionBar().setTitle("");

            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            });
        }

        lv = (ListView) findViewById(R.id.lv_exchange);

        searchUserAdapter = new ExchangeCandyAdapter(this, exCandyRates);
        lv.setAdapter(searchUserAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check keeps a stale position from throwing when the list is shorter.
                if(exCandyRates != null && exCandyRates.size() > position) {
                    ExCandyRateModel user = exCandyRates.get(position);
                    // Show Alert
                    Toast.makeText(getApplicationContext(),
                            user.getName()+ " is selected!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The list is filled after the adapter is attached, and swapData then pushes the entries
        // to it.
        InitRoom();
    }

    /**
     * Adds four fixed entries, ids 4 down to 1, each 1 candy at price 12. The list is never
     * cleared, so a second call would add duplicates.
     */
    void InitRoom() {
        ExCandyRateModel ExCandyRateModel1 = new ExCandyRateModel();
        ExCandyRateModel1.setId(4);
        ExCandyRateModel1.setName("Alex Carter");
        ExCandyRateModel1.setCandy_num(1);
        ExCandyRateModel1.setPrice(12);
        exCandyRates.add(ExCandyRateModel1);

        ExCandyRateModel ExCandyRateModel2 = new ExCandyRateModel();
        ExCandyRateModel2.setId(3);
        ExCandyRateModel2.setName("Sam Rivers");
        ExCandyRateModel2.setCandy_num(1);
        ExCandyRateModel2.setPrice(12);
        exCandyRates.add(ExCandyRateModel2);

        ExCandyRateModel ExCandyRateModel3 = new ExCandyRateModel();
        ExCandyRateModel3.setId(2);
        ExCandyRateModel3.setName("Jordan Lee");
        ExCandyRateModel3.setCandy_num(1);
        ExCandyRateModel3.setPrice(12);
        exCandyRates.add(ExCandyRateModel3);

        ExCandyRateModel ExCandyRateModel4 = new ExCandyRateModel();
        ExCandyRateModel4.setId(1);
        ExCandyRateModel4.setName("Taylor Brooks");
        ExCandyRateModel4.setCandy_num(1);
        ExCandyRateModel4.setPrice(12);
        exCandyRates.add(ExCandyRateModel4);

        // This is the same list object the adapter was constructed with.
        searchUserAdapter.swapData(exCandyRates);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
