/*
 * Runs as a started Android service that takes billing intents and binds to the billing service in
 * the com.android.vending package. onStartCommand and onStart hand each intent to handleCommand,
 * which dispatches on its action. A notification id becomes a purchase-information request. Signed
 * purchase data is checked against an RSA public key, and its orders are then reported through
 * BillingHelper and confirmed. A response code goes to the pending request stored under its
 * request id. Requests waiting in the static pendingRequests list run in order once
 * onServiceConnected has stored the bound interface in marketService.
 */
package ua.co.zenlario.movethsbba;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends Service implements ServiceConnection {
	 /**
	  * Set in onServiceConnected and cleared in onServiceDisconnected. Because it is static, every
	  * instance of this class sees the same connection.
	  */
	 static com.android.vending.a.a marketService = null;
	 
	 /**
	  * Requests waiting for a connection. onServiceConnected runs them from the head and removes
	  * each one only after it has run.
	  */
	 static List pendingRequests = new LinkedList();
	 /**
	  * Looked up with a long request id that autoboxes to Long, so entries must be stored under
	  * Long keys to be found. Because the entry is removed when its response arrives, a repeated
	  * response for the same id is ignored.
	  */
	 static Map pendingCallbacks = new HashMap();
	 
	 /**
	  * s is the signed JSON text and s1 its signature. If either the key check or the signature
	  * check fails, nothing is parsed or reported. If the nonce is not accepted by
	  * KeyDecoder.isNonceValid, the method only logs the nonce.
	  */
	 private void handlePurchaseStateChanged(int startId, String s, String s1)
	 {
		boolean flag;
		String s2 = KeyDecoder.decode("MIICIlBNCjaqkaiA9w0CBQFGBBODBQ8BMIICDjKDBQFBjxjUhdihq6VfFcLNSv6pXuk6EhVJZE8PKpZdCL/96ayGoF/DpSN6keALD1mdQF+D1qiTrfJijS5UD1Usxj9GmeQNBBajIlGIMdAPn3m2FC3Cq/G91zEeyrJNoi5oKI/kVsASKYl2nALTTLd8v0W31+C0Y4DCrYI5vIpHPu5k1LtX45lFajUr7FE0iwiua3HeWU6vAsEiCNYzSLC3forctBGjRzTQH+ChC0e7OONUBEXuztrfqOdcw1R6bd6VPiy8z70FXBklly1HWEaVVLcxIJfOUhV8iDJcsNNLI3/lA+MF2RWDUW5qtBCmcGazvCrHUNxWmXT1KH/bhr+/VFsiwQIEBQBC");
		
		// The key text is passed through KeyDecoder.decode on every call. An empty result leaves
		// flag false, so no purchase is processed.
		if (TextUtils.isEmpty(s2))
		{
			Log.w(getClass().getName(), "Please set the public key or turn on debug mode");
			flag = false;
			
		} else
		if (s == null)
		{
			Log.e(getClass().getName(), "Data is null");
			flag = false;
		} else
		{
			// generatePublicKey throws IllegalArgumentException for a malformed key, so such a key
			// escapes this method instead of setting flag to false.
			PublicKey publickey = generatePublicKey(s2);
			flag = verifySignature(publickey, s, s1);
		}
		
		if (!flag)
		{
			Log.w(getClass().getName(), "Validation failed");
		} else
		{
	        Log.i(getClass().getName(), (new StringBuilder("purchaseStateChanged ")).append(startId).toString());
	        long l;
	        JSONArray jsonarray;
	        int l1;
	        try
	        {
	            JSONObject jsonobject = new JSONObject(s);
	            // optLong gives 0 when the nonce field is absent, and that 0 is then checked like
	            // any other nonce.
	            l = jsonobject.optLong("nonce");
	            // optJSONArray gives null when "orders" is missing or is not an array. In that
	            // case l1 is 0: the nonce is still checked and recorded, but no order is reported.
	            jsonarray = jsonobject.optJSONArray("orders");
	            if (jsonarray != null)
	                l1 = jsonarray.length();
	            else
	                l1 = 0;
	        }
	        catch(JSONException jsonexception)
	        {
	            Log.w(getClass().getName(), (new StringBuilder("Parsing error ")).append(jsonexception).toString());
	            return;
	        }
	        
	        if (KeyDecoder.isNonceValid(l))
	        {
	            // The nonce is passed to addNonce before any order is reported.
	            KeyDecoder.addNonce(l);
	            ArrayList arraylist2 = new ArrayList();
	            
	            for (int i = 0; i < l1; i++)
	            {
	            	try
	                {
	                	JSONObject jsonobject1 = jsonarray.getJSONObject(i);
		                // getInt, getString and getLong throw when their field is missing. The
		                // catch then returns, which skips the remaining orders and the
		                // confirmation, even for orders already reported.
		                int j1 = jsonobject1.getInt("purchaseState");
		                String productId = jsonobject1.getString("productId");
		                long l2 = jsonobject1.getLong("purchaseTime");
		                // orderId falls back to an empty string, while notificationId and
		                // developerPayload fall back to null.
		                String s4 = jsonobject1.optString("orderId", "");
		                String s3 = jsonobject1.optString("notificationId", null);
		                String payload = jsonobject1.optString("developerPayload", null);
		                // Only orders that carry a notification id are confirmed.
		                if (s3 != null)
		                	arraylist2.add(s3);
		                BillingHelper.notifyPurchaseResponse(this, j1, productId, s4, l2, payload);
	                }
		            catch (JSONException jsonexception4)
		            {
		                Log.e(getClass().getName(), "JSON exception ", jsonexception4);
		            	return;
		            }
	            }
                if (!arraylist2.isEmpty())
                {
                    // All ids go into one ConfirmRequest. For example, three orders of which two
                    // carry ids give one request holding two ids.
                    String as[] = (String[])arraylist2.toArray(new String[arraylist2.size()]);
                    (new ConfirmRequest(this, startId, as)).run();
                }
                return;
	        }
	        
	        Log.w(getClass().getName(), (new StringBuilder("Nonce not found: ")).append(l).toString());
		}
    }

	 /**
	  * Dispatches on the intent action. An unknown action is only logged.
	  */
	 private void handleCommand(Intent intent, int startId)
	 {
		 String action = intent.getAction();
		 Log.i(getClass().getName(), "handleCommand " + action +  ", "  + startId );
		 
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			// Each intent carries one notification id. A missing extra leaves a null element in
			// the array.
			String notifyIds[] = new String[1];
            notifyIds[0] = intent.getStringExtra("notification_id");
            getPurchaseInformation(startId, notifyIds);
		}
		else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
		{
			String statejson = intent.getStringExtra("inapp_signed_data");
			String sign = intent.getStringExtra("inapp_signature");
			handlePurchaseStateChanged(startId, statejson, sign);
		}
		else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			 long requestId = intent.getLongExtra("request_id", -1L);
			 // A missing response_code extra is read as 6. A missing request_id becomes -1, which
			 // matches an entry only if one was stored under -1.
			 int responseCode = intent.getIntExtra("response_code", 6);
			 BillingRequest request = (BillingRequest)pendingCallbacks.remove(requestId);

             if (request != null) {
            	 request.onResponseCode(responseCode);
             }	
		}
		else
			
			Log.w(getClass().getName(), "Unexpected action " + action);
	 }
	 /**
	  * Logs each id, then runs a PurchaseInfoRequest and returns its result. handleCommand does
	  * not use that result.
	  */
	 private boolean getPurchaseInformation(int startId, String[] notifyIds)
	    {
	        Log.i(getClass().getName(), "getPurchaseInformation");
	        for (String notifyId : notifyIds)
	        {
	            Log.i(getClass().getName(), "Id " + notifyId);
	        }

	        return (new PurchaseInfoRequest(this, startId, notifyIds)).run();
	    }
	 
	 /**
	  * Verifies s1 as a SHA1withRSA signature over the bytes of s. Every exception and every
	  * failed check returns false.
	  */
	 private boolean verifySignature(PublicKey publickey, String s, String s1)
	    {
	        Signature signature;
	        boolean flag;
	        boolean flag1;
	        flag1 = false;
	        try
	        {
	        	signature = Signature.getInstance("SHA1withRSA");
	        	 signature.initVerify(publickey);
                 // String.getBytes() uses the platform default charset, so these bytes must equal
                 // the bytes that were signed.
                 signature.update(s.getBytes());
                 flag = signature.verify(com.android.vending.licensing.a.a.a(s1));
	        }
	        catch (NoSuchAlgorithmException nosuchalgorithmexception)
	        {
	            Log.e(getClass().getName(), "NoSuchAlgorithmException");
				return flag1;
	        }
	        catch (InvalidKeyException invalidkeyexception)
	        {
	            Log.e(getClass().getName(), "Invalid key specification");
	            return flag1;
	        }
	        catch (SignatureException signatureexception)
	        {
	            Log.e(getClass().getName(), "Signature exception");
	            return flag1;
	        }
	        catch (com.android.vending.licensing.a.b base64exception)
	        {
	            Log.e(getClass().getName(), "Base64 decoding failed");
	            return flag1;
	        }
	        if(!flag){
	        Log.e(getClass().getName(), "Signature verification failed.");
	        return flag1;
	        }else{
	        return true;
	        }
	    }
	 
	 /**
	  * Parses an X.509 SubjectPublicKeyInfo encoding into an RSA key. Failures are rethrown
	  * unchecked: a missing algorithm as RuntimeException, and a bad key spec or decode failure as
	  * IllegalArgumentException.
	  */
	 private PublicKey generatePublicKey(String s)
	    {
	        try
	        {
	            byte abyte0[] = com.android.vending.licensing.a.a.a(s);
	            java.security.KeyFactory keyfactory = java.security.KeyFactory.getInstance("RSA");
	            X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(abyte0);
	            PublicKey publickey1 = keyfactory.generatePublic(x509encodedkeyspec);
						return publickey1;
	        }
	        catch (NoSuchAlgorithmException nosuchalgorithmexception)
	        {
	            throw new RuntimeException(nosuchalgorithmexception);
	        }
	        catch (InvalidKeySpecException invalidkeyspecexception)
	        {
	            Log.e(getClass().getName(), "Invalid key specification.");
	            throw new IllegalArgumentException(invalidkeyspecexception);
	        }
	        catch (com.android.vending.licensing.a.b base64exception)
	        {
	            Log.e(getClass().getName(), "Base64 decoding failed.");
	            throw new IllegalArgumentException(base64exception);
	        }
	    }
	 
	 final boolean bindToMarketService()
	    {
	    		    boolean flag;
					try{
						Log.i(getClass().getName(), "Binding to market service.");
						// Setting the package limits the bind to services in com.android.vending.
						Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
						intent.setPackage("com.android.vending");
						
						// The method returns false when the bind is refused or a SecurityException
						// is raised.
						flag = bindService(intent, this, Context.BIND_AUTO_CREATE);
			
					}
					
					catch (SecurityException securityexception){
						
						 Log.w(getClass().getName(), (new StringBuilder("SecurityException ")).append(securityexception).toString());
						 flag = false;
					}
					 return flag;
				 
	    }

	/**
	 * Attaches ctx as the base context, so an instance created directly can call bindService and
	 * the other Context methods. ContextWrapper allows only one such attach per instance.
	 */
	public final void initContext(Context ctx)
	{
		super.attachBaseContext(ctx);
	}
	
	/**
	 * Runs a CheckSupportRequest and returns its run result.
	 */
	public final boolean restorePurchases() {
        return (new CheckSupportRequest(this)).run();
    }
    
    public final boolean requestPurchase(String s) {
        return (new PurchaseRequest(this, s)).run();
    }
    
	/**
	 * unbindService throws IllegalArgumentException when this connection is not bound. The catch
	 * makes a second call, or a call before binding, only log a warning.
	 */
	public final void unbindMarketService()
	{
		 try
	        {
	            unbindService(this);
	        }
	        catch (IllegalArgumentException illegalargumentexception)
	        {
	            Log.w(getClass().getName(), "IllegalArgumentException " + illegalargumentexception);
	        }
	}
	
	/**
	 * Returns null, so clients cannot bind; the service works only through start intents.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	/**
	 * Drains pendingRequests from the head. If a request cannot run, the service binds again and
	 * returns, leaving that request first in the queue. i starts at -1, so stopSelf is called only
	 * if at least one request ran. For example, if requests with start ids 3 and 5 run,
	 * stopSelf(5) stops the service only when 5 is the latest start id.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		marketService = com.android.vending.a.b.a(service);
		 int i = -1;
		 do
	        {
	            if (pendingRequests.isEmpty())
	                break;
	            BillingRequest billingrequest = (BillingRequest)pendingRequests.get(0);
	            if (!billingrequest.runIfConnected())
	            {
	                bindToMarketService();
	                return;
	            }
	            pendingRequests.remove(0);
	            i = Math.max(i, billingrequest.startId);
	        } while (true);
	        if (i >= 0)
	            stopSelf(i);
	}

	/**
	 * marketService stays null until the next onServiceConnected sets it again.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		marketService=null;
	}

	/**
	 * Entry point on platforms that call onStart directly. onStartCommand is overridden without
	 * calling super, so it does not route through here.
	 */
	@Override
	public void onStart (Intent intent, int startId) {
		handleCommand(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent occurs on a system restart; there is nothing to handle, so this start is
		// just released.
		if (intent == null) {
            stopSelf(startId);
			
		} else {
			handleCommand(intent, startId);
		}
		// The system may restart the service after killing it, without promising to redeliver a
		// start.
		return START_STICKY_COMPATIBILITY;
	}

}
