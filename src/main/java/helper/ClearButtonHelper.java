package helper;

import android.widget.EditText;
import android.widget.ImageView;

import com.c2s.formlib.core.view.FieldActionListener;

/**
 * Clear button of a text input: empties the input through the listener and puts the button back
 * to its first icon.
 */
public class ClearButtonHelper {

    public static void bind(FieldActionListener listener, EditText editText, ImageView button) {
        if (listener == null || editText == null) {
            return;
        }
        listener.onTextBound("", editText);
        if (button != null) {
            listener.onPrimaryIconClick(button);
        }
    }
}
