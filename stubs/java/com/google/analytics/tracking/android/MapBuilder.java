// Stand-in for Google Analytics v3 (MapBuilder): builds the event hit that EasyTracker logs.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> hit = new HashMap<>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        // Plain keys here; the library uses its Fields names, such as &ec.
        builder.hit.put("type", "event");
        builder.hit.put("category", category);
        builder.hit.put("action", action);
        builder.hit.put("label", label);
        if (value != null) {
            builder.hit.put("value", value.toString());
        }
        return builder;
    }

    public Map<String, String> build() {
        return new HashMap<>(hit);
    }
}
