// Stand-in for Google Analytics v4 (HitBuilders).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            // Plain keys here; the library's builders key hits by parameter names such as &t and
            // &ec.
            hit.put("type", "event");
        }

        /** Event category. */
        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        /** Event action. */
        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        /** Event label. */
        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            hit.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
