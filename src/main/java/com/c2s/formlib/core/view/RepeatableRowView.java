/*
 * Renders one row of a repeatable group: a header with a row number, a collapse toggle and a
 * delete button, above a child group view. The number and the toggle appear only when the field's
 * parent is a RepeatableGroupField. The collapse state lives in two fields: collapseState, which
 * is saved with the instance state, and collapsed, which the toggle reads; setExpanded keeps them
 * in step. Deleting takes two steps: a delete click asks the host to show an alert, and
 * onResponseReceived removes the row from its parent group.
 */
package com.c2s.formlib.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.callbacks.ActivityBinder;
import app.callbacks.ViewFactory;
import app.crashlog.CrashLogger;
import app.form.field.BaseField;
import app.form.field.RepeatableGroupField;
import app.form.field.TextInputField;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

public class RepeatableRowView extends ContainerView implements View.OnClickListener {

	private ImageView toggleIcon;
	private ImageView deleteButton;
	private ConstraintLayout counterLayout;
	private TextView rowNumber;
	private View firstRowDivider;

	public final int STATE_CLOSED = 0;
	public final int STATE_OPEN = 1;

	/**
	 * Starts as STATE_OPEN and is written to and read from the instance-state bundle under
	 * "collapsedState".
	 */
	private int collapseState = 1;

	/**
	 * Holds the opposite of the open state. onClick passes it to setExpanded, so a collapsed row
	 * expands and an open row collapses.
	 */
	private boolean collapsed = false;

	private Resources resources;

	/**
	 * The row number is the field's index among its parent's children plus one, so the third child
	 * shows 3. Only row 1 hides its divider.
	 */
	public RepeatableRowView(Context context, BaseField field) {
		super(context, field);
		className = "FragmentView" ;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(LayoutRes.repeatableRowView, this);
		this.resources = this.getResources();
		this.groupView = (LinearLayout) this.findViewById(ResourceIds.repeatableRowGroup);
		this.deleteButton = this.findViewById(ResourceIds.repeatableRowDelete);
		this.toggleIcon = this.findViewById(ResourceIds.repeatableRowToggle);
		this.counterLayout = this.findViewById(ResourceIds.repeatableRowCounter);
		this.rowNumber = this.findViewById(ResourceIds.repeatableRowNumber);
		this.firstRowDivider = this.findViewById(ResourceIds.repeatableRowDivider);

		if(field.getParent() instanceof RepeatableGroupField) {
			int rowCount = ((RepeatableGroupField)field.getParent()).getChildren().indexOf(field) + 1;
			this.rowNumber.setText("" + rowCount);
			if(rowCount == 1) {
				this.firstRowDivider.setVisibility(GONE);
			}
			this.counterLayout.setVisibility(VISIBLE);
			this.setReadOnly(this.isEffectivelyReadOnly());

			this.toggleIcon.setOnClickListener(this);
			this.toggleIcon.setContentDescription("opened");
		} else {
			this.counterLayout.setVisibility(GONE);
			this.toggleIcon.setVisibility(GONE);
		}
	}

	/**
	 * Updates the icon, the accessibility description, the group visibility and collapseState, but
	 * not collapsed. That flag is updated by setExpanded, the only caller.
	 */
	private void collapse() {
		this.toggleIcon.setImageDrawable(ResourcesCompat
			.getDrawable(
				this.resources,
				DrawableRes.rowCollapsedIcon,
				null));
		this.toggleIcon.setContentDescription("closed");
		this.setViewGroupVisibility(GONE);
		this.collapseState = this.STATE_CLOSED;
	}

	private void setExpanded(boolean doExpand) {
		if(doExpand){
			this.toggleIcon.setImageDrawable(ResourcesCompat
				.getDrawable(
					this.resources,
					DrawableRes.rowExpandedIcon,
					null));
			this.toggleIcon.setContentDescription("opened");
			this.setViewGroupVisibility(VISIBLE);
			this.collapseState = this.STATE_OPEN;
		} else {
			collapse();
		}
		this.collapsed = !doExpand;
	}
	
	public void deleteRow() {
		TextInputField textField = (TextInputField)this.field;
		if(textField.getParent() instanceof RepeatableGroupField) {
			((RepeatableGroupField)textField.getParent()).deleteRow(textField);
		}
	}
	
	/**
	 * Answer of the host to the delete alert: the row is deleted.
	 */
	public void onResponseReceived() {
		deleteRow();
	}

	/**
	 * Uses the constructor's rule of index plus one, so a row that moves up after a deletion shows
	 * its new position.
	 */
	public void refreshRowNumber() {
		if(field.getParent() instanceof RepeatableGroupField) {
			int rowCount = ((RepeatableGroupField)field.getParent()).getChildren().indexOf(field) + 1;
			if(rowCount==1){
				this.firstRowDivider.setVisibility(View.GONE);
			}
			this.rowNumber.setText("" + rowCount);
		}
	}

	@Override
	public void onClick(View view) {
		// The host activity must implement ViewFactory. The binder it creates with code 1 is
		// attached, gets this field as listener, selects the field by its hash code and shows the
		// delete alert. Any other host only gets an info log, and nothing is deleted.
		if(view.getId() == ResourceIds.repeatableRowDelete) {
			Context context = this.getContext();
			if(context instanceof ViewFactory) {
				this.field.registerResultListener();
				ActivityBinder binder = ((ViewFactory)context).createView(1);
				binder.attachTo((Activity)context);
				binder.bindListener(this.field);
				binder.selectItem(this.field.hashCode());
				binder.showAlert(
						"delete_row_repeatable_group", null);
			} else {
				CrashLogger.getInstance().logInfo(className,"Activity Host n'autorise pas la lecture de code bare");
			}
		} else if(view.getId() == ResourceIds.repeatableRowToggle) {
			this.setExpanded(this.collapsed);
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable is) {
		// A Bundle is the one written by onSaveInstanceState and carries the open or closed state
		// next to the parent state. Any other Parcelable is passed straight to the parent.
		if(is instanceof Bundle) {
			Bundle bundle = (Bundle) is;
			this.collapseState = bundle.getInt("collapsedState");
			if (this.collapseState == this.STATE_OPEN) {
				this.setExpanded(true);
			} else {
				this.setExpanded(false);
			}
			is = bundle.getParcelable("superState");
		}
		super.onRestoreInstanceState(is);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(
			"superState",
			super.onSaveInstanceState());
		bundle.putInt("collapsedState", this.collapseState);
		return bundle;
	}
	
	@Override
	public void refresh() {
		// Refreshing a row only renumbers it; the base refresh is not called.
		this.refreshRowNumber();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// Read-only hides the delete button, and only the editable branch attaches this view as
		// its click listener.
		if(readOnly){
			this.deleteButton.setVisibility(View.GONE);
		} else {
			this.deleteButton.setVisibility(VISIBLE);
			this.deleteButton.setOnClickListener(this);
		}
	}

}
