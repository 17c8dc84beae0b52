/*
 * Builds a readable message from a map of API identifiers to connection outcomes. Each entry
 * becomes "name: outcome", and the entries are joined with "; ". A prefix says whether none of the
 * APIs succeeded or only some failed.
 */
package app.api;

import android.text.TextUtils;

import app.api.internal.ApiIdentifier;
import app.collection.KeyedMap;
import app.common.ConnectionOutcome;
import play.api.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityException
        extends Exception {

    private final KeyedMap<ApiIdentifier<?>, ConnectionOutcome> availabilityMap;

    public AvailabilityException(KeyedMap<ApiIdentifier<?>, ConnectionOutcome> availabilityMap) {
        this.availabilityMap = availabilityMap;
    }

    @Override
    public String getMessage() {
        List<String> absentPackages = new ArrayList<>();
        // Stays true only while every outcome seen is unsuccessful, so an empty map also yields
        // the "None" prefix.
        boolean nonePresent = true;
        for (ApiIdentifier<?> api : availabilityMap.keySet()) {
            ConnectionOutcome availability = Preconditions.checkNotNull(availabilityMap.get(api));
            // For example, outcomes {A: failed, B: success} flip this to false at B, which selects
            // the "Some" branch.
            nonePresent &= !availability.isSuccess();
            String message = api.getApiName();
            String value = String.valueOf(availability);
            // The capacity adds 2 for the ": " separator.
            absentPackages.add(new StringBuilder(String.valueOf(message).length() + 2 + String.valueOf(value).length()).append(message).append(": ").append(value).toString());
        }
        StringBuilder builder = new StringBuilder();
        if (nonePresent) {
            builder.append("None of the queried APIs are available. ");
        } else {
            builder.append("Some of the queried APIs are unavailable. ");
        }
        // With no entries, the join is empty and only the prefix sentence remains.
        builder.append(TextUtils.join("; ", absentPackages));
        return builder.toString();
    }
}
