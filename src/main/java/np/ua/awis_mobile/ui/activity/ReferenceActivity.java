/*
 * Activity that sets up a toolbar with a back arrow that finishes it and, on first creation only,
 * places ReferenceWarehouseFragment in the container.
 */
package np.ua.awis_mobile.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.ui.fragment.ReferenceWarehouseFragment;

/**
 * The warehouse reference (довідник відділень) on its own screen: hosts ReferenceWarehouseFragment.
 */
public class ReferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reference);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_reference_warehouse);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy; the tag is the class's simple name, which findFragmentByTag
        // can use.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ReferenceWarehouseFragment(),
                            ReferenceWarehouseFragment.class.getSimpleName()).commit();
        }
    }
}
