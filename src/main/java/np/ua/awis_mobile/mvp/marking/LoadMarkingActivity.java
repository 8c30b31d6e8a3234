/*
 * The activity is opened for a result through startActivity, which copies the map into
 * serializable lists and passes it with the task id as extras. onCreate counts the barcodes to
 * show 0 of the total, injects a fresh presenter through an events component built on the app
 * component, and starts loading. The presenter reports back through the view callbacks. Progress
 * updates the bar, and success sets RESULT_OK with the file paths and finishes. An error shows a
 * dialog that finishes on dismiss. onDestroy detaches and cancels the presenter.
 */
package np.ua.awis_mobile.mvp.marking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.R;
import np.ua.awis_mobile.di.component.DaggerEventsComponent;

/**
 * Loads the marking images of the given waybill barcodes and returns their file paths under
 * MARKING_FILES_PATH (request code 14) for printing. With a task id the files are also recorded in
 * that task's internet documents.
 */
public class LoadMarkingActivity extends AppCompatActivity implements LoadMarkingPresenter.LoadMarkingView {

    public static final int REQUEST_CODE = 14;
    public static final String MARKING_FILES_PATH = "MARKING_FILES_PATH";
    private static final String TASK_ID = "TASK_ID";
    private static final String MARKING_MAP = "MARKING_MAP";

    private LoadMarkingPresenter mPresenter;
    private ProgressBar mProgressBar;
    private TextView mProgressText;

    /**
     * @param markingMap waybill number to the barcodes whose markings are loaded
     */
    public static void startActivity(Activity activity, Map<String, ? extends List<String>> markingMap) {
        // An empty task id makes the presenter skip saving to a task's documents.
        startActivity(activity, "", markingMap);
    }

    public static void startActivity(Activity activity, String taskId, Map<String, ? extends List<String>> markingMap) {
        // The map is copied into a HashMap of ArrayLists because the extra must be Serializable.
        // Another List type given by the caller might not be.
        HashMap<String, ArrayList<String>> map = new HashMap<>();
        for (Map.Entry<String, ? extends List<String>> entry : markingMap.entrySet()) {
            map.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        Intent intent = new Intent(activity, LoadMarkingActivity.class);
        intent.putExtra(TASK_ID, taskId);
        intent.putExtra(MARKING_MAP, map);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_marking);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_load_marking);
        mProgressBar = findViewById(R.id.progress);
        mProgressText = findViewById(R.id.tvProgress);

        @SuppressWarnings("unchecked")
        HashMap<String, ArrayList<String>> markingMap =
                (HashMap<String, ArrayList<String>>) getIntent().getSerializableExtra(MARKING_MAP);
        // The total counts every barcode across all waybills, the same count the presenter reports
        // progress against.
        int total = 0;
        for (ArrayList<String> barcodes : markingMap.values()) {
            total += barcodes.size();
        }
        onMarkingProgress(0, total);

        // A new presenter is made for each activity instance, so a recreated activity loads all
        // the markings again.
        mPresenter = new LoadMarkingPresenter();
        DaggerEventsComponent
                .builder()
                .appComponent(((Application) getApplication()).getAppComponent())
                .build()
                .inject(mPresenter);
        mPresenter.setListener(this);
        mPresenter.loadMarkings(this, getIntent().getStringExtra(TASK_ID), markingMap);
    }

    @Override
    protected void onDestroy() {
        // Detaching first keeps callbacks from reaching a destroyed activity, and cancelling stops
        // any further requests.
        mPresenter.setListener(null);
        mPresenter.cancel();
        super.onDestroy();
    }

    @Override
    public void onMarkingProgress(int loaded, int total) {
        mProgressBar.setMax(total);
        mProgressBar.setProgress(loaded);
        mProgressText.setText(getString(R.string.load_marking_progress, loaded, total));
    }

    @Override
    public void onMarkingLoaded(ArrayList<String> filePaths) {
        Intent result = new Intent();
        result.putExtra(MARKING_FILES_PATH, filePaths);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void showError(String errorMessage) {
        // Dismissing the error finishes without setResult, so the caller gets RESULT_CANCELED and
        // no paths, even for markings already saved.
        new AlertDialog.Builder(this)
                .setTitle(R.string.not_all_marking_loaded)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
