// Stand-in for the maker's client-library server answer (com.kiwi.backend.GameResponse), read from the
// game server's JSON: {"action":..,"item_id":..,"parameters":{..},"source_resources":{source:{resource:n}}}.
package com.kiwi.backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GameResponse {
	public ServerAction action;
	public String itemId;
	private final Map<String, String> parameters = new HashMap<String, String>();
	private final HashMap<String, Map<String, Integer>> sourceResources = new HashMap<String, Map<String, Integer>>();

	/** Reads the server's JSON answer; the request's action stands when the answer names none. */
	static GameResponse parse(String json, ServerAction requestAction) throws JSONException {
		JSONObject o = new JSONObject(json);
		if (o.has("error")) {
			throw new JSONException(o.getString("error"));
		}
		GameResponse r = new GameResponse();
		r.action = o.has("action") ? ServerAction.valueOf(o.getString("action")) : requestAction;
		r.itemId = o.optString("item_id", null);
		JSONObject p = o.optJSONObject("parameters");
		for (Iterator<String> it = p == null ? null : p.keys(); it != null && it.hasNext();) {
			String k = it.next();
			r.parameters.put(k, p.getString(k));
		}
		JSONObject s = o.optJSONObject("source_resources");
		for (Iterator<String> it = s == null ? null : s.keys(); it != null && it.hasNext();) {
			String source = it.next();
			JSONObject res = s.getJSONObject(source);
			Map<String, Integer> m = new HashMap<String, Integer>();
			for (Iterator<String> rit = res.keys(); rit.hasNext();) {
				String k = rit.next();
				m.put(k, res.getInt(k));
			}
			r.sourceResources.put(source, m);
		}
		return r;
	}

	/** The resources of all sources added up, by resource name. */
	public Map<String, Integer> getRewards() {
		Map<String, Integer> sum = new HashMap<String, Integer>();
		for (Map<String, Integer> m : sourceResources.values()) {
			for (Map.Entry<String, Integer> e : m.entrySet()) {
				Integer old = sum.get(e.getKey());
				sum.put(e.getKey(), (old == null ? 0 : old) + e.getValue());
			}
		}
		return sum;
	}

	public HashMap<String, Map<String, Integer>> getSourceResources() {
		return sourceResources;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		return "GameResponse[" + action + ", " + itemId + ", " + parameters + ", " + sourceResources + "]";
	}
}
