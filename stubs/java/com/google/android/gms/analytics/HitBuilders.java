package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders: build the hits a Tracker keeps, as maps of
 * parameter name to value.
 */
public class HitBuilders {

	public static class EventBuilder {

		private final HashMap<String, String> hit = new HashMap<>();

		public EventBuilder() {
			hit.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(hit);
		}
	}

	public static class AppViewBuilder {

		public Map<String, String> build() {
			HashMap<String, String> hit = new HashMap<>();
			hit.put("type", "appview");
			return hit;
		}
	}
}
