/*
 * Base view for container fields: it holds the ViewGroup that receives child views and a TextView
 * showing a one-line summary of the entered values. bindViews must run after the layout is
 * inflated, because refreshSummary and setResume use the summary view it finds. Hiding the group
 * through setViewGroupVisibility calls refreshSummary, which validates the field and, only when it
 * is Valid, fills the summary with the display values of the container and all of its descendants.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.form.field.BaseField;
import app.form.field.ContainerField;
import app.form.field.FormUnit;
import app.form.field.ValidationState;
import app.resources3.ResourceIds;
import util.StringHelper;

import com.c2s.formlib.model.items.BaseContainerDesc;

/**
 * Classe de base des Views de containers.
 */
public class ContainerView extends BaseFieldView {
	/**
	 * Set by bindViews or setGroupView; setViewGroupVisibility accepts it being null.
	 */
	protected ViewGroup groupView;
	private TextView summaryView = null;

	public ContainerView(Context context, BaseField field) {
		super(context, field);
	}

	/**
	 * Depth-first, with the unit's own values before each child's. Example: values A, empty and B,
	 * then a child with C, give A / B - C, since empty values are skipped, a slash follows every
	 * value but the last index, and a dash comes before a non-empty first value once s already
	 * holds text.
	 */
	public void appendSummary(StringBuilder s, FormUnit unit) {
		String[] displayValues = unit.getDisplayValues();
		if (displayValues != null && displayValues.length > 0) {
			if (s.length() > 0 && !TextUtils.isEmpty(displayValues[0])) {
				s.append(" - ");
			}
			for (int i = 0; i < displayValues.length; i++) {
				String value = displayValues[i];
				if (TextUtils.isEmpty(value)) {
					continue;
				}

				s.append(value);
				if (i != displayValues.length - 1) {
					s.append(" / ");
				}
			}

		}
		if (unit instanceof ContainerField) {
			ContainerField container = (ContainerField) unit;
			for (FormUnit child : container.getChildren()) {
				appendSummary(s, child);
			}
		}

	}

	public void bindViews() {

		groupView = (ViewGroup) findViewById(ResourceIds.groupView);

		summaryView = (TextView) findViewById(ResourceIds.summary);

	}

	public void setSummaryVisible(boolean visible) {
		// Looks the summary view up again, so this works before bindViews, provided the layout
		// contains that view.
		summaryView = (TextView) findViewById(ResourceIds.summary);
		summaryView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void onBindComplete() {
	}

	public void refreshSummary() {

		// Descriptors without the summary flag leave the summary view untouched.
		if (!getDescriptor().summary) {
			return;
		}

		// Only Valid shows text; NA, Invalid and Empty hide the summary.
		ValidationState state = field.validate();
		switch (state) {
		case NA:
		case Invalid:
		case Empty:
			// On masque le summary
			summaryView.setVisibility(View.GONE);
			break;
		case Valid:

			StringBuilder s = new StringBuilder();

			// On affiche le summary
			summaryView.setVisibility(View.VISIBLE);
			appendSummary(s, field);
			// Display values may carry HTML, so the joined text is turned into plain text before
			// it is shown.
			String t = StringHelper.htmlToPlainText(s.toString());
			summaryView.setText(t);
			break;
		}

	}

	public BaseContainerDesc getDescriptor() {
		return (BaseContainerDesc) field.getDesc();
	}

	public ViewGroup getGroupView() {
		return groupView;
	}

	public String getResume() {

		String s = "";

		// Empty string while the summary is hidden or not yet looked up.
		if (summaryView == null || summaryView.getVisibility() != View.VISIBLE) {
			return s;
		}

		if (summaryView != null) {
			s = summaryView.getText().toString();
		}

		return s;
	}

	public void setGroupView(ViewGroup groupView) {
		this.groupView = groupView;
	}

	@Override
	public void setReadOnly(boolean readOnly) {

	}

	public void setResume(String s) {
		// Null and empty both clear the text; bindViews must have run first.
		if (TextUtils.isEmpty(s)) {
			summaryView.setText("");
		} else {
			summaryView.setText(s);
		}

	}

	/**
	 * Change la visibilite du groupview et met a jour le summary.
	 * 
	 */
	protected void setViewGroupVisibility(int visibility) {
		if (groupView != null) {
			groupView.setVisibility(visibility);
		}

		if (summaryView != null) {
			// Group and summary take turns: showing the group hides the summary, and any other
			// visibility recomputes it through refreshSummary.
			if (visibility == View.VISIBLE) {
				summaryView.setVisibility(View.GONE);
			} else {
				refreshSummary();
			}
		}
	}

	public void setVisibilitySummary(int visibility) {
		if (summaryView != null) {
			summaryView.setVisibility(visibility);
		}
	}
}
