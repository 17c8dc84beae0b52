/*
 * Base for dialog fragments that report to a FieldContainer: Reset calls refresh, OK passes
 * buildResultData to setValue, and cancel calls clear. Any click it receives dismisses the dialog,
 * and dismissal drops the listener. The title is saved under the key that subclasses also read
 * back.
 */
package action.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.model.IActivityItemManagerDispatchResult;

import app.form.field.BaseField;
import app.resources3.ResourceIds;

public abstract class BaseActionDialogFragment extends DialogFragment implements View.OnClickListener
{
    private final String className = this.getClass().getSimpleName();

    protected FieldContainer listener;
    protected String title;

    /**
     * Subclasses call this after inflating a view that contains both buttons.
     */
    protected void bindCommonButtons(View view)
    {
        view.findViewById(ResourceIds.RESET_BUTTON).setOnClickListener(this);
        view.findViewById(ResourceIds.OK_BUTTON).setOnClickListener(this);
    }

    public void setListener(FieldContainer listener)
    {
        this.listener = listener;

        // When the listener is a BaseField, its full id (the dialog's tag) is passed to
        // addDialogFragmentTag on the owning FormFragment.
        if (listener != null && listener instanceof BaseField)
        {
            BaseField baseField = (BaseField) listener;
            IActivityItemManagerDispatchResult itemManager = baseField.getFormManager().getFormFragment();

            if (itemManager instanceof FormFragment)
            {
                ((FormFragment) itemManager).addDialogFragmentTag(baseField.getFullId());
            }
        }
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * ActionDialogFragment.restoreState reads this key back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("base_dial_frag_title", title);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        //Apply dialog size
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = requireDialog().getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // Sizes the window to its content; subclasses that skip this method keep their own size.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(layoutParams);

        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract Object buildResultData();

    /**
     * Cancelling clears the field's value, whereas OK sets it.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (listener != null)
        {
            listener.clear();
        }
    }


    /**
     * Every click that reaches here ends in dismiss, including ids other than Reset and OK.
     */
    @Override
    public void onClick(final View v)
    {
        if (v.getId() == ResourceIds.RESET_BUTTON)
        {
            if (listener != null)
            {
                listener.refresh();
            }
        } else if (v.getId() == ResourceIds.OK_BUTTON)
        {
            if (listener != null)
            {
                listener.setValue(buildResultData());
            }
        }

        dismiss();
    }


    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Dropping the listener means later calls that need it, such as addResponse's showResult,
        // find none.
        this.listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (savedInstanceState != null)
        {
            title = savedInstanceState.getString("base_dial_frag_title");
        }

        // With no title the title bar is removed; requestFeature must run before content is added
        // to the window.
        if (TextUtils.isEmpty(title))
        {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } else
        {
            dialog.setTitle(title);
        }

        return dialog;
    }
}
