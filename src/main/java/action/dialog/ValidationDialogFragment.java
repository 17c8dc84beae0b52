/*
 * Full-screen dialog that hosts a list of form units in the shared base layout, shows the
 * listener's group view and reports its validation state on the confirm button. The title and
 * items come from the constructor and are carried across recreation as a parcelable list. Confirm
 * passes isValid, sets the listener's value to buildResultData and dismisses; cancel refreshes the
 * listener and dismisses. onCreateDialog builds a match-parent dialog, and onViewCreated stretches
 * its window again after the view exists.
 */
package action.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.crashlog.LoggerRegistry;
import app.form.field.FormUnit;
import app.form.field.GroupItem;
import app.form.field.ValidationState;
import app.resources3.ColorRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StringRes;
import app.resources3.StyleRes;

import java.util.ArrayList;
import java.util.List;

public class ValidationDialogFragment extends BaseActionDialogFragment
{	
	private List<FormUnit> items;
	private Button confirmButton, cancelButton;
    /**
     * getSimpleName is resolved at run time, so a subclass logs under its own class name.
     */
    private final String tag = getClass().getSimpleName();
	// region ctor
	public ValidationDialogFragment() {		
	}

	@SuppressLint("ValidFragment")
	public ValidationDialogFragment(String title, List<FormUnit> validatables, boolean straightEdit)
	{		
		this.title = title;
		this.items = validatables;
		this.cancellable = straightEdit;
	}
	// endregion

	// region utility
	private void restoreState(Bundle savedInstanceState)
	{
		if (savedInstanceState == null)
			return;
		
		title = savedInstanceState.getString(KEY_CURRENT_TITLE);
		// The saved list replaces the constructor's items, so the items must be Parcelable.
		items = savedInstanceState.getParcelableArrayList(KEY_CURRENT_ITEMS);		
	}

	@Override
	protected Object buildResultData() {
		return null;
	}

	/**
	 * forces implementing classes to verify their data before confirming
	 * @return - true if it is ok to close the dialog
	 */
	public boolean isValid() {
		return true;
	}

	/**
	 * Only the confirm label changes: Valid, Empty and NA show the enabled text, and Invalid shows
	 * the invalid text. The button stays clickable either way. confirmButton is found in
	 * onCreateView, so call this only after the view exists.
	 */
	public void updateStatus(ValidationState validationState) {				
		switch (validationState) {
		case Valid:
		case Empty:
		case NA:
			confirmButton.setText(StringRes.CONFIRM_ENABLED);
			break;
		case Invalid:
			confirmButton.setText(StringRes.CONFIRM_INVALID);
			break;
		default:
			break;
		}
	}

	private boolean cancellable = false;

	// endregion

	@Override
	public void onCreate(Bundle savedInstanceState)
	{	
		super.onCreate(savedInstanceState);

		// restore UI
		restoreState(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View top_view = inflater.inflate(LayoutRes.DIALOG_BASE, null);
		ViewGroup dialog_view = (ViewGroup) top_view.findViewById(ResourceIds.CONTENT_CONTAINER);	
		LoggerRegistry.getLogger().log(tag, "Inflated view - send message to listener");
		cancelButton = (Button) dialog_view.findViewById(ResourceIds.CANCEL_BUTTON);		
		confirmButton = (Button) top_view.findViewById(ResourceIds.CONFIRM_BUTTON);
				
		if (listener != null) {
			// The listener's own view goes into the content container before the items are
			// attached.
			listener.addTo(dialog_view);
		}
		restoreState(savedInstanceState);
		Context context = inflater.getContext();
		// items must be set by the constructor or by saved state before this loop runs.
		for (FormUnit item : items)
			item.onAttach(context);
		for (FormUnit item : items)		
			item.setEventHandler(null); // detach event handlers
		
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// the shared layout's Reset and OK are the date dialog's: onClick leaves them
		top_view.findViewById(ResourceIds.RESET_BUTTON).setVisibility(View.GONE);
		top_view.findViewById(ResourceIds.OK_BUTTON).setVisibility(View.GONE);
		
		// A non-null listener must be a GroupItem.
		GroupItem listenerItem = (GroupItem)listener;
		// After recreation, the stored base validation state is shown; on first creation,
		// validate() runs afresh.
		if (listenerItem == null)
			return top_view;
		//refresh integrity status
		if (savedInstanceState != null)
			updateStatus(listenerItem.getBaseValidationState());
		else updateStatus(listenerItem.validate());
		
		return top_view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CURRENT_TITLE, title);
		// The cast needs items to be an ArrayList of Parcelable elements; any other List type
		// throws ClassCastException.
		outState.putParcelableArrayList(KEY_CURRENT_ITEMS, (ArrayList<? extends Parcelable>) items);
	}
	
	@Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
       WindowManager.LayoutParams params = new WindowManager.LayoutParams();
       Window window = requireDialog().getWindow();
       // The current attributes are copied first, so only the width and height change.
       params.copyFrom(window.getAttributes());
       params.width = WindowManager.LayoutParams.MATCH_PARENT;
       params.height = WindowManager.LayoutParams.MATCH_PARENT;
       window.setAttributes(params);       
    }
	
	@Override
	public void onClick(View v) {
		// Only cancel and confirm reach dismiss(). Other ids return early, and a failed isValid leaves
		// the dialog as it is.
		if (v.getId() == ResourceIds.CANCEL_BUTTON) { 
			if(listener!=null) listener.refresh();
		}
		
		else if (v.getId() == ResourceIds.CONFIRM_BUTTON)
		{
			if (!isValid()) return;
			if (listener != null)
			{				
				listener.setValue(buildResultData());
			}
		}
		else return;
		dismiss();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The dialog starts with an empty match-parent RelativeLayout as content, takes its title
		// from the field and uses the dialog theme and background color.
		RelativeLayout relativeLayout = new RelativeLayout(getActivity());
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));		
		Dialog dialog = new Dialog(getActivity(), StyleRes.DIALOG_THEME);
		dialog.setTitle(title);		 
		dialog.setContentView(relativeLayout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.DIALOG_BACKGROUND)));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		
	    return dialog;
	}
	
	private static final String KEY_CURRENT_TITLE = "current_title";	
	private static final String KEY_CURRENT_ITEMS = "current_items";			
}
