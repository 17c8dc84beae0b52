/*
 * Base activity that tags itself with its runtime class name and routes clicks on two buttons to
 * its own onClick, which concrete subclasses must implement.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.resources3.ResourceIds;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	
	protected final String tag = getClass().getSimpleName();
	
	/**
	 * Call only after a layout holding both ids is set; otherwise findViewById returns null and
	 * this call throws.
	 */
	protected void bindClickListeners() {
		findViewById(ResourceIds.primaryButton).setOnClickListener(this);
		findViewById(ResourceIds.secondaryButton).setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
