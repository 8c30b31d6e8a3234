/*
 * Shows a Google map page that geocodes addresses and puts markers on them: either one address
 * (typed, picked from suggestions or passed in with the starting intent) or the addresses of
 * stored task groups. onCreateView adds a child map fragment. Once the map is ready, it wires the
 * info-window click, centers on the last known location, starts location updates and sets up the
 * search box, which runs the first search. Group searches go through searchOnMap, whose background
 * task turns each address into coordinates and returns them on the main thread to build markers
 * and fit the camera. markerIDToGroupID is filled while markers are built and reset by each
 * single-address search; it lets a tapped info window open the details screen for its group.
 */
package np.ua.awis_mobile.ui.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.route.address_details.DetailToAddressActivity;
import np.ua.awis_mobile.mvp.route.main.OnLinkedViewInteraction;
import np.ua.awis_mobile.network.model.PredefinedValues;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.Task;
import np.ua.awis_mobile.storage.model.TaskGroup;
import np.ua.awis_mobile.util.AwisToast;
import np.ua.awis_mobile.util.MapsUtil;
import np.ua.awis_mobile.util.ViewUtils;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MapsFragment extends Fragment implements View.OnClickListener, LocationListener, OnLinkedViewInteraction {
	/**
	 * Static, so one view is shared by all instances and kept when the view is recreated; if
	 * inflation throws an InflateException, the view kept from before is returned as it is.
	 */
	protected static View view;
	/**
	 * Set only in onMapReady, so it stays null when Play Services are unavailable or before the
	 * map callback has run.
	 */
	private GoogleMap mGoogleMap;
	private MenuItem mFilterMenuItem;

	public static final String TAG = MapsFragment.class.getName();

	private AutoCompleteTextView autoCompView;
	private LocationManager locationManager;
	private Button btnSearch;
	private Toolbar mToolbar;
	public static final String MAP_ADDRESS = "map_address";
	/**
	 * Links a marker id to the group id it was placed for. It is set to null by searchMap and
	 * replaced by a new map in getMarkersByCoordinates.
	 */
	private HashMap<String, Integer> markerIDToGroupID;
	/**
	 * Group id for an address that is not tied to a stored group; tapping the info window of such
	 * a marker opens nothing.
	 */
	private final int NULL_GROUP = -1;

	public static MapsFragment newInstance() {
		return new MapsFragment();
	}

	/**
	 * Gives one (group id, address) pair per group, in the set's iteration order; an empty set
	 * gives an empty list.
	 */
	public static ArrayList<Pair<Integer, String>> getGroupIDAddressByGroups(HashSet<TaskGroup> groups) {
		ArrayList<Pair<Integer, String>> pairs = new ArrayList<>();
		for (TaskGroup group : groups) {
			pairs.add(new Pair<>(group.getId(), group.getAddress()));
		}
		return pairs;
	}

	/**
	 * Static, so it holds the map fragment from the latest onCreateView; onDestroyView removes
	 * that one.
	 */
	private static SupportMapFragment fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier instance must leave its old parent before it can be returned
		// again when the inflation below fails.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (null != parent)
				parent.removeView(view);
		}
		try {
			view = inflater.inflate(R.layout.fragment_map, container, false);
			
		} catch (InflateException e) {
			/* map is already there, just return view as it is */
		}

		btnSearch = (Button) view.findViewById(R.id.map_btn_search);
		btnSearch.setOnClickListener(this);
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar_title);

		// status of google play services
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// Showing status
		if (status != ConnectionResult.SUCCESS) { // Google Play Services are
													// not available
			int requestCode = 10;
			// The map is never set up on this branch, so mGoogleMap stays null and searchOnMap
			// does nothing.
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), requestCode);
			dialog.show();

		} else {
			// A new map fragment replaces whatever is in R.id.frame_map on every onCreateView; the
			// map itself arrives later in onMapReady.
			fm = SupportMapFragment.newInstance();
			getChildFragmentManager().beginTransaction().replace(R.id.frame_map, fm).commit();
			fm.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mGoogleMap = googleMap;

					// Both fine and coarse permission must be granted here, unlike the
					// either-permission checks further on, so with only coarse granted the
					// my-location layer and the info-window handler stay unset.
					if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							&& ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
						mGoogleMap.setMyLocationEnabled(true);

						// A top padding of 50 pixels moves the map controls and the camera center
						// down by that much.
						mGoogleMap.setPadding(0, 50, 0, 0);
						mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick(Marker marker) {
								// The lookup map is null after a single-address search, and a
								// marker may have no entry. Only a marker tied to a real group
								// opens the details screen, with that group loaded from the
								// database and passed under group_key.
								if (markerIDToGroupID != null) {
									if (markerIDToGroupID.get(marker.getId()) != null) {
										int mGroupID = markerIDToGroupID.get(marker.getId());
										if (mGroupID != NULL_GROUP) {
											Intent intent = new Intent(getActivity(), DetailToAddressActivity.class);
											intent.putExtra("group_key", new DataBaseRepository(getActivity()).getGroupByID(mGroupID));
											startActivity(intent);
										}
									}
								}
							}
						});

						mGoogleMap.getMyLocation();
					}

					locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
					Criteria criteria = new Criteria();
					// With enabledOnly set to true, only a provider that is switched on is
					// returned, or null when none is on; an empty Criteria sets no limit on
					// accuracy or power.
					String provider = locationManager.getBestProvider(criteria, true);
					// With intent extras the camera is placed by the address search in
					// setAutoComplete instead. The last location needs a provider that is on and
					// either location permission.
					if(getActivity().getIntent().getExtras() == null && provider != null
							&& (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
							|| ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
						Location location = locationManager.getLastKnownLocation(provider);

						if (location != null) {
							showLocationOnMap(location);
						} else {
							Log.e("TAGA", "Loaction null");
						}
					}
					// Runs whether or not the camera moved above; setAutoComplete then runs the
					// first geocoding search with the text in the box.
					setCurrentLocation(locationManager, provider);
					setAutoComplete(view);

				}
			});
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Removes the static map fragment through the parent fragment manager; any exception
			// is only logged, so the view teardown still goes on.
			getFragmentManager().beginTransaction().remove(fm).commit();
		} catch (Exception e){
			Log.e(TAG, "Error");
		}
	}

	private void setCurrentLocation(LocationManager locationManager, String provider) {
		// Returns when both permissions are denied or no provider is on. Either permission is
		// enough to continue.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| provider == null)
			return;
		// The last fix is passed to onLocationChanged. Updates are then requested every 20000 ms
		// with no minimum distance, and they keep coming to this fragment until onPause removes
		// them.
		Location location = locationManager.getLastKnownLocation(provider);

		if (location != null){
			onLocationChanged(location);
		}

		locationManager.requestLocationUpdates(provider, 20000, 0, this);
	}

	/**
	 * Tries the GPS provider's last fix first, then the best enabled coarse-accuracy provider.
	 * Returns null unless both permissions are granted.
	 */
	private Location getMyLocation() {
		// Get location from GPS if it's available
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			LocationManager myLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

			Location myLocation = myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			// Location wasn't found, check the next most accurate place for the
			// current location
			if (myLocation == null) {
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				// Finds a provider that matches the criteria
				String provider = myLocationManager.getBestProvider(criteria, true);
				// Use the provider to get the last known location
				myLocation = myLocationManager.getLastKnownLocation(provider);
			}

			return myLocation;
		} else
			return null;
	}

	private void setAutoComplete(View view) {
		autoCompView = (AutoCompleteTextView) view.findViewById(R.id.map_edit_search);
		// Suggestions come from MapPlacesAutoCompleteAdapter and are shown in the platform's
		// one-line list item layout.
		autoCompView.setAdapter(new MapPlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1));

		autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The widget puts the picked suggestion into the box before this listener runs, so
				// searchMap geocodes the chosen text.
				searchMap();
				ViewUtils.hideKeyboard(btnSearch, getActivity());
			}
		});

		// An address passed in under MAP_ADDRESS is split on commas, and the parts are joined
		// again without the commas, leaving out each part that holds the skipped word. For
		// example, "Kyiv, Main St 5, Відділення 3" becomes "Kyiv" + " Main St 5" = "Kyiv Main St
		// 5".
		if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey(MAP_ADDRESS)) {
			String preSET = getActivity().getIntent().getStringExtra(MAP_ADDRESS);
			String[] addressLines = preSET.split(",");
			String set = "";
			for (String s : addressLines) {
				// skip the branch part of the address
				if(!s.contains("Відділення")){
					set += s;
				}
			}
			autoCompView.setText(set);
		}
		// Runs even when nothing was passed in, geocoding whatever the box holds at that moment.
		searchMap();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_btn_search:
			if (autoCompView != null) {
				ArrayList<Pair<Integer, String>> addressList = new ArrayList<>();
				// Unlike searchMap, a typed search goes through the background task and rebuilds
				// markerIDToGroupID, with its single marker tied to NULL_GROUP.
				addressList.add(new Pair<>(NULL_GROUP, autoCompView.getText().toString()));
				searchOnMap(addressList);
				ViewUtils.hideKeyboard(btnSearch, getActivity());
			}
			break;
		}
	}

	public void searchMap() {
		// Cleared at once, so tapping an info window opens nothing from the moment this search
		// starts.
		markerIDToGroupID = null;
		Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());

		String addressToPointOnMap = autoCompView.getText().toString();
		// The lookup blocks until it returns, so it runs on an io thread and the map is drawn on
		// the main thread, while the page is still shown; a failed lookup (IOException) is
		// logged. Up to 5 matches are asked for, but only the first is used.
		Observable.fromCallable(() -> coder.getFromLocationName(addressToPointOnMap, 5))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(address -> {
			if (!isAdded()) return;
			if (address.size() > 0) {
				// The marker is titled with the searched text. The camera jumps to zoom 15 at the
				// point, then animates to zoom 17 over 2000 ms.
				Double lat = address.get(0).getLatitude();
				Double lng = address.get(0).getLongitude();
				Log.d("lat-long", lat + "......." + lng);

				LatLng latLngPoint = new LatLng(lat, lng);

				// Old markers are removed only when a match is found; with no match they stay and
				// a toast is shown.
				clearMap();

				mGoogleMap.addMarker(new MarkerOptions().position(latLngPoint).title(addressToPointOnMap).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngPoint, 15));

				mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
			} else {
				AwisToast.makeText(getActivity(), getActivity().getString(R.string.query_no_result));
			}
		}, ex -> Log.e(TAG, "searchMap: ", ex));
	}

	private void clearMap() {
		mGoogleMap.clear();
	}

	// Move the camera to the given location.
	public void showLocationOnMap(Location mLastLocation) {
		// Centers on the fix without changing the zoom, then animates to zoom 15; nothing happens
		// before onMapReady has set the map.
		if (mGoogleMap != null) {

			Double lat = mLastLocation.getLatitude();
			Double lng = mLastLocation.getLongitude();

			LatLng latLngPoint = new LatLng(lat, lng);

			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLngPoint));

			mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops any items already in this menu before the map menu is inflated into
		// it.
		menu.clear();
		inflater.inflate(R.menu.menu_map, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mToolbar != null) {
			// The filter item lives in the toolbar's own menu, not the options menu; it is shown
			// here and hidden again in onPause.
			mFilterMenuItem = mToolbar.getMenu().findItem(R.id.menu_show_tasks_on_map);
			mFilterMenuItem.setVisible(true);
			mFilterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					DataBaseRepository dataBaseRepository = new DataBaseRepository(getActivity());
					// The selection keeps only groups whose groupSequence differs from -1, unlike
					// the options-menu action, which passes no selection.
					HashSet<TaskGroup> groups = dataBaseRepository.getGroupsBySelection("groupSequence<>-1");
					searchOnMap(groups);
					return true;
				}
			});
		}

		if (mGoogleMap != null) {
			// Either permission is enough to turn the my-location layer back on after onPause
			// turned it off.
			if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			mGoogleMap.setMyLocationEnabled(true);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_show_addresses:
			DataBaseRepository dataBaseRepository = new DataBaseRepository(getActivity());
			HashSet<TaskGroup> groups = dataBaseRepository.getGroupsBySelection(null);
			searchOnMap(groups);
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	public void searchOnMap(HashSet<TaskGroup> groups) {
		ArrayList<Pair<Integer, String>> addressList = getGroupIDAddressByGroups(groups);
		searchOnMap(addressList);
	}

	private void searchOnMap(ArrayList<Pair<Integer, String>> addressList) {
		// Does nothing until the map is ready (or without Play Services, where it never is).
		if (mGoogleMap == null) return;
		// Old markers are removed before geocoding starts, so the map stays empty while the task
		// runs.
		clearMap();
		// The result comes back on the main thread. With no markers the camera stays where it is.
		// With one marker the camera jumps to zoom 15 and then animates to 17 over 2000 ms. With
		// two or more, the camera is fitted to bounds that hold them all.
		new SuggestedAddressesTask(new SuggestedAddressesTask.CallBack() {
            @Override
            public void onComplete(HashMap<Pair<Integer, String>, LatLng> latLngAddress) {
                ArrayList<Marker> markers = getMarkersByCoordinates(latLngAddress);
                if (markers.size() > 0) {
                    if (markers.size() == 1) {
                        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markers.get(0).getPosition(), 15));
                        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
                    } else {
                        LatLngBounds markerspositionbounds = MapsUtil.getBoundsOnMap(markers);
                        setAnimatesOnMap(markerspositionbounds);
                    }
                }
            }
        }).execute(addressList);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Either permission, as the updates and the my-location layer were started with either.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			// locationManager stays null until onMapReady has run, so a pause before that skips
			// removing updates.
			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}
			if (mGoogleMap != null) {
				mGoogleMap.setMyLocationEnabled(false);
			}

		}
		if(mFilterMenuItem!= null){
			mFilterMenuItem.setVisible(false);
		}
	}

	/**
	 * Replaces markerIDToGroupID with a new map, clears the map again and adds one marker per
	 * resolved address, skipping every entry while the fragment is detached. A group sequence
	 * above 0 adds a prefix to the title: for sequence 3 and "Main St 5", the title is the
	 * title_group text for 3 followed by ", Main St 5". A missing group or a sequence of 0 or
	 * below leaves only the address.
	 */
	private ArrayList<Marker> getMarkersByCoordinates(HashMap<Pair<Integer, String>, LatLng> latLngAddress) {
		ArrayList<Marker> list = new ArrayList<>();
		markerIDToGroupID = new HashMap<>();

		mGoogleMap.clear();

		for (Map.Entry<Pair<Integer, String>, LatLng> map : latLngAddress.entrySet()) {
			String address = map.getKey().second;
			Integer groupID = map.getKey().first;
			LatLng latLng = map.getValue();
			if(getActivity() != null) {
				TaskGroup taskGroupByGroupID = new DataBaseRepository(getActivity()).getGroupByID(groupID);
				int groupSequence = NULL_GROUP;
				if (taskGroupByGroupID != null) {
					groupSequence = taskGroupByGroupID.getSequence();
				}
				Marker marker;
				marker = mGoogleMap.addMarker(new MarkerOptions()
						.position(latLng)
						.title(groupSequence > 0 ? getString(R.string.title_group, String.valueOf(groupSequence)) + ", " + address : address).icon(BitmapDescriptorFactory.defaultMarker(getMarkerColor(taskGroupByGroupID))));
				markerIDToGroupID.put(marker.getId(), groupID);
				list.add(marker);
			}
		}
		return list;
	}

	/**
	 * Picks the color from the status of the first task the set's iterator returns. Pending gives
	 * cyan, processed yellow and completed green. Cancelled, any other status, an empty task set
	 * or a null group give red.
	 */
	private float getMarkerColor(TaskGroup taskGroup) {
		if (taskGroup != null) {
			HashSet<Task> tasks = DataBaseRepository.getTasks(getActivity(), taskGroup);
			if (!tasks.isEmpty()) {
				if (tasks.iterator().next().getStatus().equals(PredefinedValues.TMSTaskStatuses.PENDING.getRef().getId()))
				// making cyan colored marker
				{
					return BitmapDescriptorFactory.HUE_CYAN;
				} else if (tasks.iterator().next().getStatus().equals(PredefinedValues.TMSTaskStatuses.PROCESSED.getRef().getId()))
				// making yellow colored marker
				{
					return BitmapDescriptorFactory.HUE_YELLOW;
				} else if (tasks.iterator().next().getStatus().equals(PredefinedValues.TMSTaskStatuses.COMPLETED.getRef().getId()))
				// making green colored marker
				{
					return BitmapDescriptorFactory.HUE_GREEN;
				} else if (tasks.iterator().next().getStatus().equals(PredefinedValues.TMSTaskStatuses.CANCELLED.getRef().getId()))
				{
					// there is no grey hue, so cancelled tasks fall back to red
				}
			}
		}
		// making red colored marker
		return BitmapDescriptorFactory.HUE_RED;
	}

	/**
	 * The padding of 50 pixels keeps the outermost markers away from the map edges when the camera
	 * fits the bounds.
	 */
	private void setAnimatesOnMap(LatLngBounds mapBounds) {
		CameraUpdate cameraUpdateFactory = CameraUpdateFactory.newLatLngBounds(mapBounds, 50);
		mGoogleMap.moveCamera(cameraUpdateFactory);
		mGoogleMap.animateCamera(cameraUpdateFactory);
	}
	
	@Override
	public void updateView() {
		
	}
	
	@Override
	public void updateExchangeStatus(int exchangeStatus) {
		
	}

	/**
	 * Geocodes a list of (group id, address) pairs on a background thread and gives the resolved
	 * map to the callback on the main thread; only the first parameter list is read.
	 */
	public static class SuggestedAddressesTask extends AsyncTask<ArrayList<Pair<Integer, String>>, Void, HashMap<Pair<Integer, String>, LatLng>> {
		private CallBack mCallback;

		private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";

		private static final String TYPE_AUTOCOMPLETE = "/autocomplete";

		public interface CallBack {
			void onComplete(HashMap<Pair<Integer, String>, LatLng> address);
		}

		public SuggestedAddressesTask(CallBack callback) {
			this.mCallback = callback;
		}

		@Override
		protected HashMap<Pair<Integer, String>, LatLng> doInBackground(ArrayList<Pair<Integer, String>>... params) {
			// resolves coordinates for each address, skipping unresolved ones
			HashMap<Pair<Integer, String>, LatLng> result = new HashMap<>(params[0].size());
			for (Pair<Integer, String> pair : params[0]) {
				// Each address is looked up in turn on the background thread; a null result means
				// that address gets no marker.
				LatLng latLng = MapsUtil.getCoordinates(pair.second);
				if(latLng != null) {
					result.put(pair, latLng);
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<Pair<Integer, String>, LatLng> latLngAddress) {
			// Runs on the main thread, so the callback can change the map and add markers
			// directly.
			mCallback.onComplete(latLngAddress);
			super.onPostExecute(latLngAddress);
		}
	}
}
