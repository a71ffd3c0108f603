/*
 * Shows a map and centers it on the device's GPS position. onActivityCreated creates the location
 * source. onCreateView inflates the layout and checks that Google Play services is available; only
 * a result of 0 sets up the MapView and GoogleMap. onResume and onPause forward lifecycle calls to
 * the map and start and stop location updates. The first update that has an accuracy moves the
 * camera to zoom 15 and then unregisters the listener. onResume, onPause and onDestroy use mapView
 * and map, so they rely on the result-0 branch having run.
 */
package com.selrono.compasoidfree.activity;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.selrono.compasoidfree.R;

import unnamed.BillingFragment;
import unnamed.GpsLocationSource;
import unnamed.LocationUpdateListener;

public class MapFragment extends BillingFragment implements LocationUpdateListener {

    private static final String TAG = MapFragment.class.getSimpleName();
    /**
     * Assigned only in the result-0 branch of onCreateView. MapView needs the host's lifecycle
     * calls forwarded to it, which the overrides below do.
     */
    private MapView mapView;
    /**
     * Taken from mapView and used by onResume, onPause and updateLocation.
     */
    private GoogleMap map;
    private GpsLocationSource locationClient;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created once and kept, so onResume() and onPause() add and remove listeners on the same source.
        locationClient = new GpsLocationSource(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means the view has no parent, so no layout is built.
        if (container == null) {
            return null;
        }

        final View layout = inflater.inflate(R.layout.map_v2_fragment, container, false);

        try
        {
            // Maps must be initialized before CameraUpdateFactory is used in updateLocation. A
            // failure is only logged, and the view is still returned.
            MapsInitializer.initialize(getActivity());
        }
        catch (GooglePlayServicesNotAvailableException e)
        {
            Log.e("Address Map", "Could not initialize google play", e);
        }

        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        // Only a result of 0 sets up the map. Every other value only shows a toast.
        switch (result)
        {
            case 1:
                Toast.makeText(getActivity(), "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(getActivity(), "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                Toast.makeText(getActivity(), "SUCCESS", Toast.LENGTH_SHORT).show();
                // Gets to GoogleMap from the MapView and does initialization stuff
                mapView = (MapView) layout.findViewById(R.id.map);
                mapView.onCreate(savedInstanceState);
                if (mapView != null) {
                    map = mapView.getMap();
                    map.getUiSettings().c(false);
                    map.a(true);
                    map.setMapType(4);
                }
                break;
            default:
                // Shows the raw result code, which it gets by running the availability check a
                // second time.
                Toast.makeText(getActivity(), "" + GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()), Toast.LENGTH_SHORT).show();
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        map.d(true);
        // Added here and removed in onPause(), so updates arrive only between the two calls.
        locationClient.addListener(this);
        setupBilling();
    }

    @Override
    public void onPause() {
        super.onPause();
        map.d(false);
        locationClient.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        disposeBilling();
    }

    @Override
    public void updateLocation(Location location) {

        // Center the map on the first accurate fix, then stop listening
        if (location.hasAccuracy()) {
            // A fix at latitude 48.2 and longitude 16.37 centers the camera on that point at zoom
            // 15. A fix without accuracy is ignored, and the listener stays registered for the
            // next fix.
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
            map.moveCamera(update);
            // The listener is added again in onResume(), so each time onResume() runs the camera can be centered
            // once more.
            locationClient.removeListener(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the logger menu to the menus that the superclass has already added.
        inflater.inflate(R.menu.settings_logger_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returning true marks this item as handled. Ids that are not matched go to the
            // superclass.
            case R.id.menu_settings_logger_log_data:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
