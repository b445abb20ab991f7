// Stand-in for Google Analytics v4's HitBuilders (play-services-analytics, not served here): a
// screen view hit is the parameter map with hit type "screenview".
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
