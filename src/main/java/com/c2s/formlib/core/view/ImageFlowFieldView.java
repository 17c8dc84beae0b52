/*
 * Shows a field's attachments as a horizontal row of AttachmentItemView children inside a scroll
 * view, with an optional add button. The items list and flowContainer's children are kept in step
 * by addItem, removeItem, clearItems and reset; getFillState reads the list, while
 * getOperatorResult and getNbFlowImages read the container. bindViews must run once the layout
 * content is in place, because it finds the container, button and scroll view by id for later
 * methods. After bindViews registers its hierarchy listener, each child added or removed marks the
 * AttachmentField's updater as modified.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.form.field.AttachmentField;
import app.form.field.BaseField;
import app.form.field.FillState;
import app.resources3.AnimRes;
import app.resources3.ResourceIds;

import com.c2s.formlib.model.items.ImportanceLevel;
import com.c2s.formlib.model.items.compute.OperatorResult;

import java.util.ArrayList;
import java.util.List;

public class ImageFlowFieldView extends BaseFieldView implements View.OnFocusChangeListener, View.OnClickListener, View.OnLongClickListener {

	private ImageButton attachButton;
	protected LinearLayout flowContainer;
	protected HorizontalScrollView scrollView;
	protected List<AttachmentItemView> items = new ArrayList<>();

	public ImageFlowFieldView(Context context, BaseField field) {
		super(context, field);
		initView(context);
	}

	private void registerHierarchyListener() {
		flowContainer.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				onChildrenChanged();
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				onChildrenChanged();
			}
		});
	}

	/**
	 * Runs once per child change, so reset on a row of three items marks the field modified three
	 * times; field must be an AttachmentField or the cast throws.
	 */
	private void onChildrenChanged() {
		AttachmentField pField = (AttachmentField) field;
		pField.getUpdater().setModified(true);
	}

	/**
	 * Unlike removeItem, adding does not update the scroll view's visibility; refresh or
	 * updateScrollVisibility has to follow.
	 */
	public void addItem(AttachmentItemView item) {
		items.add(item);
		flowContainer.addView(item);
	}

	/**
	 * An empty container hides the whole scroll view; otherwise both the container and the scroll
	 * view are made visible.
	 */
	public void updateScrollVisibility() {
		AttachmentField pField = (AttachmentField) field;
		if (flowContainer.getChildCount() == 0) {
			scrollView.setVisibility(View.GONE);
		}
		else {
			flowContainer.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	public void clearItems() {
		items.clear();
		flowContainer.removeAllViews();
	}

	protected void initView(Context context) {
	}

	public void bindViews() {
		final ImportanceLevel thisImportance = field.getFieldDesc().importance;

		this.setClickable(true);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		applyDefaultLayout();
		initLabel(ResourceIds.image_flow_label);
		initHelpIcon(ResourceIds.image_flow_help);
		initRequiredIndicator(ResourceIds.image_flow_required);
		initImportanceIcon(ResourceIds.image_flow_importance);

		// Later methods use the container without null checks, so the layout must contain this id.
		flowContainer = (LinearLayout) findViewById(ResourceIds.image_flow_container);
		flowContainer.setOnFocusChangeListener(this);
		flowContainer.setOnLongClickListener(this);

		attachButton = (ImageButton) findViewById(ResourceIds.image_flow_add_button);
		if (attachButton != null)
			attachButton.setOnClickListener(this);

		// Runs after attachButton is looked up, since setReadOnly only shows or hides that button.
		this.setReadOnly(this.isEffectivelyReadOnly());

		this.scrollView = (HorizontalScrollView) findViewById(ResourceIds.image_flow_scroll);
		updateScrollVisibility();
		registerHierarchyListener();
	}

	public void removeItem(AttachmentItemView itemView) {
		flowContainer.removeView(itemView);
		items.remove(itemView);
		updateScrollVisibility();
	}

	public int getNbFlowImages() {
		return flowContainer.getChildCount();
	}

	@Override
	public OperatorResult getOperatorResult() {
		String eval = null;
		OperatorResult res = null;
		// Counts the container's children as a string: three attachments give "3" with type 7; no
		// container or no child gives null.
		if (flowContainer != null && flowContainer.getChildCount() > 0) {
			eval = String.valueOf(flowContainer.getChildCount());
		}

		if (eval != null) {
			res = new OperatorResult();
			res.EvalResult = eval;
			res.EvalResultType = 7;
		}
		return res;
	}

	@Override
	public void reset() {
		super.reset();
		flowContainer.removeAllViews();
		items.clear();
	}

	@Override
	public FillState getFillState() {
		// Reads the items list, so children added to flowContainer without addItem do not count as
		// filled.
		if (items != null && !items.isEmpty())
			return FillState.Filled;
		else
			return FillState.Empty;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			for (AttachmentItemView attachFlowItem : items) {
				attachFlowItem.hideLoading();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// In read-only mode the long click is consumed with no effect. Otherwise focus moves to
		// the container, so that losing it later makes onFocusChange hide the loading state shown
		// on every item here.
		if (isEffectivelyReadOnly())
			return true;
		flowContainer.requestFocus();
		for (AttachmentItemView attachFlowItem : items) {
			attachFlowItem.showLoading();
		}
		return true;
	}

	@Override
	public void validate() {
		if (attachButton == null)
			return;

		attachButton.requestFocus();
		Animation hyperspaceAnim = AnimationUtils.loadAnimation(getContext(), AnimRes.INVALID_FIELD);
		hyperspaceAnim.setAnimationListener(new Animation.AnimationListener() {
			private int repeatCount = 5;

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// The animation is cleared on its sixth repeat: repeatCount is tested as 5, 4, 3,
				// 2, 1, then 0.
				if (repeatCount-- <= 0) {
					attachButton.clearAnimation();
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		attachButton.startAnimation(hyperspaceAnim);
	}

	@Override
	public void refresh() {
		// Scroll visibility is updated first, then the base refresh revalidates the field and
		// updates the required indicator.
		this.updateScrollVisibility();
		super.refresh();
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		if (attachButton != null) {
			attachButton.setVisibility(readOnly ? View.GONE : View.VISIBLE);
		}
	}

}
