package milatia.net.voicemorph;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Hosts the fragments in one container, starting with RecordFragment, and shows their titles in
 * the action bar.
 */
public class MainActivity extends AppCompatActivity implements BaseFragment.ToolBarTitleListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new RecordFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.savedRecords) {
            // On the back stack, so Back returns to the record screen and detaches the list.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new SavedRecordsFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setToolBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
