package app.input;

import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.c2s.formlib.core.view.FieldActionListener;

/**
 * Dropdown button of an auto-complete input: opens the suggestion list, or closes it when it is
 * shown. The button shows its first icon while the list is open and its third once it closes.
 */
public class InputActionHelper {

    public static void startAction(final FieldActionListener listener, AutoCompleteTextView view, final ImageView button) {
        if (listener == null || view == null || view.getAdapter() == null) {
            return;
        }
        if (view.isPopupShowing()) {
            view.dismissDropDown();
            return;
        }
        view.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onTertiaryIconClick(button);
            }
        });
        listener.onPrimaryIconClick(button);
        view.showDropDown();
    }
}
