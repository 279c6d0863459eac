/*
 * Billing hooks for in-app purchases, held as a lazily created singleton. On success it credits
 * the coins mapped to the product, marks the order processed, records payer status and analytics,
 * then reports the purchase to the backend asynchronously through ServerApi; a failure is only
 * logged as an event. onActivityDestroy clears the singleton, so the next getInstance creates a
 * new one.
 */
package com.bradetro.slots.billing;

import android.util.Log;

import com.kiwi.backend.ServerAction;
import com.kiwi.billing.BaseAppBillingManager;
import com.kiwi.events.EventManager;
import com.kiwi.util.Utilities;
import com.bradetro.slots.SlotsApplication;
import com.bradetro.slots.backend.ServerApi;
import com.bradetro.slots.notification.SlotsEventManager;
import com.bradetro.slots.user.User;
import com.bradetro.slots.util.ATToastMessage;

public class ApplicationBillingManager extends BaseAppBillingManager{
	private static ApplicationBillingManager applicationBillingManager;
	private SlotsApplication app = null;
	private final String TAG = ApplicationBillingManager.class.toString();
	/**
	 * Reuses the existing instance but updates its application on each call; a null argument keeps
	 * the previous application.
	 */
	public static ApplicationBillingManager getInstance(SlotsApplication _app){
		if( applicationBillingManager == null ){
			applicationBillingManager = new ApplicationBillingManager();
		}
		applicationBillingManager.setApplication(_app);
		return applicationBillingManager;
	}
	
	public void setApplication(SlotsApplication _app){
		if( _app != null ){
			app = _app;
		}
	}
	
	@Override
	public boolean requestPurchase(String productId, String devPayload){
		boolean result = false;
		// A null product id is replaced by -1 before logging and delegating.
		if(productId==null){
			productId="-1";
		}
		Log.i(TAG, "Product: " + productId + "; devPayload: " + devPayload);
		try {
			result = super.requestPurchase(productId, devPayload);
		} catch (NullPointerException npe) {
			EventManager.logExceptionEvent(npe, false, User.getLevelForXP());
			ATToastMessage.displayMessage("Unable to load Android Market. Please check if Market has been activated and try again");
		}
		return result;
	}
	
	@Override
	public void onPurchaseSuccessful(String productId, String orderId, String _developerPayload, String _packageName, String _purchaseToken, String _notificationId, long _purchaseTime, long _nonce) {
		Log.v("AppllicationBillingManager", "Plan purchase successfull");
		if(productId == null){
		productId="-1";
	}
		System.out.println("ProductId : "+productId+" OrderId : "+orderId+SlotsApplication.PurchasePlanIdMap);
		// The product's coin amount is stored as a string and is parsed as a float before it is
		// added and saved.
		String coins=SlotsApplication.PurchasePlanIdMap.get(productId);
		System.out.print("On Purchase Successful user get: "+coins);
		
				User.addMoney(Float.parseFloat(coins));
			
				User.save();
		
		User.userPreferences.updateProcessedTransactionIsProcessed(orderId, true);
		if(productId.equals("mil_slots_bundle_sale_plan")){
			User.setPreference("bundle_purchased",true);
		}

		
		String cost ="1.99";
		
		// Cost text is split on $; "$4.99" gives ["", "4.99"], so cost becomes 4.99 and costInt
		// 499. Any other shape keeps the 1.99 default.
		String[] costStr= SlotsApplication.PlanCostIdMap.get(productId).split("\\$");
		int index=SlotsApplication.PurchasePlanIndexMap.get(productId);
		if(costStr.length==2){
			cost=costStr[1];
		}
		int costInt=Math.round(100*Float.parseFloat(cost));
		// Coins are also scaled by 100 and truncated, e.g. 2.5 gives 250, and sent as the money
		// value.
		int coinInt=(int)(100*Float.parseFloat(coins));
		if (SlotsApplication.analyticsTracker != null) {
			SlotsApplication.analyticsTracker.trackInappPurchase(orderId, productId, costInt);
		}
		// Payer tracking fires only while payer_flag is still 0, that is, on the first purchase,
		// because the flag is set to 1 right after.
		if(User.getPreference("payer_flag","0").equals("0")) {
			if (SlotsApplication.analyticsTracker != null) {
				SlotsApplication.analyticsTracker.trackPayerFlag();
				
			}
		}
		User.setPreference("payer_flag", "1");
		Utilities.setIsPayer(User.userPreferences);
		// index from PurchasePlanIndexMap is sent as plan_id, and the last spin machine as the
		// source.
		ServerApi.takeAction(ServerAction.PURCHASE_PLAN,index, productId, costInt, orderId, coinInt, SlotsApplication.lastSpinMachine,true); 
	}

	@Override
	public void onPurchaseFailed(String productId, String orderId, String failureReason) {
		Log.v("AppllicationBillingManager", "Plan purchase failed");
		String cost = "1.99";
		// Failed purchases always log this fixed cost from the 1.99 default, not the product's
		// mapped price.
		int costInt = (int) (100*Float.parseFloat(cost));
		// Null ids become -1 and null reasons an empty string before the event is logged.
		String id = productId == null ? "-1" : productId;
		String reason = failureReason == null ? "" : failureReason;
		
		SlotsEventManager.logFailedTransactionEvent(User.getLevelForXP(), id, costInt, reason, orderId);
	}	

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		applicationBillingManager = null;
	}
}
