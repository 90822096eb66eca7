/*
 * Gives subclasses one call that turns the layout's toolbar into the action bar with a back arrow.
 */
package watch.stream.molive.abs;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import watch.stream.molive.R;

/**
 * Base of the screens that set a support Toolbar as their action bar.
 */
public abstract class AbstractActionBarActivity extends AppCompatActivity {

    /**
     * Makes the layout's toolbar the action bar, with this title and a back arrow that closes the
     * screen.
     */
    protected void initToolbar(int titleRes) {
        // Call only after setContentView with a layout that has R.id.toolbar; otherwise
        // findViewById returns null and the next lines throw.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(titleRes);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the slide animations replace the default closing
                // transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }
}
