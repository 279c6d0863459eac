// Stand-in for the maker's client-library build settings reader (com.kiwi.util.BuildEnvHelper): reads a
// properties file from the Android assets (data/buildenv.properties).
package com.kiwi.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BuildEnvHelper {
	private final Properties properties = new Properties();

	public BuildEnvHelper(String assetPath, Context context) {
		try {
			InputStream in = context.getAssets().open(assetPath);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			android.util.Log.e("BuildEnvHelper", "Cannot read " + assetPath, e);
		}
	}

	/** The value of key, "" when absent. */
	public String getProperty(String key) {
		return properties.getProperty(key, "").trim();
	}

	/** The value for the build env type ("qa.key") when given, else the plain key. */
	public String getEnvProperty(String key) {
		String v = properties.getProperty(getBuildEnvType() + "." + key);
		return v != null ? v.trim() : getProperty(key);
	}

	public String getAppstoreName() {
		return getProperty("appstore_name");
	}

	public String getBuildEnvType() {
		return getProperty("build_env_type");
	}

	public String getServerBaseUrl() {
		return getEnvProperty("server_base_url");
	}

	public String getMarketIntentPrefix() {
		return getProperty("market_intent_prefix");
	}

	public String getTapjoyAppId() {
		return getProperty("tapjoy_app_id");
	}

	public String getTapjoyAppSecretKey() {
		return getProperty("tapjoy_app_secret_key");
	}

	/** tapjoy_resource_id_<resource>, e.g. tapjoy_resource_id_money. */
	public String getTapjoyResourceId(String resource) {
		return getProperty("tapjoy_resource_id_" + resource);
	}

	public String getCrittercismKey() {
		return getProperty("crittercism_key");
	}

	public String getGoogleAnalyticsCode() {
		return getProperty("google_analytics_code");
	}
}
