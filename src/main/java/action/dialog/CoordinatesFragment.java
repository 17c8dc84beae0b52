/*
 * Holds a latitude/longitude pair and a whole-number accuracy for a location dialog. The values
 * come from the constructor or from an Android Location passed to updateLocation. They are written
 * to the saved-instance Bundle and read back in onCreate, so they survive recreation of the
 * fragment.
 */
package action.dialog;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;

import com.c2s.formlib.data.Coordinates;

public class CoordinatesFragment extends BaseActionDialogFragment
{
	public boolean isLocationReady(){ return locationReady; }

	public CoordinatesFragment() {
	}

	@SuppressLint("ValidFragment")
	public CoordinatesFragment(Coordinates coordinates) {
		// A null argument leaves coordinates at its default of null instead of overwriting it.
		if (coordinates != null)
			this.coordinates = coordinates;
	}

	@Override
	protected Object buildResultData() {
		return null;
	}

	public void updateLocation(Location location)
	{
		coordinates = new Coordinates(location.getLatitude(), location.getLongitude());
		// Location accuracy is a float, and the cast drops the fraction, so 12.9 is stored as 12.
		accuracy = (int)location.getAccuracy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Bundle is null on first creation, so values from the constructor or updateLocation
		// are kept.
		if(savedInstanceState != null)
		{
			coordinates = savedInstanceState.getParcelable(coordinatesKey);
			accuracy = savedInstanceState.getInt(ACCURACY_KEY);
		}
	}

	@Override
	public void onPause() {
		// The listener is refreshed before the base onPause runs.
		if(listener != null)
			listener.refresh();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(coordinatesKey, coordinates);
		outState.putInt(ACCURACY_KEY, accuracy);
	}

	public int accuracy;
	public Coordinates coordinates;
	public boolean locationReady;
	public final String coordinatesKey = "coordinates";
	public static final String ACCURACY_KEY = null;	
}
