package com.c2s.formlib.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.adapters.CacheFieldAdapter;
import app.callbacks.ActivityBinder;
import app.callbacks.ViewFactory;
import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.form.field.BaseField;
import app.form.field.FillState;
import app.form.field.ValidationState;
import app.resources3.ColorRes;
import app.resources3.ResourceIds;
import action.dialog.TooltipDialog;
import debug.DebugFlags;
import ui.AnimationUtils2;
import util.StringHelper;

import com.c2s.formlib.data.CacheFieldData;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ToolTip;
import com.c2s.formlib.model.items.UseType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.style.DefaultClasses;
import com.c2s.formlib.model.style.StyleClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base class for all dynamic form field implementations.
 * <p>
 * Provides common lifecycle hooks such as layout binding, state management,
 * validation handling, and UI updates. Concrete field types should extend
 * this class to implement field-specific behaviors while inheriting shared
 * functionality.
 */
public abstract class BaseFieldView extends LinearLayout implements FormFieldItem, ViewTreeObserver.OnPreDrawListener {

	protected String className = getClass().getSimpleName();

	protected Boolean readOnly = false;
	protected int maxDropdownHeight;
	protected ComponentSearch dropdownPanel;

	/*
	 * ================= Views / UI components ================ 
	 */
	protected TextView labelView;
	protected View requiredIndicator;
	protected ImageView helpIcon;
	protected View importanceView;

	/*
	 * ================= Models / Data state ================
	 */
	protected BaseField field;

	public BaseFieldView(Context context, BaseField field) {
		super(context);

		// Every view needs a field; the id, tag and read-only flag all come from it.
		if (field == null)
			throw new IllegalArgumentException("Base Field cannot be null");

		this.field = field;
		FieldDesc fielddesc = field.getFieldDesc();
		this.readOnly = fielddesc.fieldIsReadOnly;
		String fieldid = fielddesc.id;
		setContentDescription("BaseFieldLinearLayoutView - " + className + " - " + fielddesc.label + "/" + fieldid);
		setOrientation(LinearLayout.VERTICAL);
		// The view id comes from the field id, so a field's saved state is restored to the view
		// built for the same field.
		setId(AnimationUtils2.toViewId(fieldid));
		setTag(ResourceIds.field_class_tag, field.getClass().getSimpleName());
	}

	/**
	 * Called when the help (tooltip) icon is clicked.
	 * <p>
	 * Handles displaying the configured tooltip content:
	 * <ul>
	 * <li>type 1 – shown in a {@link TooltipDialog}</li>
	 * <li>type 2 – the URL is handed to the host activity</li>
	 * </ul>
	 * <p>
	 * If no tooltip is defined for the field, no action is performed.
	 */
	private void onHelpClicked() {
		ToolTip tooltip = field.getFieldDesc().toolTip;

		if (tooltip == null) // nothing to do if there is no tooltip
			return;

		// Delegate behavior depending on tooltip type
		switch (tooltip.type) {
			case 1: // Tooltip type 1: use tooltip dialog
				// Assumes the host context is a FragmentActivity; the dialog is tagged with the
				// field's full id and ".help". Other tooltip types are ignored.
				TooltipDialog frag = new TooltipDialog(tooltip);
				frag.show(((FragmentActivity) getContext()).getSupportFragmentManager(), field.getFullId() + ".help");
				break;
			case 2: // Tooltip type 2: open the URL through the host activity
				openTooltipUrl(tooltip);
				break;
		}
	}

	/**
	 * Hands the tooltip URL to the host activity.
	 * <p>
	 * If the host activity is a {@link ViewFactory}, the URL is passed on
	 * through an {@link ActivityBinder}. Otherwise, the action is ignored
	 * and a log entry is generated.
	 *
	 * @param tooltip the ToolTip object containing the URL to open
	 */
	private void openTooltipUrl(ToolTip tooltip) {
		Context context = getContext();
		// The host activity must implement ViewFactory; otherwise only an info log entry is
		// written.
		if (context instanceof ViewFactory) {
			field.registerResultListener();
			ViewFactory vf = (ViewFactory) context;
			ActivityBinder bnder = vf.createView(4);
			bnder.attachTo((Activity) context);
			bnder.bindListener(field);
			bnder.selectItem(field.hashCode());
			bnder.showAlert("svc_open_url", tooltip.value);
		} else {
			CrashLogger.getInstance().logInfo(className, "Activity Host n'autorise pas l'ouverture de l'url dans le navigateur");
		}
	}

	/**
	 * Null gives "", an all-whitespace input gives an empty sequence, and "ab \n" gives "ab".
	 */
	public static CharSequence trimTrailingWhitespace(CharSequence source) {
		if (source == null)
			return "";
		// Ends at the index of the last non-whitespace character, or -1 when there is none.
		int i = source.length();
		// loop back to the first non-whitespace character
		while (--i >= 0 && Character.isWhitespace(source.charAt(i)))
			;
		return source.subSequence(0, i + 1);
	}

	/**
	 * Checks whether the sample value of the given unit, drawn in bold, is
	 * narrower than 40% of the screen width (in dp) plus 44.
	 *
	 * @param context
	 * @param unit
	 * @return true when the sample value fits, false otherwise
	 */
	public static boolean fitsInScreen(Activity context, int unit) {
		String literal = getSampleValue(unit);
		final Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		int screenWidthDp = configuration.screenWidthDp;

		TextView tv = new TextView(context);
		tv.setText(literal);
		tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
		int mps = View.MeasureSpec.UNSPECIFIED;
		tv.measure(mps, mps);
		int width = tv.getMeasuredWidth();
		// For a 360 dp wide screen the limit is 0.4 * 360 + 44 = 188.
		int expectwidth = (int) (0.4 * screenWidthDp + 44);
		return width < expectwidth;
	}

	/**
	 * @param unit:
	 *            unité de mesure
	 * @return String: un exemple de valeur pour l'unité de mesure
	 */
	public static String getSampleValue(int unit) {
		switch (unit) {
			case 1:
				return "19/11/2020 09:36";
			case 2:
				return "19/11/2020";
			case 3:
				return "09:36";
			case 4:
				return "Evaluation en erreur";
			// Any other unit gets a numeric sample.
			default:
				return "9909.0000";
		}

	}

	/**
	 * This method provides a default label setup which sets the label text if
	 * one is found in the fieldDesc member variable. Override this function if
	 * you need more control over the label (like hiding it)
	 */
	protected void initLabel(int id) {
		this.labelView = findViewById(id);
		// applyStyle skips a null view, so a missing label is safe here.
		applyStyle(this.labelView, DefaultClasses.DEFAULT_STYLE);
		if (this.labelView != null) {
			String labelstr = field.getFieldDesc().label;
			if (TextUtils.isEmpty(labelstr)) {
				this.labelView.setVisibility(View.GONE);
			} else {
				Spanned _htmllabel = StringHelper.fromHtml(labelstr);
				this.labelView.setText(trimTrailingWhitespace(_htmllabel));
				// The label opens the tooltip only when the field has one.
				if (field.getFieldDesc().toolTip != null)
					labelView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							onHelpClicked();
						}
					});
			}
		}
	}

	public void updateRequiredIndicator() {
		if (requiredIndicator != null) {
			// Always made visible. Only Required fields get "*" and the "valid" mark that
			// getVisible later compares against.
			requiredIndicator.setVisibility(View.VISIBLE);
			if (requiredIndicator instanceof TextView) {
				boolean isMandatory = this.field.getFieldDesc().mandatory.equals(UseType.Required);
				if (isMandatory) {
					TextView requiredindicator = (TextView) requiredIndicator;
					requiredindicator.setTextColor(getResources().getColor(ColorRes.default_required_fg_color));
					requiredindicator.setText("*");
					requiredindicator.setContentDescription("valid");
				}
			}
		}
	}

	protected void initRequiredIndicator(int id) {
		this.requiredIndicator = findViewById(id);
		updateRequiredIndicator();
	}

	/**
	 * This method provides a default help icon setup which shows the help icon
	 * with a onClick handler if help text has been found in fieldDesc member
	 * variable. If no help is available the icon is hidden.
	 */
	protected void initHelpIcon(int id) {
		this.helpIcon = findViewById(id);
		if (this.helpIcon != null) {
			helpIcon.setScaleType(ImageView.ScaleType.CENTER);
			if (field.getFieldDesc().toolTip != null) {
				helpIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onHelpClicked();
					}
				});
				this.helpIcon.setVisibility(View.VISIBLE);
			} else {
				this.helpIcon.setVisibility(View.GONE);
			}
		}
	}

	protected void makeBold(TextView textView) {
		textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
	}

	public void showDropdown(String text, ComponentSearch dropdown, double maxratio) {
		if (this.isEffectivelyReadOnly())
			return;

		// maxratio is a fraction of the screen height, e.g. 1920 px * 0.3 = 576 px.
		maxDropdownHeight = (int) Math.round(field.getFormManager().getFormContext().getDisplayMetrics().heightPixels * maxratio);
		this.dropdownPanel = dropdown;

		// Non-empty text shows the dropdown at once and cancels any pending height check. Empty
		// text defers the choice to onPreDraw.
		if (!TextUtils.isEmpty(text)) {
			if (this.getViewTreeObserver().isAlive())
				this.getViewTreeObserver().removeOnPreDrawListener(this);
			dropdown.setVisibility(View.VISIBLE);
		} else {
			this.getViewTreeObserver().addOnPreDrawListener(this);
		}
	}

	public boolean isEffectivelyReadOnly() {
		// Read-only when any of the form, the field or this view says so.
		return field.getFormManager().isReadOnly()
			|| field.isReadOnly()
			|| this.readOnly;
	}

	protected void applyDefaultLayout() {
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Values are in pixels: a 60 px bottom margin and 4 px padding all round. Any earlier
		// layout params are replaced.
		lparams.setMargins(0, 0, 0, 60);
		this.setPadding(4, 4, 4, 4);
		this.setLayoutParams(lparams);
	}

	/**
	 * Restores only this view's own state; the children are restored in
	 * onRestoreInstanceState.
	 */
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Child state goes into this view's own SavedState, so equal child ids in several field
		// views cannot overwrite each other in the shared container.
		dispatchThawSelfOnly(container);
	}

	/**
	 * Saves only this view's own state; the children are saved in
	 * onSaveInstanceState.
	 */
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		dispatchFreezeSelfOnly(container);
	}

	@Override
	public OperatorResult getOperatorResult() {
		CrashLogger.getInstance().logDebug(className, "Appel getOperatorResult de BaseFieldLinearLayoutView non surchargée");
		return null;
	}

	@Override
	public void reset() {
		ValidationState state = field.validate();
		AnimationUtils2.applyValidationStyle(labelView, state, DefaultClasses.DEFAULT_STYLE);
	}

	@Override
	public FillState getFillState() {
		return FillState.NA;
	}

	/**
	 * Shows the dropdown panel only when this view is taller than the
	 * allowed dropdown height, then stops listening.
	 */
	@Override
	public boolean onPreDraw() {
		if (this.getViewTreeObserver().isAlive()) {
			// Listens for a single frame only.
			this.getViewTreeObserver().removeOnPreDrawListener(this);
		}
		if (dropdownPanel != null) {
			dropdownPanel.setVisibility(getHeight() > maxDropdownHeight ?
				View.VISIBLE : View.GONE);
		}
		return true;
	}

	/**
	 * This method restores the state of the form/field if a state is found in <code>state</code>.
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Assumes the state came from onSaveInstanceState below.
		BaseFieldView.SavedState ss = (BaseFieldView.SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		// Restore the state in each child
		int N = getChildCount();
		for (int i = 0; i < N; i++)
			getChildAt(i).restoreHierarchyState(ss.childStates);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Force all children to save their state
		Parcelable superState = super.onSaveInstanceState();
		BaseFieldView.SavedState ss = new BaseFieldView.SavedState(superState);
		ss.childStates = new SparseArray<>();

		int N = this.getChildCount();
		for (int i = 0; i < N; i++)
			this.getChildAt(i).saveHierarchyState(ss.childStates);

		return ss;
	}

	@Override
	public void validate() {

	}

	@Override
	public void setReadOnly(boolean isReadOnly) {

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		//A la suppression d'une vue, on réinitialise sa valeur (remis à blanc)
		// If this value is true, the data will be cleared if it is hidden
		// that is, when visibility is different from View.VISIBLE
		if (visibility != View.VISIBLE && field.getFieldDesc().reset) {
			if (DebugFlags.DEBUG)
				LoggerRegistry.getLogger().logNotice(className, String.format("setVisibility %1$d", getId()));
			reset();
		}
	}

	@Override
	public void refresh() {
		getVisible();
	}

	/**
	 * Updates the required indicator from the field's validation state.
	 *
	 * @return TRUE when it turned valid, FALSE when it turned invalid, whether
	 *         it changed when it is empty, null when nothing changed
	 */
	@Override
	public Boolean getVisible() {
		ValidationState state = field.validate();
		View cur = requiredIndicator;
		// The content description holds the last shown state ("valid", "invalid" or "empty"), so
		// animate is set only on a change.
		Boolean animate = null;
		if (cur instanceof TextView) {
			TextView txtView = (TextView) cur;
			CharSequence charSeq = txtView.getContentDescription();
			String contentDesc = charSeq == null ? "" : charSeq.toString();
			boolean isRequired = field.getFieldDesc().mandatory.equals(UseType.Required);
			int color;
			if (state.equals(ValidationState.Invalid)) {
				if (!contentDesc.equals("invalid")) {
					animate = Boolean.FALSE;
					txtView.setContentDescription("invalid");
				}
				color = getResources().getColor(ColorRes.default_error_color);
				if (TextUtils.isEmpty(txtView.getText().toString())) {
					txtView.setText("*"); //on rend visible le caractère accompagnateur
				} else if (txtView.getTextColors().equals(color))// ne pas modifier si on a déjà l'état requis
				{
					return animate;
				}
			} else if (state.equals(ValidationState.Valid)) {
				if (!contentDesc.equals("valid")) {
					animate = Boolean.TRUE;
					txtView.setContentDescription("valid");
				}
				// A non-required valid field keeps no "*", and its color is left unchanged.
				if (isRequired && TextUtils.isEmpty(txtView.getText().toString())) {
					txtView.setText("*");
				}
				if (TextUtils.isEmpty(txtView.getText().toString()))// ne pas modifier si on n'a pas de caractère accompagnateur
				{
					return animate;
				}
				color = getResources().getColor(ColorRes.default_required_fg_color);
				if (txtView.getTextColors().equals(color))// ne pas modifier si on a déjà l'état requis
				{
					return animate;
				}
			} else {
				// In the empty branch the result is never null: TRUE on a change to empty, FALSE
				// otherwise.
				animate = !contentDesc.equals("empty");
				if (animate) {
					txtView.setContentDescription("empty");
				}
				if (!TextUtils.isEmpty(txtView.getText().toString()))// ne pas modifier si on a déjà effacé le texte
				{
					txtView.setText("");
				}
				return animate;
			}
			txtView.setTextColor(color);
		}
		return animate;
	}

	protected void applyStyle(View v, StyleClass sc) {
		if (v != null) {
			AnimationUtils2.applyPadding(getContext(), v, sc.labelpadding);
			AnimationUtils2.applyStyle(getContext(), v, sc);
		}
	}

	/**
	 * Builds a popup listing the field's cached values, newest first.
	 *
	 * @return the popup, or null when the field has no cached value
	 */
	public PopupWindow createDropdownPopup(final ValueListener2 listener) {
		List<CacheFieldData> cachedlist = field.getCache();
		if (cachedlist != null && cachedlist.size() > 0) {
			// Sorted as a copy so the field's own cache keeps its order. The comparator puts the
			// newest date first.
			ArrayList<CacheFieldData> cachedlistCpy = new ArrayList<>(cachedlist);
			PopupWindow popup = new PopupWindow(BaseApplication.getInstance());
			Collections.sort(cachedlistCpy, new Comparator<CacheFieldData>() {
				@Override
				public int compare(CacheFieldData o1, CacheFieldData o2) {
					return -o1.date.compareTo(o2.date);
				}
			});
			CacheFieldAdapter adapter = new CacheFieldAdapter(getContext(), cachedlistCpy, listener);
			ListView listview = new ListView(BaseApplication.getInstance());
			listview.setAdapter(adapter);
			// Set the popup item listener
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (listener != null) {
						Object item = parent.getAdapter().getItem(position);
						// The listener receives the clicked cache entry's toString.
						listener.onValueSet(item.toString());
					}
				}
			});
			popup.setFocusable(true);
			int maxwidth;
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			try {
				Display display = wm.getDefaultDisplay();
				// Two thirds of the display width, e.g. 1080 px gives 720. If the display lookup
				// throws, 200 is used.
				maxwidth = (2 * display.getWidth()) / 3;
			} catch (Exception e) {
				maxwidth = 200;
			}
			popup.setWidth(maxwidth);
			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setContentView(listview);
			popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			return popup;
		}

		return null;
	}

	protected void initImportanceIcon(int id) {
		this.importanceView = findViewById(id);
		AnimationUtils2.applyImportance(getContext(), importanceView, field.getFieldDesc().importance);
	}

	static class SavedState extends BaseSavedState {
		SparseArray childStates;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in, ClassLoader loader) {
			super(in);
			childStates = in.readSparseArray(loader);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeSparseArray(childStates);
		}

		public static final ClassLoaderCreator<SavedState> CREATOR
			= new ClassLoaderCreator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel source) {
				// Without a loader, the child states are read with a null class loader.
				return createFromParcel(source, null);
			}

			@Override
			public SavedState createFromParcel(Parcel source, ClassLoader loader) {
				return new SavedState(source, loader);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
