/*
 * Bridges a JavaScript game layer to the Facebook Android SDK, covering login, profile fetch,
 * friend queries, link and photo sharing, game requests and app-event logging. The constructor
 * stores the host Activity and itself in static fields, so the static entry points work only after
 * one instance exists. Login, share and game-request results all arrive through one
 * CallbackManager, which gets them only when the host forwards onActivityResult. Login and
 * game-request outcomes go back to JS as JSON strings through ExportJavaFunction.CallBackToJS,
 * tagged with this class name and "loginFacebook" or "invateFriend".
 */
package org.norbeto.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.example.libFaceBookHelper.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Map;

import eldetia.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pluginFaceBook implements PluginInterface
{
	private static String TAG = "pluginFaceBookHelper" ;
	/**
	 * Static so the static methods can reach the Activity; each new instance overwrites it, so the
	 * last constructed instance's Activity is used.
	 */
	private static Activity mContext;
	CallbackManager callbackManager = null;
	/**
	 * Set on login success and cleared on login error or logout; getUserData and share use null
	 * here to decide whether to start a login first.
	 */
	AccessToken mToken = null;
	/**
	 * Static methods read their dialogs, logger and token through this reference, so calling them
	 * before construction fails.
	 */
	private static pluginFaceBook sInstance;
	ShareDialog shareDialog = null;
	AppEventsLogger logger = null;
	GameRequestDialog requestDialog;
	
	public pluginFaceBook(Context context, Bundle metaData) {
		mContext = (Activity)context;
		sInstance=this;
		// Does all SDK setup at once; the SDK must already be initialised by the host for the
		// dialogs and logger to work.
		initFacebook();
	}
	
	public void initFacebook() {
		printHashKey();
		
		
		// Created before the registerCallback calls below, because every one of them attaches to
		// this same manager.
		callbackManager = CallbackManager.Factory.create();
	    LoginManager.getInstance().registerCallback(callbackManager,
	            new FacebookCallback<LoginResult>() {
	                @Override
	                public void onSuccess(LoginResult loginResult) {
	                	loginResult.getRecentlyGrantedPermissions();
	                	loginResult.getRecentlyDeniedPermissions();
	                	// Keeping the token here lets getUserData, called next, run the profile
	                	// request instead of starting another login.
	                	mToken = loginResult.getAccessToken();
	                	mToken.getUserId();
	                	System.out.println(TAG + mToken.toString());
	                	getUserData();
	                }

	                @Override
	                public void onCancel() {
	                	System.out.println(TAG + "onCancel");
	                	JSONObject facebookLoginData = null;
	                	try {
	                		facebookLoginData = new JSONObject();
	                        facebookLoginData.put("result","failue");
	                        // A cancelled login reaches JS as {"result":"failue","info":"cancle"};
	                        // the JS side matches these exact strings.
	                        facebookLoginData.put("info", "cancle");
	                    
	                		ExportJavaFunction.CallBackToJS("org.norbeto.plugin.pluginFaceBook","loginFacebook",facebookLoginData.toString());
	                	}catch(JSONException e){
	                		e.printStackTrace();
	                	}
	                }

	                @Override
	                public void onError(FacebookException exception) {
	                	System.out.println(TAG + exception);
	                	// Drops any partial SDK session so the next loginFacebook starts from a
	                	// clean state.
	                	if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut();
	                	}
	                	mToken = null;
	                	JSONObject facebookLoginData = null;
	                	try {
	                		facebookLoginData = new JSONObject();
	                        facebookLoginData.put("result","failue");
	                        facebookLoginData.put("info", "error");
	                    
	                		ExportJavaFunction.CallBackToJS("org.norbeto.plugin.pluginFaceBook","loginFacebook",facebookLoginData.toString());
	                	}catch(JSONException e){
	                		e.printStackTrace();
	                	}
	                }
	            });
	    
	    // Bound to the Activity given to the constructor; share() reuses this one dialog for every
	    // post.
	    shareDialog = new ShareDialog(mContext);
	    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
	        @Override
	        public void onSuccess(Sharer.Result result) {
	        	System.out.println(TAG + "share success");
	        }

	        @Override
	        public void onCancel() {
	        	System.out.println(TAG + "share onCancel");
	        }

	        @Override
	        public void onError(FacebookException error) {
	        	System.out.println(TAG + "share onError");
	        }
	    });
	    
	    logger = AppEventsLogger.newLogger(mContext);
	    // A "StartEngine" event is logged each time an instance is set up.
	    logger.logEvent("StartEngine");
	    
	    
	    requestDialog = new GameRequestDialog(mContext);
	    
	 
	    requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
		    
		    @Override
		    public void onSuccess(GameRequestDialog.Result result) {
		        result.getRequestId();
		        List<String> ids = result.getRequestRecipients();
		        String list = "";
		        // Recipient ids become a List.toString() string, so ids "12" and "34" are sent as
		        // "[12, 34]"; with no recipients the field is "".
		        if(ids != null)
		        	list = ids.toString();
		        Log.d(TAG, "sss1 "+list);
		        
		        JSONObject facebookFriendData = null;
            	try {
            		facebookFriendData = new JSONObject();
                    facebookFriendData.put("result","success");
                    facebookFriendData.put("list", list);
                    ExportJavaFunction.CallBackToJS("org.norbeto.plugin.pluginFaceBook","invateFriend",facebookFriendData.toString());
            	}catch(JSONException e){
            		e.printStackTrace();
            	}
		        
		    }

		    @Override
		    public void onCancel() {
		    	Log.d(TAG, "sss2");
		    	JSONObject facebookFriendData = null;
            	try {
            		facebookFriendData = new JSONObject();
                    facebookFriendData.put("result","cancle");
                    facebookFriendData.put("list", "");
                    ExportJavaFunction.CallBackToJS("org.norbeto.plugin.pluginFaceBook","invateFriend",facebookFriendData.toString());
            	}catch(JSONException e){
            		e.printStackTrace();
            	}
		        
		    }

		    @Override
		    public void onError(FacebookException error) {
		    	Log.d(TAG, "sss3");
		    	JSONObject facebookFriendData = null;
            	try {
            		facebookFriendData = new JSONObject();
                    facebookFriendData.put("result","error");
                    facebookFriendData.put("list", "");
                    ExportJavaFunction.CallBackToJS("org.norbeto.plugin.pluginFaceBook","invateFriend",facebookFriendData.toString());
            	}catch(JSONException e){
            		e.printStackTrace();
            	}
        	
		    }
		});
	}
	
	/**
	 * Logs the Base64 SHA-1 hash of each signing certificate under the "KeyHash:" tag;
	 * Base64.DEFAULT appends a newline to each line.
	 */
	public static void printHashKey(){
		try {
		String packageName = mContext.getPackageName();
		// GET_SIGNATURES fills info.signatures; an app signed with several certificates logs one
		// hash per certificate.
		PackageInfo info = mContext.getPackageManager().getPackageInfo(
		packageName,PackageManager.GET_SIGNATURES);	
		for (Signature signature : info.signatures) {
		MessageDigest md = MessageDigest.getInstance("SHA");
		md.update(signature.toByteArray()); 
		Log.d("KeyHash:",Base64.encodeToString(md.digest(), Base64.DEFAULT));
		}
		}
		catch (Exception e){
		
		}
	}
	
	/**
	 * Starts the SDK login for the "public_profile" read permission; the outcome comes back
	 * through the LoginManager callback registered in initFacebook.
	 */
	public static void loginFacebook() {
		printHashKey();
		// The login UI must be launched from the main thread, so the call is posted there
		// regardless of the caller's thread.
		mContext.runOnUiThread(new Runnable() { 
			@Override 
			public void run() { 
				LoginManager.getInstance().logInWithReadPermissions(mContext, Arrays.asList("public_profile"));
			}
		});
	}
	
	public static void loginFBOut() {
		mContext.runOnUiThread(new Runnable() { 
			@Override 
			public void run() {
				if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
				}
				// Cleared on the UI thread after logout, so a getUserData or share call made right
				// after loginFBOut may still see the old token.
				sInstance.mToken = null;
			}
		});
	}
	
	/**
	 * With no token it triggers login, and login success calls back here; with a token it fetches
	 * the profile and reports it to JS under "loginFacebook".
	 */
	public static void getUserData()
	{
		// Captured once so the null check and newMeRequest use the same token.
		final AccessToken mToken = sInstance.mToken;
		if (mToken == null) {
			loginFacebook();
		} else {
			 GraphRequest request = GraphRequest.newMeRequest(mToken,
		             new GraphRequest.GraphJSONObjectCallback()
		             {
		                 @Override
		                 public void onCompleted(JSONObject me, GraphResponse response)
		                 {
		                     FacebookRequestError error = response.getError();
		                     // A Graph error or an empty body reports
		                     // {"result":"Facebook","info":"error"} and returns without reading
		                     // fields.
		                     if(error != null || me == null)
		                     {
		                  	   if(error != null)
		                  		   System.out.println(TAG + "Error in getUserData : errorcode:"+error.getErrorCode()+" errormsg =  "+error.getErrorMessage());
		                  	   JSONObject facebookLoginData = null;
	                       	   try {
	                       		facebookLoginData = new JSONObject();
	                               facebookLoginData.put("result","Facebook");
	                               facebookLoginData.put("info", "error");
	                           
	                       		ExportJavaFunction.CallBackToJS("org.norbeto.plugin.pluginFaceBook","loginFacebook",facebookLoginData.toString());
	                       		return;
	                       	   }catch(JSONException e){
	                       		e.printStackTrace();
	                       	   }
		                     }
		                     try{
		                           // Missing "id" or "name" throws and lands in the outer catch,
		                           // which reports a "failue"/"error" result to JS.
		                           String id = me.getString("id");
		                           String name = me.getString("name");
		                           System.out.println(TAG + "my data " + me.toString());
		                           // Reads the token again from the shared instance at completion
		                           // time, not the one captured when the request was made.
		                           String accessToken = sInstance.mToken.getToken();
		                           JSONObject info = null;
		                           try {
		                               info = new JSONObject();
			                           info.put("id", id);
		                               info.put("displayName", name);
		                               info.put("userToken", accessToken);
			                           
			                           JSONObject loginInfo = null;
			                       	   try {
			                       		   loginInfo = new JSONObject();
			                               loginInfo.put("result","success");
			                               loginInfo.put("info", info);
			                           
			                       		// On success JS gets
			                       		// {"result":"success","info":{"id":...,"displayName":...,"userToken":...}},
			                       		// with the token string included.
			                       		ExportJavaFunction.CallBackToJS("org.norbeto.plugin.pluginFaceBook","loginFacebook",loginInfo.toString());
			                       	   }catch(JSONException e){
			                       		e.printStackTrace();
			                       	   }
		                           }catch(JSONException e){
		                               	e.printStackTrace();
		                           }
		                               
		                         }catch(JSONException e){
		                             	e.printStackTrace();
		                             	JSONObject facebookLoginData = null;
		                         		try {
		                         			facebookLoginData = new JSONObject();
		                                    facebookLoginData.put("result","failue");
		                                    facebookLoginData.put("info", "error");
		                                    ExportJavaFunction.CallBackToJS("org.norbeto.plugin.pluginFaceBook","loginFacebook",facebookLoginData.toString());
		                         		}catch(JSONException e2){
		                             		e2.printStackTrace();
		                         		}
		                               }
		                       }
		             }
		     );
		
		 // Fields requested for the current user
		 Bundle parameters = new Bundle();
		 // Asks for id, name and link; only id and name are forwarded to JS.
		 parameters.putString("fields", "id,name,link");
		         request.setParameters(parameters);
		         request.executeAsync();
		}
	}
	
	/**
	 * Friend entries are only logged; nothing is sent to JS. A failed request logs its error only.
	 * A missing id, name or link skips logging for that entry only.
	 */
	public static void getFriendData()
	{
		// Uses the stored token as is; no login is started when it is null.
		GraphRequest request = GraphRequest.newMyFriendsRequest(
				   sInstance.mToken,
				   new GraphRequest.GraphJSONArrayCallback() {
				     @Override
				     public void onCompleted(JSONArray jsonArray, GraphResponse response) {
				                               FacebookRequestError error = response.getError();
				       if(error != null){
				     	   System.out.println(TAG + "Error in getFriendData : errorcode:"+error.getErrorCode()+" errormsg =  "+error.getErrorMessage());
				     	   return;
				       }
				       // Log each friend's data
				       for(int i = 0;i<jsonArray.length();i++){
				           try {
				               JSONObject friend = (JSONObject)jsonArray.get(i);
				               friend.getString("id");
				               friend.getString("name");
				               friend.getString("link");

				              System.out.println(TAG + "my data " + friend.toString());
				           } catch (JSONException e) {
				               e.printStackTrace();
				           }  
				       }
				     }
		     }
		);
		request.executeAsync();
    }
	
	/**
	 * Sends the profile request and the friends request together in one network batch; results are
	 * only logged, nothing goes to JS.
	 */
	public static void batchGetUserData()
	{
		GraphRequest meRequest = GraphRequest.newMeRequest(sInstance.mToken, 
			    new GraphRequest.GraphJSONObjectCallback() {
			      @Override
			      public void onCompleted(JSONObject jsonObject, GraphResponse response) {
			    	  System.out.println(TAG + "my data " + jsonObject);
			      }
			    });
		
		GraphRequest myFriendsRequest = GraphRequest.newMyFriendsRequest(
			    sInstance.mToken, 
			    new GraphRequest.GraphJSONArrayCallback() {
			      @Override
			      public void onCompleted(JSONArray jsonArray, GraphResponse response) {
			        // Friends result is not used
			      }
			    });
	
		// The batch callback runs after both requests finish, whatever their individual outcome.
		GraphRequestBatch batch = new GraphRequestBatch(meRequest, myFriendsRequest);
		batch.addCallback(new GraphRequestBatch.Callback() {
		  @Override
		  public void onBatchCompleted(GraphRequestBatch graphRequests) {
			  System.out.println(TAG + "onBatchCompleted");
		  }
		});
		batch.executeAsync();
	}
	
	 /**
	  * Takes a JSON string with shareType, word and optional url, filePath and quote; a missing
	  * token starts a login instead of sharing, and the share is not retried afterwards.
	  */
	 public static void share(final String name)
	 {
		Log.d(TAG,name);
    	if(sInstance.mToken == null)
    	{
    		loginFacebook();
    	}
    	else
    	{
    		if (null != sInstance.shareDialog)
    		{
    				String word = "";
    				// These values are the defaults if parsing fails part way: a link share of the
    				// resource download URL with hashtag "#" and an empty quote.
    				String urlStr = mContext.getString(R.string.apkDownloadUrl);
    				int shareType = 2;
    				String filePath = "";
    				String quote = "";
    				
    				JSONObject jsonobj;
    				
    				try {
    					// Fields are read in order, so a bad "word" after a valid "shareType"
    					// keeps the parsed type but an empty word.
    					jsonobj = new JSONObject(name);
    					shareType = jsonobj.getInt("shareType");
    					word = jsonobj.getString("word");
    					// Optional; replaces the resource URL for link shares only.
    					if (jsonobj.has("url")) {
    						urlStr = jsonobj.getString("url");
    					}
    					if(1 == shareType)
    					{
    						filePath = jsonobj.getString("filePath");
    					}
    					else if (2 == shareType)
    					{
    						if (jsonobj.has("quote")) {
    							quote = jsonobj.getString("quote");
        					}
    					}
    				} 
    				catch (JSONException e) 
    				{
    					e.printStackTrace();
    				}
    					    				 
    				// The check is made for link content even when a photo will be shown.
    				if (ShareDialog.canShow(ShareLinkContent.class)) {
	
	    				// Example: {"shareType":1,"word":"win","filePath":"/sdcard/a.png"} posts
	    				// that image if it decodes; if decodeFile returns null, the type switches
	    				// to 2 and a link with "#win" is shared instead.
	    				if(1 ==shareType && !filePath.equals(""))
	    				{
	    					Bitmap img = BitmapFactory.decodeFile(filePath);
	    					if(null != img)
	    					{
		    					SharePhoto photo = new SharePhoto.Builder()
		    				    .setBitmap(img)
		    				    .build();
		    					SharePhotoContent.Builder shareContent = new SharePhotoContent.Builder();
		    					shareContent.addPhoto(photo);
		    					SharePhotoContent contents = shareContent.build();
		    					
		    					sInstance.shareDialog.show(contents);
		    					
	    					}
	    					else
	    					{
	    						// Image could not be loaded, fall back to a link share
	    						shareType = 2;
	    					}
	    					
	    				}
	    				// Also reached from the photo branch when the image could not be loaded,
	    				// so one call shows at most one dialog.
	    				if (2 == shareType)
	    				{
	    					// The word is prefixed with "#"; an empty word gives the hashtag "#".
	    					ShareHashtag hashTag = new ShareHashtag.Builder()
	    				    .setHashtag("#"+word)
	    				    .build();
	    					ShareLinkContent contents = new ShareLinkContent.Builder()
	    				    .setShareHashtag(hashTag)
	    				    .setContentUrl(Uri.parse(urlStr))
	    				    .setQuote(quote)
	    				    .build();
	    					
	    					sInstance.shareDialog.show(contents);
	    					
	    				}
	    				
    				}
    		}
    	}
    }

	public static void facebookEvent(String table, String cid, String state)
	{
	}
	
	public static void invateFriend(String name)
	{
		// The same text is used as both title and message; the result is reported to JS through
		// the requestDialog callback as "invateFriend".
		GameRequestContent createText = new GameRequestContent.Builder()
	    .setTitle(name)
	    .setMessage(name)
	    .build();
	     
	    sInstance.requestDialog.show(createText);
	}
	
	public static void onEvent(String eventName)
	{
		// The logger is created in initFacebook, so this guard only skips logging when setup did
		// not get that far.
		if(sInstance.logger != null)
		{
			sInstance.logger.logEvent(eventName);
		}
	}
	
	public static void onEventFinshGuide()
	{
		if(sInstance.logger != null)
		{
			Bundle params = new Bundle();
			params.putString("GuideFinsh", "SUCCESS");
			// Logged under the SDK's standard tutorial-completion event name, with one extra
			// parameter.
			sInstance.logger.logEvent("fb_mobile_tutorial_completion", params);
		}
	}
	
	public static void logPurchase(String price, String currency)
	{
		if(sInstance.logger != null)
		{
			// The price string is parsed as a double, so "4.99" becomes 4.99; a non-numeric price
			// throws NumberFormatException and an unknown ISO 4217 code such as "XYZ" throws
			// IllegalArgumentException.
			sInstance.logger.logPurchase(BigDecimal.valueOf(Double.valueOf(price)), Currency.getInstance(currency));
		}
	}
	
	/**
	 * Hands activity results to the shared CallbackManager, which routes them to the login, share
	 * or game-request callback that started the dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if(callbackManager != null)
		{
			callbackManager.onActivityResult(requestCode, responseCode, intent);
		}
	}

	@Override
	public void onAppForeground() {
		
	}

	@Override
	public void onAppBackground() {
		
	}

	@Override
	public void setDebugMode(boolean debug) {
		
	}

	@Override
	public boolean onInit(Map<String,String>params, PluginWrapper.PluginWrapperListener wpListener, boolean debug) {
		// Returns false; all setup happens in the constructor, not here.
		return false;
	}

	static class ChargeDetails {
		String way;		// 支付途径 (渠道号)
		double price;	// 价格
		String currency;// 人民币:CNY, 台币:TWD, 美元:USD
		double virtualCoin; // 获得钻石数量
		String sku;		// 商品ID
		String title;	// 商品标题
	}
	
	static ChargeDetails mCurDetails = new ChargeDetails();

	@Override
	public void onStart()
	{
	}
	
	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}
	
	@Override
	public void onSaveInstanceState(Bundle outStateBundle) {
		
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onNewIntent(Intent intent) {
		
	}

	@Override
	public void onBackPressed() {
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}
}
