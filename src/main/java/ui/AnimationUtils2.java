/*
 * Turns the style entries of a form description into Android view settings, and supplies the view
 * ids and slide animations that form views use. Padding values are decimal dp strings converted to
 * pixels, and any unreadable value becomes zero. Text settings apply only when the view is a
 * TextView, while background color applies to any view. Validation coloring picks one color from
 * the label color set by state, and the importance mark is shown or hidden and tinted by level.
 * Both slide animations last the same duration, so a view entering from the right and one leaving
 * to the left move in step.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.c2s.formlib.model.items.ImportanceLevel;
import com.c2s.formlib.model.style.Colors;
import com.c2s.formlib.model.style.LabelPadding;
import com.c2s.formlib.model.style.LabelSize;
import com.c2s.formlib.model.style.StyleClass;

import app.form.field.ValidationState;

/**
 * Form view helpers: styles of the form description, stable view ids and the list flipper
 * animations.
 */
public class AnimationUtils2 {

    /**
     * Duration of both slide animations, in milliseconds.
     */
    private static final int ANIMATION_MS = 300;

    /** Same field id, same view id; kept out of the ranges of aapt and View.generateViewId. */
    public static int toViewId(String fieldId) {
        // A null id gives NO_ID, so the view is left without an id.
        if (fieldId == null) {
            return View.NO_ID;
        }
        // Keeps the low 24 bits of the hash and sets bit 24, so the result always lies between
        // 0x01000000 and 0x01FFFFFF and is positive; for example, a hash of -1 (0xFFFFFFFF)
        // becomes 0x01FFFFFF.
        return (fieldId.hashCode() & 0x00FFFFFF) | 0x01000000;
    }

    /**
     * Scales a decimal dp string by the display density and rounds to whole pixels, so "8" at
     * density 2 gives 16; a null or unparsable value, or any other exception, yields 0.
     */
    private static int dp(Context context, String value) {
        try {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(value),
                    context.getResources().getDisplayMetrics()));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sets all four sides at once, so a side that cannot be read becomes 0 and replaces the view's
     * earlier padding; a null view or padding leaves the view untouched.
     */
    public static void applyPadding(Context context, View view, LabelPadding padding) {
        if (view != null && padding != null) {
            view.setPadding(dp(context, padding.left), dp(context, padding.top), dp(context, padding.right), dp(context, padding.bottom));
        }
    }

    /**
     * Each style attribute is applied only when it is set, so unset ones keep the view's current
     * values.
     */
    public static void applyStyle(Context context, View view, StyleClass style) {
        if (view == null || style == null) {
            return;
        }
        if (style.backgroundcolor != null) {
            view.setBackgroundColor(style.backgroundcolor.getDefaultColor());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (style.labelcolor != null) {
                text.setTextColor(style.labelcolor.getDefaultColor());
            }
            if (style.labelalign != null) {
                // Left maps to START and right to END, so the alignment follows layout direction;
                // any other value centers horizontally.
                text.setGravity(style.labelalign == com.c2s.formlib.model.style.LabelAlign.left ? android.view.Gravity.START
                        : style.labelalign == com.c2s.formlib.model.style.LabelAlign.right ? android.view.Gravity.END
                        : android.view.Gravity.CENTER_HORIZONTAL);
            }
            if (style.labelsize != null) {
                // Bold is the only value that changes the typeface; every other value resets it to
                // normal.
                text.setTypeface(null, style.labelsize == LabelSize.bold ? Typeface.BOLD : Typeface.NORMAL);
                // Large is 18 sp, xlarge 22, smaller 12, and any other value, bold included, 14.
                float size = style.labelsize == LabelSize.large ? 18 : style.labelsize == LabelSize.xlarge ? 22
                        : style.labelsize == LabelSize.smaller ? 12 : 14;
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

    /** Label color of the validation state, from the style's label colors. */
    public static void applyValidationStyle(TextView view, ValidationState state, StyleClass style) {
        // Without a label color set there is nothing to pick from, so the text color stays as it
        // is.
        if (view == null || style == null || style.labelcolor == null) {
            return;
        }
        Colors colors = style.labelcolor;
        // The default color covers a null state and any state other than Empty, Valid and Invalid.
        int color = colors.getDefaultColor();
        if (state == ValidationState.Empty) {
            color = colors.getEmptyColor();
        } else if (state == ValidationState.Valid) {
            color = colors.getValidColor();
        } else if (state == ValidationState.Invalid) {
            color = colors.getInvalidColor();
        }
        view.setTextColor(color);
    }

    /** The importance mark shows only above Normal. */
    public static void applyImportance(Context context, View view, ImportanceLevel level) {
        if (view == null) {
            return;
        }
        // A null level counts as Normal and hides the mark.
        boolean visible = level != null && level != ImportanceLevel.Normal;
        // GONE rather than INVISIBLE, so a hidden mark takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Only image views are tinted: Important in red, and any other level above Normal in
        // orange (255, 140, 0).
        if (visible && view instanceof ImageView) {
            ((ImageView) view).setColorFilter(level == ImportanceLevel.Important ? Color.RED : Color.rgb(255, 140, 0));
        }
    }

    public static Animation inAnimation() {
        // Starts a full parent width to the right and ends in place, moving only along x.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(ANIMATION_MS);
        return animation;
    }

    public static Animation outAnimation() {
        // Starts in place and ends a full parent width to the left.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(ANIMATION_MS);
        return animation;
    }
}
