/*
 * Shows a full-screen osmdroid map dialog where a form's geolocation value is picked, displayed or
 * searched by address. The selected point lives in the inherited coordinates field and is drawn as
 * the selection marker. The device position arrives through updateLocation, either from the form
 * listener or from the most precise cached fix, and is drawn as a separate location marker. Two
 * flags decide whether new fixes move the selection (followLocation) and whether the map recenters
 * on the selection (followTarget), while movingMap marks camera moves made by code so the map
 * listener does not mistake them for user gestures. Address search is handed to the host activity,
 * whose JSON answer comes back through restoreAddressResults, and the flags, device position,
 * camera and raw JSON are kept across recreation through the saved-state bundle.
 */
package action.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;

import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.ValueListener;
import com.c2s.formlib.data.Coordinates;
import com.c2s.formlib.data.GeolocationAddressResult;
import com.c2s.formlib.model.items.GeolocationDesc;
import com.c2s.formlib.model.items.ShowMapType;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import app.adapters.AddressAdapter;
import app.adapters.OnAddressSelectedListener;
import app.callbacks.ActivityBinder;
import app.callbacks.ViewFactory;
import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.form.field.GeolocationField;
import json.JsonMapperProvider;
import app.resources3.ColorRes;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

/**
 * Returns the inherited coordinates as its result, receives device locations as a ValueListener,
 * and receives taps in the address result list as an OnAddressSelectedListener.
 */
public class GeolocationMapDialog extends CoordinatesFragment implements ValueListener, OnAddressSelectedListener {

    private static String logTag = CrashLogger.classTag(GeolocationMapDialog.class);
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView; the center and
     * zoom entries are read with getDouble, so a missing entry reads as 0 and skips the camera
     * restore.
     */
    private static String keyGeoloc = "KEY_GEOLOC";
    private static String keyLocation = "KEY_LOCATION";
    private static String keyMapCenterLongitude = "KEY_MAP_CENTER_LONGITUDE";
    private static String keyMapCenterLatitude = "KEY_MAP_CENTER_LATITUDE";
    private static String keyMapZoom = "KEY_MAP_ZOOM";
    private static String keyMoveWithLocation = "KEY_MOVE_WITH_LOCATION";
    private static String keyMoveMapWithCoord = "KEY_MOVE_MAP_WITH_COORD";
    private static String keyResGeocoding = "KEY_RES_GEOCODING";

    /**
     * Latest device position, kept apart from the selected coordinates; while it is null the
     * locate button does nothing.
     */
    public Coordinates currentLocation;


    /**
     * Both markers are created on first use and only moved afterwards, so each overlay is added to
     * the map once.
     */
    public Marker selectionMarker;
    public Marker locationMarker;

    private GeolocationField geolocationArg;
    private GeolocationDesc geolocationDesc;
    private MapView mapView;
    private ConstraintLayout searchBar;
    private EditText searchField;
    private ImageView searchButton;
    private ImageView layerButton;
    private ImageView locateButton;
    private ListView resultsList;
    private ScrollView resultsScroll;
    private AddressAdapter resultsAdapter;
    /**
     * True while the map should recenter on the selection after it changes; cleared by a user
     * scroll, zoom or marker drag, and set again when an address is chosen.
     */
    private boolean followTarget = true;
    /**
     * True while device fixes overwrite the selected coordinates; the constructor clears it when a
     * preset position is given.
     */
    private boolean followLocation = true;
    /**
     * Raised around camera moves made by code so the scroll and zoom events they fire do not clear
     * followTarget.
     */
    private boolean movingMap = false;
    /**
     * Parsed geocoding matches, paired with their raw JSON in addressJson so they can be saved and
     * parsed again after recreation; the two are always cleared together.
     */
    private List<GeolocationAddressResult> addressResults;

    private String addressJson;


    /**
     * Empty constructor for framework recreation; geolocationArg and geolocationDesc are then
     * filled from the saved bundle in onCreateView.
     */
    public GeolocationMapDialog(){

    }

    @SuppressLint("ValidFragment")
    public GeolocationMapDialog(Coordinates coordinates, GeolocationField field){
        super(coordinates);
        this.geolocationArg = field;
        this.geolocationDesc = (GeolocationDesc) field.getDescription();
        if( this.coordinates != null ){
            followTarget = true;
            followLocation = false;
        }
    }

    /**
     * Frames the selection at zoom 19.9, but only while followTarget is still on; needs non-null
     * coordinates.
     */
    private void centerOnSelection(){
        if( followTarget ){
            moveMap(coordinates.Latitude, coordinates.Longitude, 19.9);
        }
    }

    private void moveMap(double Latitude, double Longitude, double zoom){
        // Raised before the controller calls because setCenter and setZoom fire the scroll and
        // zoom events checked in setupMap.
        movingMap = true;
        mapView.getController().setCenter(new GeoPoint(Latitude, Longitude));
        mapView.getController().setZoom(zoom);
        // Before the first layout the center is replayed later; the flag stays up until then.
        movingMap = !mapView.isLayoutOccurred();
    }

    /**
     * The bottom-center anchor puts the tip of the icon on the position.
     */
    private void updateLocationMarker( Coordinates coordinates ){
        if( locationMarker == null ){
            locationMarker = new Marker(mapView);
            locationMarker.setPosition(new GeoPoint(coordinates.getLatitude(), coordinates.getLongitude()));
            locationMarker.setAnchor(0.5F, 1.0F);
            locationMarker.setIcon(ResourcesCompat.getDrawable(getResources(), DrawableRes.ic_current_location, null));
            locationMarker.setTitle("Position");
            mapView.getOverlays().add(locationMarker);
        } else {
            GeoPoint position = new GeoPoint(coordinates.getLatitude(), coordinates.getLongitude());
            locationMarker.setPosition(position);
        }
        // Tinting on every update marks the locate button as having a position to jump to.
        ImageViewCompat.setImageTintList(locateButton,
                ColorStateList.valueOf(ContextCompat.getColor(BaseApplication.getInstance(), ColorRes.location_active)));
    }

    /**
     * Needs non-null coordinates, since updateSelectionMarker reads them directly.
     */
    private void refreshMarkers(){
        updateSelectionMarker();
        centerOnSelection();
    }

    /**
     * Returns null when neither fine nor coarse location permission is granted or no enabled
     * provider has a cached fix; otherwise returns the fix with the smallest accuracy radius, e.g.
     * GPS at 8 m beats network at 40 m.
     */
    private Location findLastKnownLocation(){
        // Permissions
        if( ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)  !=
                        PackageManager.PERMISSION_GRANTED ){
            return null;
        }
        // Get location if available
        LocationManager lm = (LocationManager) BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) limits the search to providers that are currently enabled.
        List<String> providers = lm.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = lm.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A lower getAccuracy value is a smaller error radius; on a tie the earlier provider's
            // fix is kept.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                // On a trouvé une emplacement encore plus précise.
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Must run after mapView is bound; gives the map the street tile source and a starting zoom of
     * 17 before any selection is centered.
     */
    private void setupMap(){
        // osmdroid sends this value as the user agent of its tile downloads; the setting is
        // process-wide.
        Configuration.getInstance().setUserAgentValue("org.osmdroid.library");
        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(false);
        mapView.setUseDataConnection(true);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.getController().setZoom(17.0);
        // Runs after the controller has replayed the moves asked for before the first layout.
        mapView.addOnFirstLayoutListener(new MapView.OnFirstLayoutListener(){
            @Override
            public void onFirstLayout(View v, int left, int top, int right, int bottom) {
                // Before the first layout moveMap leaves movingMap raised, so the replayed moves
                // keep following on; it is lowered here once they are done.
                movingMap = false;
            }
        });
        // Any user scroll or zoom stops following the selected position
        mapView.addMapListener(new MapListener(){
            @Override
            public boolean onScroll(ScrollEvent event) {
                // Returning false leaves the event unconsumed for other listeners.
                if( !movingMap ) followTarget = false;
                return false;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                if( !movingMap ) followTarget = false;
                return false;
            }
        });
    }

    /**
     * Turns following of the device off and of the selection on, so the chosen point is centered
     * at zoom 19.9; creates the coordinates when none exist, since refreshMarkers reads them.
     */
    private void selectAddress(GeolocationAddressResult address){
        followLocation = false;
        followTarget = true;
        // Results are cleared on the next lines anyway, so the outcome does not depend on the
        // focus check in the text watcher.
        searchField.setText("");
        addressResults = null;
        addressJson = null;
        resultsScroll.setVisibility(View.INVISIBLE);
        if( coordinates == null ){
            coordinates = new Coordinates();
        }
        coordinates.setLatitude(address.latitude);
        coordinates.setLongitude(address.longitude);
        refreshMarkers();
        mapView.invalidate();
    }

    /**
     * Hides the keyboard, then acts on the match count: more than one fills the list for the user
     * to choose, exactly one is selected at once, and null or empty shows a not-found toast.
     */
    private void showAddressResults(){
        InputMethodManager imm = (InputMethodManager) searchField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        if( addressResults != null && addressResults.size() > 1 ){
            // A fresh adapter per search, with this dialog as listener so a tapped row reaches
            // onAddressSelected.
            resultsAdapter = new AddressAdapter(getContext(), this);
            resultsList.setAdapter(resultsAdapter);
            resultsAdapter.setAddresses(addressResults);
            resultsScroll.setVisibility(View.VISIBLE);
        } else if( addressResults != null && addressResults.size() == 1 ){
            selectAddress(addressResults.get(0));
        } else {
            Toast.makeText(getContext(), StringRes.address_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs non-null coordinates and geolocationDesc; only the Dynamic map mode gets a draggable
     * marker, other modes show a fixed icon.
     */
    private void updateSelectionMarker(){
        if( selectionMarker == null ){
            selectionMarker = new Marker(mapView);
            selectionMarker.setPosition(new GeoPoint(coordinates.Latitude, coordinates.Longitude));
            selectionMarker.setAnchor(0.5F, 1.0F);
            selectionMarker.setTitle("Position s\u00e9lectionn\u00e9e");
            mapView.getOverlays().add(selectionMarker);
            // Configuration position
            if( geolocationDesc.showMap == ShowMapType.Dynamic ){
                selectionMarker.setIcon(ResourcesCompat.getDrawable(getResources(), DrawableRes.ic_marker_draggable, null));
                selectionMarker.setDraggable(true);
                // Only the end of a drag writes the position into coordinates, the object
                // buildResultData returns; intermediate drag steps are ignored.
                selectionMarker.setOnMarkerDragListener(new Marker.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDrag(Marker marker) {
                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        coordinates.setLatitude(marker.getPosition().getLatitude());
                        coordinates.setLongitude(marker.getPosition().getLongitude());
                    }

                    @Override
                    public void onMarkerDragStart(Marker marker) {
                        // Starting a drag stops both kinds of following, so neither a new fix nor
                        // a recenter pulls the marker away from the user's finger.
                        followLocation = false;
                        followTarget = false;
                    }
                });
            } else {
                selectionMarker.setIcon(ResourcesCompat.getDrawable(getResources(), DrawableRes.ic_marker_fixed, null));
            }
        } else {
            selectionMarker.setPosition(new GeoPoint(coordinates.Latitude, coordinates.Longitude));
        }
    }

    @Override
    protected Object buildResultData() {
        // The same object that drags and address selection modify, or null if nothing was ever
        // selected.
        return coordinates;
    }

    @Override
    public void setListener(FieldContainer listener){
        super.setListener(listener);
        // The value returned by accept is stored in the inherited locationReady field.
        locationReady = this.listener.accept(this);
    }

    @Override
    public void updateLocation(Location location) {
        boolean refreshSelectedCoord =  false;
        if( coordinates == null || (coordinates != null && followLocation) ){
            refreshSelectedCoord = true;
            super.updateLocation(location);
        }
        currentLocation = new Coordinates(location.getLatitude(),location.getLongitude());
        if( mapView != null ){
            updateLocationMarker(currentLocation);
            if( refreshSelectedCoord ){
                updateSelectionMarker();
                centerOnSelection();
            }
            mapView.invalidate();
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Assignation des attributs du layout parent
        final View main_container = inflater.inflate(LayoutRes.dialog_form_container, null);
        main_container.setContentDescription("formlib_dialog_form_map");
        // Assignation du layout enfant
        ViewGroup map_container = (ViewGroup) main_container.findViewById(ResourceIds.dialog_content);
        inflater.inflate(LayoutRes.dialog_form_map, map_container);
        bindCommonButtons(main_container);
        // Assignation des références
        mapView = (MapView) map_container.findViewById(ResourceIds.map_view);
        searchBar = (ConstraintLayout) map_container.findViewById(ResourceIds.map_search_bar);
        searchField = (EditText) map_container.findViewById(ResourceIds.map_search_field);
        searchButton = (ImageView) map_container.findViewById(ResourceIds.map_search_button);
        locateButton = (ImageView) map_container.findViewById(ResourceIds.map_locate_button);
        layerButton = (ImageView) map_container.findViewById(ResourceIds.map_layer_button);
        resultsList = (ListView) map_container.findViewById(ResourceIds.map_results_list);
        resultsScroll = (ScrollView) map_container.findViewById(ResourceIds.map_results_scroll);
        // Restauration de l'instance
        if( savedInstanceState != null ){
            // Needed before geolocationDesc is read below, because the empty constructor leaves
            // both fields null.
            geolocationArg = savedInstanceState.getParcelable(keyGeoloc);
            geolocationDesc = (GeolocationDesc)geolocationArg.getDescription();
            currentLocation = savedInstanceState.getParcelable(keyLocation);
            followLocation = savedInstanceState.getBoolean(keyMoveWithLocation);
            followTarget = savedInstanceState.getBoolean(keyMoveMapWithCoord);
            addressJson = savedInstanceState.getString(keyResGeocoding);
            // Restauration du résultat du géocodage
            if( !TextUtils.isEmpty(addressJson) ){
                ObjectMapper objectMapper = JsonMapperProvider.getMapper();
                try {
                    addressResults = objectMapper.readValue(
                            addressJson,
                            new TypeReference<List<GeolocationAddressResult>>() {}
                    );
                    if( addressResults != null ){
                        showAddressResults();
                    }
                } catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        // Configuration de la vue
        searchBar.setVisibility((geolocationDesc.showMap == ShowMapType.Dynamic && geolocationDesc.showSearchBar)? View.VISIBLE : View.GONE) ;
        // Configuration de la map
        setupMap();
        // A restored device position is drawn directly; otherwise the most precise cached fix goes
        // through updateLocation, which may also set the selection.
        if( currentLocation != null ){
            updateLocationMarker(currentLocation);
        } else {
            Location lastKnownLoc = findLastKnownLocation();
            if( lastKnownLoc != null ){
                updateLocation(lastKnownLoc);
            }
        }
        // Skipped when there is neither a selection nor a fix that filled one, since the marker
        // needs coordinates.
        if( coordinates != null ){
            refreshMarkers();
        }
        // Restauration de l'affichage de la carte
        mapView.invalidate();
        // Configuration des listeners
        locateButton.setOnClickListener( this );
        layerButton.setOnClickListener( this );
        searchButton.setOnClickListener( this );
        // Listener de la barre de recherche
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only edits made while the field has focus discard the previous results and hide
                // the list.
                if( searchField.isFocused() ){
                    addressResults = null;
                    addressJson = null;
                    resultsScroll.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Restauration de la position de la caméra
        if( savedInstanceState != null ){
            double latitude = savedInstanceState.getDouble(keyMapCenterLatitude);
            double longitude = savedInstanceState.getDouble(keyMapCenterLongitude);
            double zoom = savedInstanceState.getDouble(keyMapZoom);
            // Zero is the getDouble default for a missing key, so a saved center exactly on
            // latitude 0 or longitude 0 is also not restored.
            if( latitude != 0d && longitude != 0d && zoom != 0 ){
                // Runs before the first layout, so moveMap leaves movingMap raised until
                // onFirstLayout.
                moveMap(latitude,longitude,zoom);
            }
        }
        return main_container;
    }

    /**
     * Entry point for the geocoding answer: keeps the raw JSON for saving, parses it into the
     * result list and shows it; a parse error is printed and the previous results stay in place.
     */
    public void restoreAddressResults( String addressJson ){
        this.addressJson = addressJson;
        ObjectMapper objectMapper = JsonMapperProvider.getMapper();
        try {
            addressResults = objectMapper.readValue(
                    addressJson,
                    new TypeReference<List<GeolocationAddressResult>>() {}
            );
            showAddressResults();
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onValueChanged( Object location ){
        // Values from the form listener are cast to Location; null values are ignored.
        if( location != null ){
            updateLocation((Location) location);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog window to full screen on every resume, copying the current
        // attributes so only width and height change.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getDialog().getWindow();
        params.copyFrom(window.getAttributes());

        // Définir la largeur et la hauteur
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The raw JSON is saved rather than the parsed list; camera values are saved only when the
        // map view exists, otherwise they read back as 0 and no camera restore happens.
        outState.putParcelable(keyLocation, currentLocation);
        outState.putParcelable(keyGeoloc, geolocationArg);
        outState.putBoolean(keyMoveWithLocation, followLocation);
        outState.putBoolean(keyMoveMapWithCoord, followTarget);
        outState.putString(keyResGeocoding, addressJson);
        if( mapView != null ){
            outState.putDouble(keyMapCenterLatitude, mapView.getMapCenter().getLatitude());
            outState.putDouble(keyMapCenterLongitude, mapView.getMapCenter().getLongitude());
            outState.putDouble(keyMapZoom, mapView.getZoomLevelDouble());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Applies the same full-screen size as onResume, earlier in the lifecycle.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getDialog().getWindow();
        params.copyFrom(window.getAttributes());

        // Définir la largeur et la hauteur
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        window.setAttributes(params);
    }

    @Override
    public void onClick(View v){
        if( v.getId() == ResourceIds.map_locate_button ){
            if( currentLocation != null ){
                // Raised around setCenter so the resulting scroll event does not turn off
                // followTarget.
                movingMap = true;
                mapView.getController().setCenter(new GeoPoint(
                        currentLocation.Latitude,
                        currentLocation.Longitude
                ));
                movingMap = false;
                mapView.invalidate();
            }
        } else if( v.getId() == ResourceIds.map_layer_button ){
            mapView.setTileSource(TileSourceFactory.OpenTopo);
        } else if( v.getId() == ResourceIds.map_search_button ){
            searchAdress();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onAddressSelected(GeolocationAddressResult addr){
        selectAddress(addr);
    }

    private void searchAdress(){
        // Returns at once on empty text; only a host implementing ViewFactory can run the search,
        // otherwise just an info log is written.
        if( TextUtils.isEmpty(searchField.getText()) ) return;
        Context context = getContext();
        if( context instanceof ViewFactory ){
            // Requests the geocoding of the entered address through the host activity
            ActivityBinder binder = ((ViewFactory)context).createView(3);
            binder.attachTo((Activity) context);
            // The binder gets geolocationArg as listener and its hash code as item, then the
            // search text with the service key.
            binder.bindListener(geolocationArg);
            binder.selectItem(geolocationArg.hashCode());
            binder.showAlert("svc_geocoding_address", searchField.getText().toString());
        } else {
            CrashLogger.getInstance().logInfo(logTag, "Activity Host n'autorise pas la lecture de code bare");
        }
    }

}
