// Stand-in for the Android build of the json-io reader (com.cedarsoftware.util.io.android.JsonReader): hands on
// to the served json-io 4.10.1.
package com.cedarsoftware.util.io.android;

import java.util.HashMap;
import java.util.Map;

public class JsonReader {

	/** Reads json-io JSON: with typed true into the Java objects its @type fields name, else into maps. */
	public static Object toJava(String json, boolean typed) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(com.cedarsoftware.util.io.JsonReader.USE_MAPS, !typed);
		return com.cedarsoftware.util.io.JsonReader.jsonToJava(json, args);
	}
}
