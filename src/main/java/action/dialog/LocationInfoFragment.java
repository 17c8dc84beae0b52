/*
 * Extends the coordinates dialog to show latitude, longitude and accuracy in text views and
 * returns its coordinates as the result. It registers as a ValueListener with a FieldContainer,
 * and each non-null value it receives is taken as a Location, stored through the base
 * updateLocation and redrawn. updateViews runs both after inflation and after each update, so the
 * views show the latest fix whichever comes first.
 */
package action.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.ValueListener;
import com.c2s.formlib.data.Coordinates;

import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;

public class LocationInfoFragment extends CoordinatesFragment implements ValueListener
{		
	public LocationInfoFragment() {
	}

	@SuppressLint("ValidFragment")
	public LocationInfoFragment(Coordinates coords)
	{
		super(coords);
	}

	@Override
	protected Object buildResultData() {
		return coordinates;
	}

	/**
	 * Fills the text views from the stored coordinates and accuracy, then hides the progress bar.
	 */
	private void updateViews()
	{
		// With no fix yet, the views keep their inflated state, with the progress bar showing.
		if (coordinates == null) return;
		Context context = getContext();
		final String fLat = context.getString(StringRes.LATITUDE_FORMAT);
		final String fLong = context.getString(StringRes.LONGITUDE_FORMAT);
		final String fAcc = context.getString(StringRes.ACCURACY_FORMAT);

		String strLat = String.format(fLat, coordinates.Latitude);
		String strLong = String.format(fLong, coordinates.Longitude);
		// The accuracy format string receives an int, not a float.
		String strAcc = String.format(fAcc, accuracy);

		// The null checks let a location update arrive before onCreateView has looked up the
		// views.
		if (statusView != null)
		{
			statusView.setText(StringRes.LOCATION_FOUND);
		}
		if (latitudeView != null) {
			latitudeView.setText(strLat);
			latitudeView.setVisibility(View.VISIBLE);
		}
		if (longitudeView != null)
		{
			longitudeView.setText(strLong);
			longitudeView.setVisibility(View.VISIBLE);
		}
		if (accuracyView != null)
		{
			accuracyView.setText(strAcc);
			accuracyView.setVisibility(View.VISIBLE);
		}
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

	@Override	
	public void setListener(FieldContainer listener) {
		super.setListener(listener);		
		// The container's accept result becomes locationReady, which isLocationReady exposes.
		locationReady = this.listener.accept(this);
	}

	@Override
	public void updateLocation(Location location)
	{
		super.updateLocation(location);
		updateViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View top_view = inflater.inflate(LayoutRes.DIALOG_LOCATION, null);
		top_view.setContentDescription("formlib_dialog_cri");

        ViewGroup locationDialogView = (ViewGroup) top_view.findViewById(ResourceIds.LOCATION_CONTAINER);
        inflater.inflate(LayoutRes.LOCATION_INFO, locationDialogView);

		bindCommonButtons(top_view);

        progressBar = (ProgressBar) locationDialogView.findViewById(ResourceIds.PROGRESS_BAR);
        latitudeView = (TextView) locationDialogView.findViewById(ResourceIds.LATITUDE);
        longitudeView = (TextView) locationDialogView.findViewById(ResourceIds.LONGITUDE);
        accuracyView = (TextView) locationDialogView.findViewById(ResourceIds.ACCURACY);
        statusView = (TextView) locationDialogView.findViewById(ResourceIds.STATUS_INFO);

		updateViews();
		return top_view;
	}

	/** ProgressBar object. */
	private ProgressBar progressBar;

	/** TextView object for latitude value. */
	private TextView latitudeView;

	/** TextView object for longitude value. */
	private TextView longitudeView;

	/** TextView object for accuracy value. */
	private TextView accuracyView;

	/** TextView object for status info. */
	private TextView statusView;

	@Override
	public void onValueChanged(Object value) {
		// A non-null value is cast to Location, so any other type throws ClassCastException.
		if (value != null)
			updateLocation((Location)value);
	}
}
