/*
 * Shows nearby stores on a Google map and in a list ordered by distance from the device. Each
 * store entry from EBookData's enterprise list carries JSON with latitude, longitude, store_name
 * and store_address. Once the map is ready and a current location exists, setArraysAndApply adds a
 * marker per store, fills the distance arrays, ranks the stores and refreshes the list adapter.
 * positionFromIndex maps a store index to its list row and indexFromPosition maps a row back to a
 * store index. Tapping a row pans the map to that store, and tapping a store marker scrolls the
 * list to its row.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

import jp.cybevel.ebookset.base.EBookBaseLayoutFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 近くの店舗の表示画面.
 */
public class EBookStore2MapActivity extends EBookBaseLayoutFragmentActivity {
	private static final String TAG = "EBookStore2MapActivity";
	private static final String TAG_MAP_FRAGMENT = "map";
	private GoogleMap googleMap;
	private static final float GOOGLE_MAP_CAMERA_ZOOM = 15;
	/**
	 * Sized from the enterprise list when the activity is constructed; every parallel array below
	 * gets the same length.
	 */
	private LatLng latLngs[] = new LatLng[EBookData.getIns().getEnterDataList().size()];
	private float distances[];
	private Marker markers[];
	/**
	 * Until setArraysAndApply runs, both lookups are the identity mapping, so the list shows
	 * stores in data order.
	 */
	private int positionFromIndex[];
	private int indexFromPosition[];
	/**
	 * A value of -1 means no list row is highlighted.
	 */
	private int selectedStorePosition;
	/**
	 * The row view last highlighted, kept so its background can be reset when another row or a
	 * marker is chosen.
	 */
	private View selectedViewStore;
	public EBookStore2MapActivity() {
		distances = new float[latLngs.length];
		markers = new Marker[latLngs.length];
		positionFromIndex = new int[latLngs.length];
		indexFromPosition = new int[latLngs.length];
		for (int ii = 0; latLngs.length > ii; ++ii) {
			positionFromIndex[ii] = ii;
			indexFromPosition[ii] = ii;
		}
		selectedStorePosition = -1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store2_map);
		setViews();
	}

	private void setViews() {
		setViewsForTheme(R.string.store2_around_store);
		showMap();
		showStores();
	}

	private void showMap() {
		// Show the map using the Google Maps API.
		final SupportMapFragment supportMapFragment = SupportMapFragment.newInstance();
		// Keeps the fragment reachable from its container view through the view's tag.
		findViewById(R.id.layoutMap).setTag(supportMapFragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.layoutMap, supportMapFragment, TAG_MAP_FRAGMENT);
		ft.commit();
		// asynchronous execution.
		supportMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// Kept for onItemStoreClick, which does nothing while this is null.
				EBookStore2MapActivity.this.googleMap = googleMap;
				if (null != EBookUtil.currentLocation) {
					onReadyGoogleMapAndCurrentLocation();
				} else {
					// The callback ignores the location it receives and reads
					// EBookUtil.currentLocation.
					EBookUtil.requestLocation(EBookStore2MapActivity.this, new EBookUtil.RunnableWithLocation() {
						@Override
						public void run(Location location) {
							onReadyGoogleMapAndCurrentLocation();
						}
					});
				}
			}
		});
	}

	private void onReadyGoogleMapAndCurrentLocation() {
		final LatLng latLng = new LatLng(EBookUtil.currentLocation.getLatitude(), EBookUtil.currentLocation.getLongitude());
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, GOOGLE_MAP_CAMERA_ZOOM));
		// The blue marker marks the device; it is not stored in markers, so tapping it reaches the
		// return true branch below.
		googleMap.addMarker(new MarkerOptions()
				.position(latLng)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
		setArraysAndApply();
		googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Find the index of the clicked store marker.
				int position = 0;
				// Linear search; position ends at markers.length when the tapped marker is not a
				// store.
				for (; markers.length > position && !marker.equals(markers[position]); ++position) {
				}
				if (markers.length > position) {
					setViewBackground(selectedViewStore, false);
					selectedStorePosition = -1;
					final ListView listViewContents = (ListView) findViewById(R.id.listViewContents);
					// Clears the row highlight and scrolls to the row that ranks this store.
					listViewContents.smoothScrollToPosition(positionFromIndex[position]);
					// false lets the map run its default marker behaviour.
					return false;
				}
				// true consumes the tap, so a non-store marker such as the blue one does nothing.
				return true;
			}
		});
	}

	private void setArraysAndApply() {
		final List<DataBase> enterDataList = EBookData.getIns().getEnterDataList();
		int size = enterDataList.size();
		for (int ii = 0; size > ii; ++ii) {
			// Copies the current location only so the coordinates can be overwritten and
			// distanceTo used.
			final Location location = new Location(EBookUtil.currentLocation);
			String storeName;
			try {
				final JSONObject jsonObject = new JSONObject(enterDataList.get(ii).getData());
				location.setLatitude(jsonObject.getDouble("latitude"));
				location.setLongitude(jsonObject.getDouble("longitude"));
				storeName = jsonObject.getString("store_name");
			} catch (JSONException e) {
				EBookUtil.LogE(TAG, "error " + e.getMessage());
				return;
			}
			latLngs[ii] = new LatLng(location.getLatitude(), location.getLongitude());
			// Straight-line distance in metres from the device.
			distances[ii] = EBookUtil.currentLocation.distanceTo(location);
			markers[ii] = googleMap.addMarker(new MarkerOptions().position(latLngs[ii]).title(storeName));
			// Rank the stores by distance.
			int length = positionFromIndex.length;
			// Each entry's rank counts earlier entries at the same or smaller distance plus later
			// entries strictly nearer, so ties keep data order. For distances 300, 100, 200 this
			// gives positionFromIndex 2, 0, 1.
			for (int jj = 0; length > jj; ++jj) {
				positionFromIndex[jj] = 0;
				for (int kk = 0; jj > kk; ++kk) {
					if (distances[kk] <= distances[jj]) {
						positionFromIndex[jj] += 1;
					} else {
						positionFromIndex[kk] += 1;
					}
				}
			}
			// Rebuilds the row-to-store lookup that getView and onItemStoreClick read.
			indexFromPosition = EBookUtil.getSymmetricIntArray(positionFromIndex);
		}
		// The adapter is created in showStores, which setViews calls before this can run.
		final ListView listViewContents = (ListView) findViewById(R.id.listViewContents);
		final BaseAdapter baseAdapter = (BaseAdapter) listViewContents.getAdapter();
		baseAdapter.notifyDataSetChanged();
	}

	private void setViewBackground(View view, boolean bool) {
		if (null != view) {
			view.setBackgroundColor(EBookUtil.getColor(view.getContext(), bool ? R.color.item_pressed : R.color.item_normal));
		}
	}

	private void showStores() {
		final List<DataBase> enterDataList = EBookData.getIns().getEnterDataList();
		final ListView listViewContents = (ListView) findViewById(R.id.listViewContents);
		listViewContents.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				// One row per store, using the same list the arrays were sized from.
				return enterDataList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates only when there is no recycled view to reuse.
				if (null == convertView) {
					convertView = getLayoutInflater().inflate(R.layout.item_store2_map_content, parent, false);
				}
				// Translates the list row into a store index so the name, address and distance
				// follow the ranking.
				setAboutConvertViewStore(convertView, enterDataList.get(indexFromPosition[position]), distances[indexFromPosition[position]]);
				// Recycled views are repainted on every bind, so only the selected row keeps the
				// pressed colour.
				if (selectedStorePosition == position) {
					selectedViewStore = convertView;
					setViewBackground(convertView, true);
				} else {
					setViewBackground(convertView, false);
				}
				return convertView;
			}
		});
		listViewContents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears the previous highlight first, because that view may now show another row.
				setViewBackground(selectedViewStore, false);
				selectedStorePosition = position;
				selectedViewStore = view;
				setViewBackground(view, true);
				onItemStoreClick();
			}
		});
	}

	private void setAboutConvertViewStore(View convertView, DataBase data, float dist) {
		try {
			final JSONObject jsonObject = new JSONObject(data.getData());
			// Set store name.
			final String storeName = jsonObject.getString("store_name");
			((TextView) convertView.findViewById(R.id.textViewStoreName)).setText(storeName);
			// Set distance.
			String distanceStr;
			// Below 1000 m the distance is shown in whole metres: 850.4 shows as "850 m" and 1234
			// as "1.23 Km".
			if (1000 > dist) {
				distanceStr = String.format(Locale.getDefault(), "%.0f m", dist);
			} else {
				distanceStr = String.format(Locale.getDefault(), "%.2f Km", dist / 1000);
			}
			((TextView) convertView.findViewById(R.id.textViewDistance)).setText(distanceStr);
			// Set store address.
			String storeAddress = jsonObject.getString("store_address");
			((TextView) convertView.findViewById(R.id.textViewStoreAddress)).setText(storeAddress);
		} catch (JSONException e) {
			EBookUtil.LogE(TAG, "error " + e.getMessage());
			Toast.makeText(this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
			// Leaves the screen when a store entry cannot be read.
			onBackPressed();
		}
	}

	private void onItemStoreClick() {
		// The entry stays null until setArraysAndApply has filled it, and the null check then
		// skips the camera move.
		final LatLng latlng = latLngs[indexFromPosition[selectedStorePosition]];
		if (null != googleMap && null != latlng) {
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, GOOGLE_MAP_CAMERA_ZOOM));
		}
	}

}
