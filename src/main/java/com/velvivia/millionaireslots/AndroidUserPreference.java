/*
 * Implements UserPreference on the app's default SharedPreferences, reached through one lazily
 * created instance from getInstance. Each put writes through PersistentUserPreference and
 * SharedPreferences, and each read falls back to a default when the key is missing or the lookup
 * throws. Device and app details sit in fields filled by initializeUserPreferences, which must run
 * before the getters that replace spaces. Pending in-app purchases are kept as one JSON string
 * under "unprocessed_transaction": the add, update, lookup and remove methods each parse it,
 * rebuild its "ts" array and store it back through put.
 */
package com.velvivia.millionaireslots;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.kiwi.db.PersistentUserPreference;
import com.kiwi.util.UserPreference;
import com.kiwi.util.Utilities;
import com.bradetro.slots.SlotsApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AndroidUserPreference implements UserPreference {
	private static AndroidUserPreference userPreference;
	private SharedPreferences preferences = null;

	private String email; // email id
	private String deviceId; // Device identifier
	private String appVersion; // Version of the app
	private String connectionDetails; // network information
	private String packageName; // package name of the app
	private int sdkVersion; // Android SDK  version
	/**
	 * Filled, like the fields above and below it, only by initializeUserPreferences; the getters
	 * for manufacturer, model, carrier and connection details call replace on these values, so
	 * they throw NullPointerException if that initialisation has not run.
	 */
	private String deviceManufacturer;
	private String deviceModel;
	private String carrierName;
	private String androidId;
	private String releaseVersion;
	
	
	private int lastNotificationShownTime;
	private int notificationsShownToday;

	public AndroidUserPreference(Context ctx) {
		preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; ctx is used only on
	 * the first call and ignored after that.
	 */
	public static synchronized AndroidUserPreference getInstance(Context ctx){
		if(userPreference == null){
			userPreference = new AndroidUserPreference(ctx);
		}
		return userPreference;
	}

	@Override
	public void put(String key, String value) {
        new PersistentUserPreference(key, value);
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			editor.commit();
		} catch (Exception sqle) {
			sqle.printStackTrace();
		}
	}
	
	@Override
	public void put(String key, boolean value) {
        new PersistentUserPreference(key, value);
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			editor.commit();
		} catch (Exception sqle) {
			sqle.printStackTrace();
		}
	}

	@Override
	public void remove(String key) {
	}

	@Override
	public String getString(String key) {
		try {
			String s = preferences.getString(key, "");
			if (s != null) {
				System.out.println(", Got = " + s);
				return s;
			} else {
				System.out.println(", NOT FOUND");
			}
		} catch (Exception sqle) {
			sqle.printStackTrace();
		}
		return null;
	}

	@Override
	public String getString(String key, String defValue) {
		String s = defValue;
		try {
			s = preferences.getString(key, defValue);
			if (s != null) {
				return s;
			}
		} catch (Exception sqle) {
			sqle.printStackTrace();
		}
		return defValue;
	}

	@Override
	public boolean getBoolean(String key) {
		boolean b = false;
		try {
			Boolean b1 = preferences.getBoolean(key, false);
			if (b1 != null) {
				b = b1;
			}
		} catch (Exception sqle) {
			sqle.printStackTrace();
		}
		return b;
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		boolean b = defValue;
		try {
			Boolean b1 = preferences.getBoolean(key, defValue);
			if (b1 != null) {
				b = b1;
			}
		} catch (Exception sqle) {
			sqle.printStackTrace();
		}
		return b;
	}

	@Override
	public int appMetricSampleSize() {
		return 0;
	}

	@Override
	public void removeAll() {
	}

	@Override
	public String getPrimaryEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	@Override
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	@Override
	public String getConnectionDetails() {
		return connectionDetails.replace(" ", "_");
	}


	public void setConnectionDetails(String connectionDetails) {
		this.connectionDetails = connectionDetails;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public int getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	@Override
	public String getDeviceManufacturer() {
		return deviceManufacturer.replace(" ", "_");
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	@Override
	public String getDeviceModel() {
		return deviceModel.replace(" ", "_");
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	
	@Override
	public String getCarrierName() {
		return carrierName.replace(" ", "_");
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	@Override
	public String getReferrerDetails(String key) {
		return getString(key,"organic");
	}

	@Override
	public String getFBAttributionId() {
		return null;
	}
	public String setReleaseVersion(String releaseVersion) {
		this.releaseVersion = releaseVersion;
		return Build.VERSION.RELEASE;
	}

	@Override
	public String getReleaseVersion() {
		return this.releaseVersion;
	}

	@Override
	public String getUserLocation() {
		// Reads a value stored under this key elsewhere, giving "" when it has never been written.
		return getString("kiwi_country_name_007","");
	}

	@Override
	public String getAndroidId() {
		return androidId;
	}
	
	private void setAndroidId(String androidId){
		this.androidId = androidId;
	}

	/**
	 * Each value is fetched once here and cached, so later changes such as a new network
	 * connection are not seen until this is called again.
	 */
	public void initializeUserPreferences(Activity activity) {
		
		setEmail(Utilities.getMailId(activity));
		setDeviceId(Utilities.getDeviceId(activity));
		setAppVersion(Utilities.getAppVersion(activity));
		setConnectionDetails(Utilities.getConnectionDetails(activity));
		setPackageName(activity.getApplicationContext().getPackageName());
		setSdkVersion(Utilities.getSdkVersion());
		setReleaseVersion(Utilities.getReleaseVersion());
		setDeviceManufacturer(Utilities.getDeviceManufacturerDetails());
		setDeviceModel(Utilities.getDeviceModel());
		setCarrierName(Utilities.getCarrierDetails(activity));
		setAndroidId(Utilities.getAndroidID(activity));
	}

	@Override
	public void addUnprocessedTransaction(String orderId,
			String lProductId, String lDeveloperPayload, boolean isProcessed, boolean isConsumed, String packageName, String purchaseToken, String notificationId, long purchaseTime, long nonce) {
 		
        String transStr = getString("unprocessed_transaction", "");
        JSONObject object;
        Log.d("IAP_V3 -AndroidUserpreferences", "Adding transaction order for orderId " + orderId);
        try {
            JSONArray trans;
            int i;
            // An empty store is seeded with an object holding an empty "ts" array, so the first
            // add creates the structure.
            if(transStr.equals("")) {
                transStr = "{\"ts\":[]}";
            }

            object = (JSONObject) new JSONTokener(transStr).nextValue();
            trans = object.getJSONArray("ts");

            // skip orders that are already stored
            for(i = 0; i < trans.length(); i++) {
                if(orderId.equals(trans.getJSONArray(i).getString(0))) {
                    return;
                }
            }
            // lProductId must be a key of PurchasePlanIndexMap; a missing key makes intValue throw
            // NullPointerException, which the JSONException handler below does not catch.
            int index = SlotsApplication.PurchasePlanIndexMap.get(lProductId).intValue();
            // Every field, booleans and numbers included, is stored as a quoted string, which is
            // why readers use getString and Boolean.parseBoolean.
            JSONArray curr = new JSONArray("[\"" + orderId + "\", \"" + lProductId + "\", \"" + index + "\", \"" + lDeveloperPayload + "\", \"" + isProcessed + "\", \"" + isConsumed + "\", \"" + packageName + "\", \"" + purchaseToken + "\", \"" + notificationId + "\", \"" + purchaseTime + "\", \"" + nonce + "\"]");
            trans.put(curr);
            object.put("ts", trans);
            this.put("unprocessed_transaction", object.toString());
            Log.d("IAP_V3 -AndroidUserpreferences", "unprocessed transactions after adding: " + this.getString("unprocessed_transaction", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}

	@Override
	public void removeProcessedTransaction(String orderId) {
		
		String transStr = getString("unprocessed_transaction", "");
        Log.d("IAP_V3 -AndroidUserpreferences", "Removing transaction order for orderId " + orderId);
        try {
            if(!transStr.equals("") && orderId != null) {
                JSONArray newTrans = new JSONArray();
                JSONObject object = (JSONObject) new JSONTokener(transStr).nextValue();
                JSONArray trans = object.getJSONArray("ts");

                for(int i = 0; i < trans.length(); ++i) {
                    JSONArray curr = trans.getJSONArray(i);
                    if(!orderId.equals(curr.getString(0))) {
                        newTrans.put(curr);
                    }
                }

                object.put("ts", newTrans);

                this.put("unprocessed_transaction", object.toString());
                Log.d("IAP_V3 -AndroidUserpreferences", "unprocessed transactions after removing: " + this.getString("unprocessed_transaction", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}

	@Override
	public void updateProcessedTransactionIsProcessed(String orderId,
			boolean isProcessed) {
		String transStr = getString("unprocessed_transaction", "");
        try {
            if(!transStr.equals("")) {
                JSONArray newTrans = new JSONArray();
                JSONObject object = (JSONObject) new JSONTokener(transStr).nextValue();
                JSONArray trans = object.getJSONArray("ts");

                for(int i = 0; i < trans.length(); ++i) {
                    JSONArray temp = trans.getJSONArray(i);
                    if(orderId.equals(temp.getString(0))) {
                        // processed and already consumed: the entry is no longer needed
                        if(isProcessed && Boolean.parseBoolean(temp.getString(5))) {
                            Log.d("IAP_V3 -AndroidUserpreferences", "\n IN IsProcessed, Removing the transaction from db: productId=" + temp.getString(1) + "orderId=" + orderId);
                            // That call stores the list without this entry, and the put after the
                            // loop then overwrites it; since this entry is left out of newTrans as
                            // well, the final store is the same either way.
                            this.removeProcessedTransaction(orderId);
                        } else {
                            JSONArray temp1 = new JSONArray("[\"" + temp.getString(0) + "\", \"" + temp.getString(1) + "\", \"" + temp.getString(2) + "\", \"" + temp.getString(3) + "\", \"" + isProcessed + "\", \"" + temp.getString(5) + "\", \"" + temp.getString(6) + "\", \"" + temp.getString(7) + "\", \"" + temp.getString(8) + "\", \"" + temp.getString(9) + "\" , \"" +  temp.getString(10) + "\"]");
                            newTrans.put(temp1);
                            Log.d("IAP_V3 -AndroidUserpreferences", "\n\n Updating the transaction from db: productId=" + temp1.getString(1) + "orderId=" + orderId + "\nisConsumed=" + temp1.getString(5) + ", isProcessed=" + temp1.getString(4));
                        }
                    } else {
                        newTrans.put(temp);
                    }
                }

                object.put("ts", newTrans);
                this.put("unprocessed_transaction", object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}

	@Override
	public void updateProcessedTransactionIsConsumed(String orderId,
			boolean isConsumed) {
		String transStr = getString("unprocessed_transaction", "");
        try {
            if(!transStr.equals("")) {
                JSONArray newTrans = new JSONArray();
                JSONObject object = (JSONObject) new JSONTokener(transStr).nextValue();
                JSONArray trans = object.getJSONArray("ts");

                for(int i = 0; i < trans.length(); ++i) {
                    JSONArray temp = trans.getJSONArray(i);
                    if(orderId.equals(temp.getString(0))) {
                        // consumed and already processed: the entry is no longer needed
                        if(isConsumed && Boolean.parseBoolean(temp.getString(4))) {
                            Log.d("IAP_V3 -AndroidUserpreferences", "\n\n Removing the transaction from db: productId=" + temp.getString(1) + "orderId=" + orderId);
                            this.removeProcessedTransaction(orderId);
                        } else {
                            JSONArray temp1 = new JSONArray("[\"" + temp.getString(0) + "\", \"" + temp.getString(1) + "\", \"" + temp.getString(2) + "\", \"" + temp.getString(3) + "\", \"" + temp.getString(4) + "\", \"" + isConsumed + "\", \"" + temp.getString(6) + "\", \"" + temp.getString(7) + "\", \"" + temp.getString(8) + "\", \"" + temp.getString(9) + "\" , \"" + temp.getString(10) + "\"]");
                            newTrans.put(temp1);
                            Log.d("IAP_V3 -AndroidUserpreferences", "\n IN IsConsumed, Updating the transaction from db: productId=" + temp1.getString(1) + "orderId=" + orderId + "\nisConsumed=" + temp1.getString(5) + ", isProcessed=" + temp1.getString(4));
                        }
                    } else {
                        newTrans.put(temp);
                    }
                }

                object.put("ts", newTrans);
                this.put("unprocessed_transaction", object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

	}

	@Override
	public boolean isPlanPurchaseTransactionEntryExists(String orderId) {
		boolean found = false;
        String transStr = getString("unprocessed_transaction", "");
        try {
            if(!transStr.equals("")) {
                JSONObject object = (JSONObject) new JSONTokener(transStr).nextValue();
                JSONArray trans = object.getJSONArray("ts");

                for(int i = 0; i < trans.length(); ++i) {
                    if(orderId.equals(trans.getJSONArray(i).getString(0))) {
                        found = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return found;
	}

}
