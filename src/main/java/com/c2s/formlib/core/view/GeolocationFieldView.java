/*
 * Shows a form field's geolocation as a formatted latitude text and a formatted longitude text. A
 * locate button opens a coordinate dialog and a clear button resets the field. refresh and
 * setSelectedCoordinates write the field's coordinates into the two texts. A change to the
 * longitude text then makes the field's updater run. getOperatorResult and getFillState read the
 * values back from those texts rather than from the field. The buttons and the text watcher are
 * wired only when the view is editable, and the constructor decides this after it has found every
 * child view.
 */
package com.c2s.formlib.core.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import action.dialog.CoordinatesFragment;
import action.dialog.GeolocationMapDialog;
import action.dialog.LocationInfoFragment;
import notify.ErrorNotifier;
import app.form.field.BaseField;
import app.form.field.FillState;
import app.form.field.GeolocationField;
import app.resources3.AnimRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.data.Coordinates;
import com.c2s.formlib.model.items.GeolocationDesc;
import com.c2s.formlib.model.items.ImportanceLevel;
import com.c2s.formlib.model.items.ShowMapType;
import com.c2s.formlib.model.items.compute.OperatorResult;

public class GeolocationFieldView extends BaseFieldView
	implements View.OnClickListener {

	private ConstraintLayout container;
	private ImageView locateButton;
	private ImageView clearButton;
	private TextView latitudeView;
	private TextView longitudeView;
	private LinearLayout coordinatesLayout;

	/**
	 * setReadOnly has to run last because it uses the buttons and the coordinate views found just
	 * before it.
	 */
	public GeolocationFieldView(Context context, BaseField field) {
		super(context, field);
		ImportanceLevel importanceLevel = this.field.getFieldDesc().importance;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(LayoutRes.geolocationFieldView, this);

		this.applyDefaultLayout();
		TextView labelView = this.findViewById(ResourceIds.geolocationLabel);
		this.initLabel(ResourceIds.geolocationLabel);
		this.initHelpIcon(ResourceIds.geolocationHelp);
		this.initRequiredIndicator(ResourceIds.geolocationRequired);
		this.initImportanceIcon(ResourceIds.geolocationImportance);
		this.container = this.findViewById(ResourceIds.geolocationContainer);
		this.locateButton = this.findViewById(ResourceIds.geolocationLocate);
		this.clearButton = this.findViewById(ResourceIds.geolocationClear);
		this.coordinatesLayout = this.findViewById(ResourceIds.geolocationCoordinates);
		this.latitudeView = this.findViewById(ResourceIds.geolocationLatitude);
		this.longitudeView = this.findViewById(ResourceIds.geolocationLongitude);

		this.setReadOnly(this.isEffectivelyReadOnly());
	}

	/**
	 * Only the longitude text is watched. setSelectedCoordinates writes the latitude first and the
	 * longitude second, so the updater runs once both texts hold the new values. The update always
	 * passes true, even for the empty text written on clear.
	 */
	private void addCoordinateWatcher() {
		this.longitudeView.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				((GeolocationField) field)
					.getUpdater()
					.update(true);

			}

		});
	}

	@Override
	public OperatorResult getOperatorResult() {
		// A location is built only when both texts are non-empty. It is the latitude text, then
		// the U+00A4 character, then the longitude text, exactly as displayed, so anything the
		// format strings add becomes part of it.
		String location = null;
		if (!TextUtils.isEmpty(this.latitudeView.getText()) && !TextUtils.isEmpty(this.longitudeView.getText())) {
			location = this.latitudeView.getText().toString() + "\u00a4" + this.longitudeView.getText().toString();
		}

		// If either value is missing the result is null rather than a partial result; otherwise
		// the pair is tagged with type code 7.
		if (location != null){
			OperatorResult result = new OperatorResult();
			result.EvalResult = location;
			result.EvalResultType = 7;
			return result;
		}
		return null;
	}
	
	@Override
	public FillState getFillState() {
		if (this.latitudeView != null && !TextUtils.isEmpty(this.latitudeView.getText())) {
			if (this.longitudeView != null && !TextUtils.isEmpty(this.longitudeView.getText())) {
				return FillState.Filled;
			}
		}
		return FillState.Empty;
	}

	@Override
	public void onClick(View view) {
		GeolocationField geolocationField = (GeolocationField) this.field;
		GeolocationDesc geolocationDesc = (GeolocationDesc) geolocationField.getFieldDesc();
		if (view.getId() == ResourceIds.geolocationLocate) {
			FormManager fm = ((GeolocationField) this.field).getFormManager();
			// The request is refused only when both fine and coarse location are denied, so either
			// permission alone lets the dialog open. The dialog itself is shown through this
			// view's context, which is cast to FragmentActivity.
			if ((ContextCompat
				.checkSelfPermission(
					fm.getActivity(),
					Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat
					.checkSelfPermission(
						fm.getActivity(),
						Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED)) {
				ErrorNotifier.showError(fm.getActivity(), className, StringRes.locationPermissionDenied);
				return;
			}
			CoordinatesFragment df;
			// With the map turned off a location-info fragment is used, and otherwise the map
			// dialog. Both get the current coordinates, the field label as title and the field as
			// listener. If the chosen dialog reports that its location is not ready, nothing is
			// shown.
			if (geolocationDesc.showMap == ShowMapType.Off) {
				df = new LocationInfoFragment(geolocationField.getCoordinates());
				((LocationInfoFragment) df).setTitle(geolocationField.getFieldDesc().label);
				((LocationInfoFragment) df).setListener(geolocationField);
				if (!((LocationInfoFragment) df).isLocationReady())
					return;
			} else {
				GeolocationMapDialog md = new GeolocationMapDialog(geolocationField.getCoordinates(), geolocationField);
				md.setTitle(geolocationField.getFieldDesc().label);
				md.setListener(geolocationField);
				df = md;
				if (!md.isLocationReady())
					return;
			}
			// Tagged with the field's full id so that setResultGeocoding can find the dialog again.
			df.show(((FragmentActivity) getContext()).getSupportFragmentManager(), geolocationField.getFullId());
		} else if (view.getId() == ResourceIds.geolocationClear) {
			geolocationField.resetCoordinates();
		}
	}
	
	@Override
	public void validate() {
		// The locate button takes focus and shakes. repeatsLeft is tested before it is
		// decremented, so repeats at 5, 4, 3, 2 and 1 return early and the sixth repeat stops the
		// animation.
		this.locateButton.requestFocus();
		Animation shake = AnimationUtils.loadAnimation(this.getContext(), AnimRes.shake);
		shake.setAnimationListener(new Animation.AnimationListener() {
			private int repeatsLeft = 5;
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				if (repeatsLeft -- >0)
					return;
				
				GeolocationFieldView.this.locateButton.clearAnimation();
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		this.locateButton.startAnimation(shake);
	}
	
	@Override
	public void refresh() {
		// Without coordinates only the base refresh runs and the texts keep what they last showed.
		// With coordinates, each value is formatted with its own string resource and made visible
		// before the base refresh.
		GeolocationField geolocationField = (GeolocationField) this.field;
		if (geolocationField.getCoordinates() == null) {
			super.refresh();
			return;
		}
		String sCoordLatitude = String.format(this.getContext().getString(StringRes.latitudeFormat), geolocationField.getCoordinates().Latitude);
		String sCoordLongitude = String.format(this.getContext().getString(StringRes.longitudeFormat), geolocationField.getCoordinates().Longitude);
		this.coordinatesLayout.setVisibility(View.VISIBLE);
		this.latitudeView.setVisibility(View.VISIBLE);
		this.longitudeView.setVisibility(View.VISIBLE);
		this.latitudeView.setText(sCoordLatitude);
		this.longitudeView.setText(sCoordLongitude);
		super.refresh();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// The coordinate block stays visible in both modes. Read-only hides both buttons and gives
		// them no click handler. Editable mode shows them, makes this view their listener and adds
		// the longitude watcher.
		if (readOnly) {
			this.coordinatesLayout.setVisibility(View.VISIBLE);
			this.locateButton.setVisibility(View.GONE);
			this.clearButton.setVisibility(View.GONE);
		} else {
			this.coordinatesLayout.setVisibility(View.VISIBLE);
			this.locateButton.setVisibility(View.VISIBLE);
			this.clearButton.setVisibility(View.VISIBLE);
			this.addCoordinateWatcher();
			this.locateButton.setOnClickListener(this);
			this.clearButton.setOnClickListener(this);
		}
	}

	/**
	 * Looks up the dialog shown by onClick through its full-id tag. Only a map dialog receives the
	 * address id, so a location-info fragment or a missing dialog makes this call do nothing.
	 */
	public void setResultGeocoding(String addressId) {
		GeolocationField geolocationField = (GeolocationField) this.field;
		GeolocationDesc geolocationDesc = (GeolocationDesc) geolocationField.getFieldDesc();
		Fragment dialog = ((FragmentActivity) getContext())
			.getSupportFragmentManager()
			.findFragmentByTag(
				geolocationField.getFullId());
		if (dialog instanceof GeolocationMapDialog){
			((GeolocationMapDialog)dialog).restoreAddressResults(addressId);
		}
	}

	public void clearSelection() {
		setSelectedCoordinates(null);
	}

	/**
	 * A null value writes empty texts and hides the block and both texts. Otherwise each value is
	 * formatted and all three views become visible. The longitude text changes in both cases, so
	 * an attached watcher fires.
	 */
	public void setSelectedCoordinates(Coordinates coord) {
		String latitude = "";
		String longitude = "";
		if (coord != null) {
			latitude = String.format(this.getContext().getString(StringRes.latitudeFormat), coord.Latitude);
			longitude = String.format(this.getContext().getString(StringRes.longitudeFormat), coord.Longitude);
		}
		
		this.latitudeView.setText(latitude);
		this.longitudeView.setText(longitude);
		int visibility = coord == null ? View.GONE : View.VISIBLE;
		this.coordinatesLayout.setVisibility(visibility);
		this.latitudeView.setVisibility(visibility);
		this.longitudeView.setVisibility(visibility);
	}
}
