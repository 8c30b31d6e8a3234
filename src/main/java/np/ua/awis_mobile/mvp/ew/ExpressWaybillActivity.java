/*
 * Hosts the screens for one express waybill. On a fresh start, onCreate loads the waybill model
 * from the Intent, falling back to EwSingleton under a fixed key, and derives the operation mode
 * and starting page; after recreation it restores all three from saved state. It then optionally
 * copies the previous sender, registers a broadcast receiver and lays out fragments. The layout
 * decides between a two-pane form, with a menu fragment beside a content fragment, and a
 * single-pane fragment. Fragments report page changes through onMenuChangedListener, which records
 * the page in a static position and can rebuild the fragments.
 */
package np.ua.awis_mobile.mvp.ew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.google.gson.Gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.document.express_waybill.ExpressWaybillModel;
import np.ua.awis_mobile.network.model.document.express_waybill.Sender;
import np.ua.awis_mobile.ui.activity.BaseActivity;
import np.ua.awis_mobile.ui.fragment.EwMainFragment;
import np.ua.awis_mobile.ui.fragment.EwMainOnePaneFragment;
import np.ua.awis_mobile.util.SharedPreferencesManager;

/**
 * Implements OnMenuPositionChangedListener so the hosted fragments can report page changes back to
 * it.
 */
public class ExpressWaybillActivity extends BaseActivity implements OnMenuPositionChangedListener {

	/**
	 * Operation mode values, also stored as an int under ew_operations and mapped back by
	 * getEwOperationMode.
	 */
	public static final int VIEW_EW = 0;
	public static final int CREATE_EW = 1;
	public static final int CLOSE_EW = 2;
	public static final String BUNDLE_EW_ID = "id";
	final public static String BUNDLE_EW = "bundle_ew";
	public static final String BUNDLE_MENU_POSITION = "menu_position";
	public static final String BUNDLE_FILL_ON_BASE = "ew_fill_on_base";
	public static final String FULL_TABS = "FULL_TABS";
	public static final String BUNDLE_STARTED_FROM_VISIT = "started_from_visit";
	/**
	 * True when the current layout shows the ew_menu view; updateView recomputes it.
	 */
	boolean mIsDualPane = false;
	private boolean isNeedShowDlgOnChangeFragment = false;
	ExpressWaybillModel expressWaybillObject;
	@BindView(R.id.toolbar_title)
	Toolbar mToolbar;
	private ActionBar mBar;
	private Menu menu;
	private boolean isEwCreatedFromFillOnBase = false;
	int mCurrentOperation;
	private String mIdCurrentEW;
	private boolean isDataAddingToCargoDescription = false;
	private boolean isFillOnBase;
	private BroadcastReceiver receiver;
	private boolean isStartedFromVisit;
	/**
	 * Page index kept in static storage and so shared by every instance; setPosition, onCreate and
	 * the listener write it, and updateView and onSaveInstanceState read it.
	 */
	private static volatile int mPosition;
	private boolean mFullTabs = false;


	/**
	 * The method is synchronized and the field is volatile, so a position set on one thread is
	 * seen by the next read on another.
	 */
	public static synchronized void setPosition(int position) {
		ExpressWaybillActivity.mPosition = position;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.main_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The literal equals FULL_TABS; a missing extra means false.
		mFullTabs = getIntent().getBooleanExtra("FULL_TABS", false);
		// getExtras() must be non-null here and in the helpers below, so the Intent has to carry
		// at least one extra.
		mIdCurrentEW = getIntent().getExtras().getString(BUNDLE_EW_ID);
		isFillOnBase = getIntent().getExtras().getBoolean(BUNDLE_FILL_ON_BASE, false);
		isStartedFromVisit = getIntent().getExtras().getBoolean(BUNDLE_STARTED_FROM_VISIT, false);

		// A fresh start reads the waybill from the Intent and derives the mode and page; after
		// recreation the saved bundle supplies all three, and the mode passes through
		// getEwOperationMode so unknown values become VIEW_EW.
		if (savedInstanceState == null) {
			setEwData();
			setCurrentEwOperation();
			setPagePosition();
		} else {
			expressWaybillObject = savedInstanceState.getParcelable(BUNDLE_EW);
			mCurrentOperation = getEwOperationMode(savedInstanceState.getInt("ew_operations"));
			mPosition = savedInstanceState.getInt(BUNDLE_MENU_POSITION);
		}
		// Previous sender data is copied after the waybill is set, only on a fresh start.
		if(savedInstanceState == null && getIntent().getBooleanExtra("previous_data", false)){
			setDataSenderFromPrevious();
		}
		// The receiver is registered on every onCreate and unregistered in onDestroy, which keeps
		// the pair balanced across recreation.
		registerReceiver();
		// updateView needs mCurrentOperation and mPosition already set, because it builds
		// fragments from them.
		updateView();
		setSupportActionBar(getToolbar());
		setToolbarHomeEnabled();
	}


	/**
	 * Without a page in the Intent, the start page is 1.
	 */
	private void setPagePosition() {
		if (getIntent().getExtras().containsKey(BUNDLE_MENU_POSITION)) {
			mPosition = getIntent().getExtras().getInt(BUNDLE_MENU_POSITION);
		} else {
			mPosition = 1;
		}
	}

	/**
	 * mIdCurrentEW is set to the cache key before the lookup, so the fallback reads the Close
	 * entry of EwSingleton, and setCurrentEwOperation then sees a non-null id. The cast assumes
	 * that entry is an ExpressWaybillModel or null.
	 */
	private void setEwData() {
		expressWaybillObject = getIntent().getExtras().getParcelable(BUNDLE_EW);
		mIdCurrentEW = "Close";

		// Fall back to the cached waybill when none was passed in the intent
		if(expressWaybillObject == null){
			expressWaybillObject = (ExpressWaybillModel)EwSingleton
					.getInstance()
					.get(mIdCurrentEW);
		}
	}

	/**
	 * A non-null id selects viewing; a null id selects creation.
	 */
	private void setCurrentEwOperation() {
			if (mIdCurrentEW != null) {
				mCurrentOperation = VIEW_EW;

			} else {
				mCurrentOperation = CREATE_EW;
			}
	}

	/**
	 * True only when a delivery confirmation with a receipt date exists; expressWaybillObject must
	 * not be null.
	 */
	private boolean isEwHasClosedDate() {
		return expressWaybillObject.getDeliveryConfirmation() != null && expressWaybillObject.getDeliveryConfirmation().getDateOfReceipt() != null;
	}


	private void registerReceiver() {
		// The Services_Data extra drives isDataAddingToCargoDescription; any value other than 200
		// or 100, including a missing extra read as 0, leaves the flag unchanged.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int isLoad = intent.getIntExtra("Services_Data", 0);
				// 200: cargo description data is loading, 100: loading finished
				if(isLoad==200){
					isDataAddingToCargoDescription = true;
				}else if(isLoad==100){
					isDataAddingToCargoDescription = false;
				}
			}
		};
		IntentFilter filter = new IntentFilter("broadcast_action_load_cargo_descriptions");
		registerReceiver(receiver, filter);
	}

	public void updateView() {
		View menuView = findViewById(R.id.ew_menu);
		// Pane mode follows the inflated layout, and the two-pane form is used only when ew_menu
		// exists and is visible.
		mIsDualPane = menuView != null && menuView.getVisibility() == View.VISIBLE;
		changeMenuPosition(mPosition);
		setTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void changeMenuPosition(int position) {
		FragmentManager manager = getSupportFragmentManager();
		// In two-pane mode the content pane is shaded gray only when viewing, and two separate
		// transactions replace the content and the menu for the same position. Single-pane mode
		// uses one fragment that also receives the operation mode.
		if (mIsDualPane) {
			FrameLayout container = (FrameLayout) findViewById(R.id.ew_container);

			if(mCurrentOperation == VIEW_EW){
				container.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_light));
			}else{
				container.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
			}

			manager.beginTransaction()
					.replace(R.id.ew_container, EwMainFragment.getMenuItem(position, mFullTabs))
					.commit();
			manager.beginTransaction()
					.replace(R.id.ew_menu, EwMainFragment.newInstance(position, mFullTabs))
					.commit();
		} else {
			manager.beginTransaction().replace(R.id.ew_container, EwMainOnePaneFragment.newInstance(position, mCurrentOperation, mFullTabs)).commit();
		}
	}

	void setTitle() {
		String title = getResources().getString(R.string.activity_title_express_waybill);
		// The waybill number replaces the default title only when a model exists and its ref id
		// differs from the fixed id compared here; getRef() must be non-null whenever a model is
		// set.
		if (expressWaybillObject != null
				&& !expressWaybillObject.getRef().getId().equals("00000000-0000-0000-0000-000000000000")) {
			title = expressWaybillObject.getNumber();
		}
		// The toolbar is installed here so the title goes to the action bar built from mToolbar.
		setSupportActionBar(mToolbar);
		mBar = getSupportActionBar();
		if (mBar != null) {
			mBar.setDisplayShowTitleEnabled(true);
			mBar.setTitle(title);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onMenuChangedListener(int position, boolean reloadContainer) {
		// The position is recorded before any reload, so fragments built in changeMenuPosition and
		// later saved state agree on the page.
		setPosition(position);
		if (reloadContainer) {
			changeMenuPosition(position);
		}
		// This view must exist whenever the waybill number is null, because both branches below
		// call it.
		View view = findViewById(R.id.menu_ew_save);
		// Blink the save button on the last page while the waybill is unsaved
		if (position == 4 && expressWaybillObject != null && expressWaybillObject.getNumber() == null) {
			view.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.fade_in_fade_out));
		} else if (position != 4 && expressWaybillObject != null && expressWaybillObject.getNumber() == null) {
			// Leaving page 4 stops the blinking; when the waybill already has a number neither
			// branch runs, and its animation is left as it is.
			view.clearAnimation();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Copies five sender fields (city, counterparty, address, contact person, phone) from the JSON
	 * saved under PREVIOUS_DATA_SENDER into the current sender. Nothing happens when there is no
	 * model or the stored string is null or empty, and the current sender must be non-null.
	 */
	private void setDataSenderFromPrevious() {
		Gson gson = new Gson();
		if(getExpressWaybillObject() != null) {
			String oldSenderData = SharedPreferencesManager.getStringValue(SharedPreferencesManager.Name.PREVIOUS_DATA_SENDER);
			if(oldSenderData != null && !oldSenderData.isEmpty()) {
				Sender sender = gson.fromJson(oldSenderData, Sender.class);
				Sender current = getExpressWaybillObject().getSender();
				current.setCity(sender.getCity());
				current.setCounterparty(sender.getCounterparty());
				current.setAddress(sender.getAddress());
				current.setContactPerson(sender.getContactPerson());
				current.setPhone(sender.getPhone());
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// In fill-on-base mode with a waybill created from it, the home button is consumed
				// without going back.
				if(isFillOnBase && isEwCreatedFromFillOnBase){
					break;
				}
				onBackPressed();
				break;
			case R.id.menu_ew_save:
				// The save item is disabled when tapped, and the event is reported as handled.
				item.setEnabled(false);

				break;
			case R.id.menu_ew_close:
				break;
			case R.id.menu_ew_print_full:
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Returning true marks the listed ids as consumed, so they are not passed on to the
		// default handling.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (expressWaybillObject != null) {
			// The id is stored only when a model exists; the model itself is saved as a parcelable
			// and may be null, in which case it restores as null.
			outState.putString(BUNDLE_EW_ID, expressWaybillObject.getRef().getId());
		}
		outState.putInt("ew_operations", mCurrentOperation);
		// Saved along with ew_operations so onCreate can restore the mode and page without the
		// Intent.
		outState.putInt(BUNDLE_MENU_POSITION, mPosition);
		outState.putParcelable(BUNDLE_EW, expressWaybillObject);
	}

	/**
	 * Reports whether a cargo-description load is under way, as last broadcast to the receiver.
	 */
	public boolean isAddingToCargoDescription() {
		return isDataAddingToCargoDescription;
	}

	public boolean isDualPane() {
		return mIsDualPane;
	}

	public boolean isNeedShowDlgWhenChangeFragment() {
		return isNeedShowDlgOnChangeFragment;
	}

	public void setNeedShowDlgOnChangeFragment(boolean showDlg) {
		isNeedShowDlgOnChangeFragment = showDlg;
	}

	/**
	 * setDataSenderFromPrevious writes into the model returned here.
	 */
	public ExpressWaybillModel getExpressWaybillObject() {
		return expressWaybillObject;
	}

	public int getCurrentOperation() {
		return mCurrentOperation;
	}

	private void setOnlineIndicator() {
	}

	/**
	 * Source-retained, so it exists only for lint checks that values come from the three mode
	 * constants.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({VIEW_EW, CLOSE_EW, CREATE_EW})
	@interface EwMode {}

	/**
	 * Maps a saved int back to a mode: 2 gives CLOSE_EW, and any value outside 0 to 2, such as 7,
	 * falls back to VIEW_EW.
	 */
	public int getEwOperationMode(int savedState) {
		switch (savedState) {
			case 0:
				return VIEW_EW;
			case 1:
				return CREATE_EW;
			case 2:
				return CLOSE_EW;
		}
		return VIEW_EW;
	}
}
