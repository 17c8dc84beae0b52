/*
 * An unchecked exception that names an absent ApiFeature; its message is "Missing " plus the
 * feature's string form.
 */
package app.api;

import app.common.ApiFeature;

public final class MissingFeatureException
        extends UnsupportedOperationException {
    private final ApiFeature feature;

    public MissingFeatureException(ApiFeature feature) {
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        String valueOf = String.valueOf(this.feature);
        // The capacity 8 is the length of "Missing ".
        return new StringBuilder(String.valueOf(valueOf).length() + 8).append("Missing ").append(valueOf).toString();
    }
}
