package np.ua.awis_mobile.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.ui.fragment.MapsFragment;

/**
 * Shows the address given under "map_address" on the map: hosts MapsFragment, which reads that
 * extra from this activity's intent.
 */
public class MapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MapsFragment.newInstance(), MapsFragment.TAG).commit();
        }
    }
}
