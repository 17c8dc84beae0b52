/*
 * Holds a geographic position for a form field, either chosen by the user or received from Android
 * location updates. The coordinates field is the main state. setValue, setValueFromReference,
 * loadData and the Parcel constructor fill it, and getFieldData, getReferencedValue and
 * getDisplayValues read it. When accept is called, requestLocation subscribes a LocationListener
 * that forwards each fix to the ValueListener passed in. releaseTracking, called from setValue and
 * refresh, unsubscribes that listener and drops the callback, so tracking lasts only until a value
 * is set or the field is refreshed.
 */
package app.form.field;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.LocationProvider;
import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.GeolocationFieldView;
import com.c2s.formlib.core.view.ValueListener;
import com.c2s.formlib.data.Coordinates;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.CoordinatesFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;

import java.util.List;

import app.reference.ReferenceType;
import app.core.BaseApplication;
import app.crashlog.LoggerRegistry;
import app.resources3.StringRes;
import app.resources3.StyleRes;
import melvonia.EventGate;
import debug.DebugFlags;

public class GeolocationField extends BaseField implements FieldContainer  {
	
	public static final Parcelable.Creator<GeolocationField> CREATOR = new Parcelable.Creator<GeolocationField>() {
		@Override
		public GeolocationField createFromParcel(Parcel in) {
			return new GeolocationField(in);
		}
		
		@Override
		public GeolocationField[] newArray(int size) {
			return new GeolocationField[size];
		}
	};
	
	/**
	 * Null means no position yet; getFieldData may then fall back to the form's LocationProvider.
	 */
	private Coordinates coordinates;	
	/**
	 * Only the most recent listener is kept; requestLocation unregisters the old one before
	 * creating another.
	 */
	private LocationListener locationListener;
	/**
	 * Receives every location fix; cleared by releaseTracking so later fixes are not forwarded.
	 */
	private ValueListener locationCallback;
	private final String logTag3 = getClass().getSimpleName();
	
	public GeolocationField(Parcel in){
		super(in);
		// Reads the value written last by writeToParcel, so the two must stay in the same order
		// after the base-class data.
		Object o=in.readValue(Coordinates.class.getClassLoader());
		if(o!=null)coordinates=(Coordinates)o;
	}
	
	public GeolocationField(FieldDesc fieldDesc, FormManager formManager, ContainerField parent, boolean isOmbragedField) {
		super(fieldDesc, formManager, parent);
		// A shadow field (isOmbragedField true) gets no view.
		this.updater = new EventGate(getFormContext(), this);
		if(!isOmbragedField)
			attachView();
	}
	
	@Override
	public void attachView() {
		view = new GeolocationFieldView(formManager.getActivity(), this);
		// A field hidden on the device asks the settings for GPS tracking; a visible enabled one
		// asks for the permission prompt. Both happen before super.attachView.
		if(isHiddenOnDevice())
			getSettings().setWantGPSTracker();
		else if (isEnabledInHierarchy())
			getSettings().setShowAskPermission();
		super.attachView();	
	}

	@Override
	public FieldData toFieldData(Object value) {
		FieldDesc fieldDesc = getFieldDesc();
		if (fieldDesc != null) {
			
			// A null value takes the same parsing path as a string, so the result depends on how
			// Coordinates.parse handles null.
			if(value == null){
				Coordinates coords = Coordinates.parse((String)value);
				return new CoordinatesFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), coords);
			}
			
			if(value instanceof String){
				Coordinates coords = Coordinates.parse((String)value);
				return new CoordinatesFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), coords);
			}else if(value instanceof Coordinates){
				Coordinates coords = (Coordinates) value;
				return new CoordinatesFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), coords);
			}
		}
		// Reached when there is no descriptor or the value is neither a String nor Coordinates.
		return null;
	}
	
	@Override
	public boolean acceptAction(FilterResult result) {
		// Takes the input only when it is Coordinates; other input types are refused with false.
		if(result.input instanceof Coordinates){
			this.coordinates=(Coordinates)result.input;
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public Object getCurrentValue(){
		return this.coordinates;
	}
	
	@Override
	public void setValueFromReference(Object object) {
		// A null reference clears the field. A non-Coordinates object is ignored and leaves the
		// current value as is.
		if(object==null){
			clearCoordinates();
		}else if(object instanceof Coordinates){
			coordinates=(Coordinates) object;
			valueHolder.setData(toFieldData(coordinates));
			if (attached && view instanceof GeolocationFieldView) {
				((GeolocationFieldView)view).setSelectedCoordinates(coordinates);
			}
		}
	}
	
	@Override
	public void refresh() {
		// Refreshing only stops location tracking; it does not redraw the view.
		releaseTracking();
	}
	
	@Override
	public void addTo(ViewGroup vlayout) {
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void onSuccess(String address) {
		((GeolocationFieldView)view).setResultGeocoding(address);
		// The view is cast unconditionally here, so this method expects an attached
		// GeolocationFieldView.
		super.onSuccess(address);
	}

	@Override
	public boolean accept(ValueListener ihm){
		// The callback is stored before subscribing, so fixes that arrive right after registration
		// are already forwarded.
		locationCallback = ihm;
		return requestLocation();
	}
	
	public Coordinates getCoordinates() {
		return coordinates;
	}
	
	@Override
	public void setValue(Object value) {
		releaseTracking();
		// A non-Coordinates value still stops tracking but leaves the current coordinates
		// unchanged.
		if (value instanceof Coordinates) {
			Coordinates coords = (Coordinates)value;
			if (coords != null) {
				this.coordinates = coords;
				valueHolder.setData(toFieldData(this.coordinates));
				if (view != null) {view.refresh();}
			}
		}
	}
	
	@Override
	public void clear() {
	}
	
	public boolean requestLocation(){
		// When GPS is off, the user is offered the location settings screen and false is returned
		// without subscribing. Cancel simply dismisses the dialog.
		if(!isGpsEnabled()){
			AlertDialog.Builder dialog=new AlertDialog.Builder(formManager.getActivity(), StyleRes.dialogTheme);
			dialog.setTitle(formManager.getActivity().getString(StringRes.gpsDisabledTitle));
			dialog.setMessage(formManager.getActivity().getString(StringRes.gpsDisabledMessage));
			dialog.setPositiveButton(formManager.getActivity().getString(StringRes.openSettings),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
					formManager.getActivity().startActivityForResult(myIntent, 0);
				}
			});
			dialog.setNegativeButton(formManager.getActivity().getString(StringRes.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			});
			dialog.show();
	        return false;
	    }
		
		// Removing the previous listener first keeps repeated requests from stacking several
		// subscriptions.
		stopLocationUpdates();
		locationListener = new LocationListener() {
	        @Override
	        public void onLocationChanged(Location loc) {
	        	if (locationCallback != null) {
	        		locationCallback.onValueChanged(loc);
	        	}
	        }

	        @Override
	        public void onProviderDisabled(String provider) {
	        }

	        @Override
	        public void onProviderEnabled(String provider) {
	        }

	        @Override
	        public void onStatusChanged(String provider, int status, Bundle extras) {
	        }
	    };
	    
		LocationManager locationManager = (LocationManager) app.core.BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
	    if (DebugFlags.enabled) {
		    LoggerRegistry.getLogger().logNotice(logTag3, "Abonnement aux events du location manager");
	    }
	    // Updates are requested only when both fine and coarse permissions are granted. true is
	    // returned even when permission is missing, so a true result does not prove a subscription
	    // was made.
	    if (ContextCompat.checkSelfPermission(formManager.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
	    && ContextCompat.checkSelfPermission(formManager.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
			// Network and GPS providers are each subscribed when enabled, with zero minimum time
			// and distance, so every fix from either reaches the same listener.
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		    	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, locationListener);
		    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, locationListener);
		}
		return true;
	}
	
	@Override
	public void loadData() {
		super.loadData();
		// Only CoordinatesFieldData restores coordinates. Any other stored data leaves the field
		// as it was after super.loadData.
		CoordinatesFieldData coordinatesFieldData = valueHolder.getData() instanceof CoordinatesFieldData ? (CoordinatesFieldData)valueHolder.getData() : null;
		if (coordinatesFieldData != null) {		
			coordinates = coordinatesFieldData.Value;
		}
	}
	
	/**
	 * renvoie la valeur de référence vers un autre champ
	 */
	@Override
	public Object getReferencedValue(BaseField field, ReferenceType referenceType, List<String> propertyParts) {

		ItemType fieldType = field != null ? field.getFieldDesc().getFieldType() : ItemType.Unknown;
		Object currentValue = getCurrentValue();
		Coordinates coords = currentValue instanceof Coordinates ? (Coordinates)currentValue   : null;
		
		if(coords!=null) {
			// For example, a Text reader gets the toLabel string, Geolocation or Address readers
			// get the Coordinates object, and a CheckBox reader gets 1 to mean a position exists.
			switch (fieldType) {
			case Text : 
			case Label : 
			case ReadOnlyValue:
				return coords.toLabel();
			case Geolocation : 
			case Address:
				return coords;
			case CheckBox:
				return 1;
			default : return null;
			}
		}
		else {
			return null;
		}
    }

	
	public void stopLocationUpdates() {
		if (DebugFlags.enabled) {
			LoggerRegistry.getLogger().logNotice(logTag3, "D\u00e9sabonnement aux events du location manager");
		}
		LocationManager locationManager = (LocationManager) app.core.BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		// Without a listener there is nothing to remove, but the system service is still looked
		// up.
		if (locationListener != null)
			locationManager.removeUpdates(locationListener);

	}	
	
	public void releaseTracking() {
		stopLocationUpdates();
		// Dropping the callback means any fix that still arrives from the system is not forwarded.
		locationCallback = null;
	}
	
	private boolean isGpsEnabled(){
        LocationManager provider = (LocationManager)BaseApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return provider.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
	
	@Override
	public FieldData getFieldData() {
		FieldDesc fieldDesc = getFieldDesc();
		if (fieldDesc != null) {
			LocationProvider provider = formManager.getGeolocationManager();
			// Stored coordinates take precedence. A field hidden on the device with no stored
			// value reports whatever the form's LocationProvider currently holds, and otherwise
			// null.
			if (coordinates != null) {
				return new CoordinatesFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), coordinates);
			} else if (isHiddenOnDevice() && provider!= null) {
				return new CoordinatesFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), provider.getCoordinates());
			}
		}		
		return null;		
	}
	
	@Override
	public String[] getDisplayValues() {
		// Shows a localized placeholder when no position is set.
		return new String[] { (coordinates == null ? formManager.getActivity().getString(StringRes.noCoordinates) : coordinates.toLabel()) };
	}
	
	@Override
	public void loadFieldData(FieldData fieldData) {
		// Only the view selection changes here; the coordinates field and valueHolder are not
		// updated, and nothing happens when detached.
		if (attached && view instanceof GeolocationFieldView) {
			GeolocationFieldView geolocationFieldView = (GeolocationFieldView) view;
			if (fieldData instanceof CoordinatesFieldData) {
				geolocationFieldView.setSelectedCoordinates(((CoordinatesFieldData) fieldData).Value);
			} else {
				geolocationFieldView.clearSelection();
			}
		}
	}

	public void resetCoordinates() {
		clearCoordinates();
	}

	private void clearCoordinates() {
		coordinates = null;
		// Also clears valueHolder so getFieldData and the stored data agree that there is no
		// position.
		valueHolder.setData(null);
		if (attached && view instanceof GeolocationFieldView) {
			((GeolocationFieldView)view).setSelectedCoordinates(null);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Must match the readValue call in the Parcel constructor.
		dest.writeValue(coordinates);
	}

	

}
