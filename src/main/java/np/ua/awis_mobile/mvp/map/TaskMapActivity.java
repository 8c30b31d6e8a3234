/*
 * Shows tasks as markers on a map. It is started either with one task or with a task list passed
 * as intent extras. onCreate reads both extras and asks the map fragment for the map. Once the map
 * is ready, onMapReady adds a marker for each task with usable coordinates and moves the camera to
 * it.
 */
package np.ua.awis_mobile.mvp.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.model.Task;

public class TaskMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Intent extra keys shared by the start helpers and onCreate.
     */
    private static final String TASK_LIST = "TASK_LIST";
    private static final String TASK = "TASK";

    private GoogleMap mMap;
    private Task mTask;
    private ArrayList<Task> mTaskList;


    /**
     * Puts the single task in as a Parcelable under TASK.
     */
    public static void startActivityWithTask(Activity activity, Task task) {
        Intent startIntent = new Intent(activity, TaskMapActivity.class);
        startIntent.putExtra(TASK, task);
        activity.startActivity(startIntent);
    }

    /**
     * Puts the list in as a Serializable under TASK_LIST.
     */
    public static void startActivityWithTaskList(Activity activity, ArrayList<Task> taskList) {
        Intent startIntent = new Intent(activity, TaskMapActivity.class);
        startIntent.putExtra(TASK_LIST, taskList);
        activity.startActivity(startIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_map);

        // Both extras are read. Whichever one was not supplied is null, and onMapReady checks
        // mTask first.
        mTask = getIntent().getParcelableExtra(TASK);
        mTaskList = (ArrayList<Task>) getIntent().getSerializableExtra(TASK_LIST);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Without the map fragment, onMapReady is never called and no markers appear.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle(R.string.title_map);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    private void addMarkerByTask(@Nullable Task task) {
        if (task != null) {
            // Only strictly positive latitude and longitude make a marker. Null, zero or negative
            // values leave latLng null and the task is skipped.
            LatLng latLng = null;
            if (task.getLatitude() != null
                    && task.getLatitude() > 0
                    && task.getLongitude() != null
                    && task.getLongitude() > 0) {
                latLng = new LatLng(task.getLatitude(), task.getLongitude());
            }

            if (latLng != null) {
                MarkerOptions markerOptions = new MarkerOptions();
                // Delivery tasks get a green marker and others a red one. The title is the
                // document number and the snippet is the full address.
                markerOptions
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(
                                task.isDelivery() ? R.drawable.ic_marker_green : R.drawable.ic_marker_red))
                        .title(task.getDocumentNumber())
                        .snippet(task.getFullAddress());
                mMap.addMarker(markerOptions);
                // The camera moves on each marker at zoom 15, so with a list the view ends on the
                // last task that had valid coordinates.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
            }
        }
    }

    /**
     * Adds markers once the map is ready: the single task if one was passed,
     * otherwise every task of the passed list.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first because addMarkerByTask draws on mMap.
        mMap = googleMap;
        if (mTask != null) {
            addMarkerByTask(mTask);
        } else if (mTaskList != null) {
            for (Task task : mTaskList) {
                addMarkerByTask(task);
            }
        }
    }
}
