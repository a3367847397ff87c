// Stand-in for com.google.android.gms.analytics.HitBuilders (Play services analytics), which the package registry
// does not serve: builds event hits as measurement-protocol parameters (&t, &ec, &ea, &el).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offers only EventBuilder with category, action and label, a small part of the real HitBuilders.
 */
public final class HitBuilders {

    public static final class EventBuilder {

        private final Map<String, String> params = new LinkedHashMap<>();

        public EventBuilder(String category, String action) {
            params.put("&t", "event");
            params.put("&ec", category);
            params.put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(params);
        }
    }
}
