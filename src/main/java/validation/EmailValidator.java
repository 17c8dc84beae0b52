/*
 * Accepts a non-empty string that, once trimmed, matches Android's email address pattern.
 */
package validation;

import android.text.TextUtils;
import android.util.Patterns;

public class EmailValidator {

    public static boolean isValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
