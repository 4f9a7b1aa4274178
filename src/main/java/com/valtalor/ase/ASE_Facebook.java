/*
 * Wraps the Facebook Android SDK for a native host app through one lazily created shared instance,
 * reporting outcomes to the host with SendMessage and the FacebookEvent codes. init opens any
 * cached session. The login and reauthorize methods log out first where they force a fresh login,
 * then start ASE_FacebookProxyActivity with permission extras. Each session state change reaches
 * call(), which fetches /me to fill the user name and id and replays a feed or request dialog that
 * was queued in pParams and sDialogType while logged out. Graph requests, web dialogs and the
 * like-button views are mostly posted to the UI thread with runOnUiThread. Profile pictures load
 * on an AsyncTask.
 */
package com.valtalor.ase;

import android.annotation.SuppressLint;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.Util;
import com.facebook.internal.Utility;
import com.facebook.widget.WebDialog;

import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DefaultLocale is suppressed because graphRequest and restRequest call toUpperCase() without a
 * Locale to turn the method name into an HttpMethod constant.
 */
@SuppressLint("DefaultLocale")
public class ASE_Facebook extends ASE_PluginBase implements Session.StatusCallback, WebDialog.OnCompleteListener {
	
	
	// **********************************************************************************************
	// PUBLIC INTERFACES
    public enum FacebookEvent 
    {
    	/**
    	 * Each code is the first argument of SendMessage; the explicit indices 0 to 7 follow
    	 * declaration order and come in success/failure pairs.
    	 */
    	FBEVENT_PUBLICATION_DID_SHARED(0),
    	FBEVENT_PUBLICATION_DID_CANCELED(1),
    	
    	FBEVENT_REQUEST_DID_SENT(2),
    	FBEVENT_REQUEST_DID_CANCELED(3),
    	
    	/**
    	 * For deletion, the success message carries the deleted request id and the failure message
    	 * carries the Graph error text.
    	 */
    	FBEVENT_REQUEST_DID_DELETED(4),
    	FBEVENT_REQUEST_DID_FAILED_DELETED(5),
    	
    	FBEVENT_DID_POST_ACTION(6),
    	FBEVENT_DID_FAILED_POST_ACTION(7);
        
         private final int index;

         FacebookEvent(int index) 
         {
             this.index = index;
         }

         /**
          * Returns the numeric event code that the host receives, not the ordinal, though the two
          * are equal here.
          */
         public int index() 
         {
        	 return index; 
         }
    }

	
    /**
     * The value string is appended as the type query parameter by the three-argument
     * LoadProfilePicture.
     */
    public enum FacebookTypePicture 
    {
    	SQUARE("square"),
    	SMALL("small"),
    	NORMAL("normal"),
    	LARGE("large");

         private final String value;

         FacebookTypePicture(String value) 
         {
             this.value = value;
         }

         public String value() 
         {
             return this.value; 
         }
    }
    
    
	
	// **********************************************************************************************
	// OBJECTS INTERFACE
	public static final boolean DEBUG = false;
	static final String TAG = "_Facebook";
	
	// **********************************************************************************************
	// INTERNAL OBJECTS
	private static ASE_Facebook pInstance;
	
	/**
	 * Dialog parameters held while the user is not logged in; a non-empty bundle means a dialog is
	 * pending, and call() replays it once the session opens and then clears it.
	 */
	private Bundle pParams = null;
	
	/**
	 * Rebuilt by createUiHelper in init and in both login methods, so each login replaces the
	 * helper created before it.
	 */
	private UiLifecycleHelper pUiHelper;

    /**
     * Filled only by the /me callback in call() and reset to "" by logout; an empty sUserId makes
     * showDialog and inviteFriends take the queue-and-login path.
     */
    private String  sUserId      = "";
    private String  sUserName    = "";
    /**
     * Stays "" unless init(true) ran and hashing succeeded.
     */
    private String  sKeyHash     = "";
    /**
     * Set only when init's UI-thread block finishes without an exception, whether or not a session
     * actually opened.
     */
    private boolean bIsInit      = false;
    /**
     * Type of the pending dialog, "feeds" or "apprequests"; it is only meaningful while pParams is
     * non-empty.
     */
    private String  sDialogType;
    
    /**
     * Used only on the NativeActivity branch of showLikeButton, where the like button lives in a
     * popup anchored to this layout.
     */
    private LinearLayout          pMainLayout = null;
    private PopupWindow           pPopupWindow;		
    
    
    /**
     * Null means the like button has not been built yet; once built, later showLikeButton calls
     * reuse it and neither reload a new URL nor move it.
     */
    private RelativeLayout likeRelativeLayout = null;			// The like button
    private WebView		   likeButton		  = null;		// The like button
	RelativeLayout.LayoutParams layoutLike;						// The position and size of the like button
	
	
    // **********************************************************************************************
	// CONSTRUCTOR
	public ASE_Facebook()
	{
		//
		pParams     = new Bundle();
		// An empty type with an empty pParams means no dialog is waiting for login.
		sDialogType = "";
		
		//
		SetMethodName("FacebookEvent");
	}
	
	//
	public static ASE_Facebook Instance() 
	{
		// Created on first use; idForResource also relies on this to reach the activity.
		if (pInstance == null)
		{
			pInstance = new ASE_Facebook();
		}
		return pInstance;
	}
	
	
	// **********************************************************************************************
	// FACEBOOK INIT
	private void createUiHelper() 
	{
	    // Passing this as the status callback routes session state changes into call().
	    pUiHelper = new UiLifecycleHelper(GetActivity(), this);
	}
	
	/**
	 * Computes, stores and logs the hash of the application's signing key.
	 */
    private void printKeyHash() 
    {
    	// Any failure while reading signatures or hashing is swallowed, leaving sKeyHash
    	// unchanged.
    	try 
        {
            String packageName = GetActivity().getApplicationContext().getPackageName();
            PackageInfo info = GetActivity().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Each signature overwrites sKeyHash, so with several signing certificates every hash
            // is logged but only the last one is kept.
            for (Signature signature : info.signatures) 
            {
                // "SHA" names SHA-1 in standard Java providers; the 20-byte digest is
                // Base64-encoded for display and for getKeyHash.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                sKeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                
                Log.d("ASE_Facebook", "your keyhash for this specific apk is: " + sKeyHash);
            }
            
        } catch (PackageManager.NameNotFoundException e) 
        {
        	
        } catch (NoSuchAlgorithmException e) 
        {
        	
        } catch (Exception e)
        {
        	
        }
    }
    
    //
    public String getKeyHash()
    {
    	return sKeyHash;
    }
     
    //
	public void init(boolean bPrintKeyHash) 
	{
		// The hash is computed synchronously on the caller's thread, before the UI-thread work is
		// queued.
		if (bPrintKeyHash)
			printKeyHash();
			
		// init returns before this block runs, so isConnected can still be false right after init
		// returns.
		GetActivity().runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                try 
                {
					createUiHelper();
					// The activity's launch intent extras are handed to the helper as its saved
					// state.
					pUiHelper.onCreate(GetActivity().getIntent().getExtras());
						
					AppEventsLogger.activateApp(GetActivity(), Utility.getMetadataApplicationId(GetActivity()));
					// allowLoginUI is false, so this only reopens a session from a cached token
					// without showing login UI; any resulting state is delivered to call().
					Session.openActiveSession(GetActivity(), false, ASE_Facebook.this);
					bIsInit = true;
						
				} catch (Exception e) 
                {
					// On failure bIsInit stays false, so isConnected keeps reporting false.
					Log.i("ASE_Facebook", "failed to open session with error: " + e.getMessage());
				}
            }
		});
	}
		
	public boolean isConnected()
	{
		return bIsInit;
	}
	
	public void login()
	{
        // Logs in with an empty permission list.
        loginWithReadPermissions(new String[0]);
	}
	public void loginWithReadPermissions(String[] permissions) 
	{
        // Logging out first closes and clears any active session and the stored user fields, so
        // the proxy always starts a new login.
        logout();
        createUiHelper();
        
        // Copied into a final local so the posted Runnable can read it.
        final String[] params = permissions;
        
        GetActivity().runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
                // Copies the permissions into a fresh array for the intent extra.
                String[] permissionsStringArray = new String[params.length];
                for (int i = 0; i < params.length; i++) 
                {
                	permissionsStringArray[i] = params[i].toString();
                }

                // Read login differs from publish login only by omitting the
                // isRequestingPublishPermissions extra.
                Intent proxyStarter = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
                proxyStarter.putExtra("permissions", permissionsStringArray);
                proxyStarter.putExtra("isReauthorization", false);
                GetActivity().startActivity(proxyStarter);
            }
        });
    }
	
	public void loginWithPublishPermissions(String[] permissions) 
	{
		// We want to force the log in process so if another active session exists we end it to begin a new one.
	    logout();
	    createUiHelper();

		final String[] params = permissions;
		GetActivity().runOnUiThread(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		        String[] permissionsStringArray = new String[params.length];
		        for (int i = 0; i < params.length; i++) 
		        {
		            permissionsStringArray[i] = params[i].toString();
		        }
		        	
		        Intent proxyStarter = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
		        proxyStarter.putExtra("permissions", permissionsStringArray);
		        proxyStarter.putExtra("isReauthorization", false);
		        // This extra marks the login as a request for publish permissions.
		        proxyStarter.putExtra("isRequestingPublishPermissions", true);
		        GetActivity().startActivity(proxyStarter);
		    }
		});
    }

	public void logout()
	{
		// closeAndClearTokenInformation also drops the cached token, so a later init cannot
		// silently reopen it; clearing the active session makes every getActiveSession() null
		// check elsewhere take its logged-out branch.
		if (Session.getActiveSession() != null)
		{
			Session.getActiveSession().closeAndClearTokenInformation();
			Session.setActiveSession(null);
		}
		
		// Clearing the id makes showDialog and inviteFriends treat the user as logged out even if
		// a session is later reopened, until /me returns again.
		sUserName = "";
		sUserId   = "";
	}
	
	/**
	 * Logs the current state as a side effect.
	 */
	public boolean isSessionValid() 
	{
        if (Session.getActiveSession() != null)
		{
			Log.i("ASE_Facebook", "session state: " + Session.getActiveSession().getState());
		} else
		{
			Log.i("ASE_Facebook", "session is null so it has not yet been started");
		}
        
        // Only OPENED and OPENED_TOKEN_UPDATED count as valid; for example CREATED_TOKEN_LOADED or
        // CLOSED returns false.
        return Session.getActiveSession() != null && (Session.getActiveSession().getState() == SessionState.OPENED || Session.getActiveSession().getState() == SessionState.OPENED_TOKEN_UPDATED);
    }
	
	public String getAccessToken()
	{
		if (Session.getActiveSession() != null)
		{
			return Session.getActiveSession().getAccessToken();
		} else
		{
			// Returns "" rather than null when no session exists.
			return "";
		}
	}
	
	/**
	 * Returns the granted permissions as a JSON array string, for example ["a","b"], or "[]" when
	 * there is no session or building the array fails.
	 */
	public String getSessionPermissions() 
	{
        if (Session.getActiveSession() == null) 
        {
            return "[]";
        } else 
        {
            Session session = Session.getActiveSession();
            String s = "[]";
            try 
            {
                JSONArray json = new JSONArray();
                // A throw from getPermissions or from iterating its result lands in the catch
                // below, which yields "[]".
                List<String> permissions = session.getPermissions();
                for (String p : permissions) 
                {
                    json.put(p);
                }
                s = json.toString();
            } catch (Exception e) 
            {
                Log.i("ASE_Facebook", "error creating JSON from permissions: " + e.getMessage());
                s = "[]";
            }
            return s;
        }
    }
	
	/**
	 * Expects a JSON array of strings; for example "[\"a\",\"b\"]" becomes the list [a, b].
	 * Malformed JSON is logged and the method returns without starting the proxy.
	 */
	public void reauthorizeWithReadPermissions(String permissionsJson) 
	{
        final List<String> permissions = new ArrayList<String>();
        try 
        {
            JSONArray json = new JSONArray(permissionsJson);
            for (int i = 0; i < json.length(); i++) 
            {
                permissions.add(json.getString(i));
            }
        } catch (Exception e) 
        {
            Log.i("ASE_Facebook", "Bailing due to error sending permissions: " + e.getMessage());
            return;
        }
		GetActivity().runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	Intent proxyStarter = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
            	proxyStarter.putExtra("permissions", permissions.toArray(new String[0]));
               	// Reauthorization keeps the current session, so unlike the login methods it does
               	// not log out first.
               	proxyStarter.putExtra("isReauthorization", true);
               	proxyStarter.putExtra("isRequestingPublishPermissions", false);
            	GetActivity().startActivity(proxyStarter);
            }
        });
	}
	
	/**
	 * Same as the read variant, plus the default audience string, which is passed through to the
	 * proxy unchanged.
	 */
	public void reauthorizeWithPublishPermissions(String permissionsJson, final String defaultAudience) 
	{
        final List<String> permissions = new ArrayList<String>();
        try 
        {
            JSONArray json = new JSONArray(permissionsJson);
            for (int i = 0; i < json.length(); i++) 
            {
                permissions.add(json.getString(i));
            }
        } catch (Exception e) 
        {
            Log.i("ASE_Facebook", "Bailing due to error sending permissions: " + e.getMessage());
            return;
        }
		GetActivity().runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	Intent proxyStarter = new Intent(GetActivity(), ASE_FacebookProxyActivity.class);
            	proxyStarter.putExtra("permissions", permissions.toArray(new String[0]));
               	proxyStarter.putExtra("isReauthorization", true);
               	proxyStarter.putExtra("audience", defaultAudience);
               	proxyStarter.putExtra("isRequestingPublishPermissions", true);
            	GetActivity().startActivity(proxyStarter);
            }
        });
	}
	
	

	// **********************************************************************************************
	// FACEBOOK DIALOG
	//
	public void showDialog(String sName, String sCaption, String sDescription, String sHref, String sImage)
	{
		// Treats the user as logged out when there is no session or when /me has not yet filled
		// sUserId; the dialog data is then queued for call() to replay after login.
		if (Session.getActiveSession() == null || sUserId == "")
		{
			sDialogType = "feeds";
            
			// Store the data so we can use it after login.
    		pParams.clear();
    		// Keys are the feed dialog parameters.
    		pParams.putString("link", sHref);
    		pParams.putString("name", sName);
    		pParams.putString("picture", sImage);
    		pParams.putString("caption", sCaption);
    		pParams.putString("description", sDescription);
    		
    		//
    		login();
    		// login() only posts the proxy launch, so this log runs before any login result.
    		Log.i("ASE_Facebook", "You can't share a status if you're not logged in");
		} else
		{
    		// Clearing any queued dialog stops call() from replaying older data after this dialog
    		// is shown directly.
    		sDialogType = "";
    		pParams.clear();

            Bundle params = new Bundle();
            params.putString("link", sHref);
            params.putString("name", sName);
    		params.putString("picture", sImage);
    		params.putString("caption", sCaption);
    		params.putString("description", sDescription);
    		
    		showDialog("feeds", params);
		}
	}
	
	//
	public void inviteFriends(String sTitle, String sMessage, String sData)
	{
		// Same queue-or-show pattern as the feed dialog, for the "apprequests" dialog.
		if (Session.getActiveSession() == null || sUserId == "")
		{
			sDialogType = "apprequests";
            
			// Store the data so we can use it after login.
    		pParams.clear();
    		pParams.putString("title", sTitle);
    		pParams.putString("message", sMessage);
    		pParams.putString("data", sData);
    		
    		//
    		login();
    		Log.i("ASE_Facebook", "You can't invite friends if you're not logged in");
		} else
		{
			// Drops any queued dialog before showing this one directly.
			sDialogType = "";
    		pParams.clear();

            Bundle params = new Bundle();
            params.putString("title", sTitle);
            params.putString("message", sMessage);
            params.putString("data", sData);
            
            showDialog("apprequests", params);
		}
	}
	
	//
	public void showDialog(final String dialogType, final Bundle params) 
	{
        // Dispatches on the type case-insensitively: "feeds" and "apprequests" use their SDK
        // builders with their own listeners, and any other type opens a generic WebDialog whose
        // result goes to this class's onComplete.
        GetActivity().runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	// A null bundle is replaced with an empty one so the builders and the generic path
            	// always get parameters.
            	Bundle parameters = params;
            	if (parameters == null)
            	{
            		parameters = new Bundle();
            	}
            	
            	if (dialogType.equalsIgnoreCase("feeds"))
            	{
            		WebDialog feedDialog = 
            	        new WebDialog.FeedDialogBuilder(GetActivity(), Session.getActiveSession(), parameters)
            	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

            	            @Override
            	            public void onComplete(Bundle values, FacebookException error) {
            	            	
            	            	// No error and "post_id" in the encoded values reports a share
            	            	// with the encoded string; no error without it reports a cancel
            	            	// with ""; an error reports a cancel with its message.
            	            	if (error == null)
            	            	{
            	            		String sValues = Util.encodeUrl(values);
            	            		
            	            		// A substring test on the whole URL-encoded string, so
            	            		// "post_id=123_456" matches whether the text appears in a key
            	            		// or in a value.
            	            		if (sValues.contains("post_id"))
            	            		{
            	            			SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_SHARED.index(), sValues);
            	            			
            	            		} else
            	            		{
            	            			SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(), "");
            	            		}
            	            	} else
            	            	{
            	            		SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(), error.getMessage());
            	            	}
            	            }

            	        })
            	        .build();
            	    feedDialog.show();
            	    
            	} else if (dialogType.equalsIgnoreCase("apprequests"))
            	{
            		WebDialog requestsDialog = 
                	        new WebDialog.RequestsDialogBuilder(GetActivity(), Session.getActiveSession(), parameters)
                	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                	            @Override
                	            public void onComplete(Bundle values, FacebookException error) {
            	            	
                	            	if (error == null)
                	            	{
                	            		String sValues = Util.encodeUrl(values);
                	            		
                	            		// For example, "request=42&..." counts as sent; a result
                	            		// without "request" anywhere counts as canceled.
                	            		if (sValues.contains("request"))
                	            		{
                	            			SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_SENT.index(), sValues);
                	            			
                	            		} else
                	            		{
                	            			SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_CANCELED.index(), "");
                	            		}
                	            	} else
                	            	{
                	            		SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_CANCELED.index(), error.getMessage());
                	            	}
                	            }

                	        })
                	        .build();
                	    requestsDialog.show();
            		
            	} else
            	{
	            	// The generic path needs an active session, because it reads the app id and
	            	// token from it directly.
	            	parameters.putString("app_id", Session.getActiveSession().getApplicationId());
	                parameters.putString("access_token", Session.getActiveSession().getAccessToken());
	                parameters.putString("redirect_uri", "fbconnect://success");
	            		
	                // The translucent no-title theme is passed to the dialog, and results go to
	                // onComplete below, which reports them as publication events.
	                WebDialog dialog = new WebDialog(GetActivity(), dialogType, parameters, android.R.style.Theme_Translucent_NoTitleBar, ASE_Facebook.this);
	                dialog.show();
            	}
            }
        });
    }
	
	// **********************************************************************************************
	// REQUESTS
	public interface OnRequestEnded {
	    /**
	     * Receives the response JSON, or null when the Graph request failed.
	     */
	    public void onComplete(JSONObject response);
	}
	
	
	//
	public void getAppRequests()
	{
		// Without a callback the result is dropped and only errors are logged.
		getAppRequests(null);
	}
	public void getAppRequests(final OnRequestEnded cbk)
	{
		Request.Callback cbkRequest = new Request.Callback() {

            @Override
            public void onCompleted(Response response) 
            {
            	// Stays null on error and is still passed to the callback, so callbacks must
            	// accept null.
            	JSONObject data = null;
            	
            	if (response.getError() != null)
            	{
            		Log.d("ASE_Facebook", response.getError().getErrorMessage());
            	} else
            	{
            		data = response.getGraphObject().getInnerJSONObject();
            		data.toString();
            	}
            	
        		if (cbk != null)
        		{
        			cbk.onComplete(data);
        		}
            }
		};
		
		//
		graphRequest("/me/apprequests", "GET", null, cbkRequest);
	}
	
	//
	public void deleteRequest(final String requestId)
	{
		// The token is read on the caller's thread, so an active session must exist when this is
		// called.
		Bundle parameters = new Bundle();
		parameters.putString("access_token", Session.getActiveSession().getAccessToken());
		
		//
		Request.Callback cbkRequest = new Request.Callback() {

            @Override
            public void onCompleted(Response response) 
            {
            	if (response.getError() != null)
            	{
            		Log.d("ASE_Facebook", response.getError().getErrorMessage());
            		// The failure event carries the Graph error message rather than the request
            		// id.
            		SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_FAILED_DELETED.index(), response.getError().getErrorMessage());
            	} else
            	{
            		//
            		SendMessage(FacebookEvent.FBEVENT_REQUEST_DID_DELETED.index(), requestId);
            	}
            }
		};
		
		//
		graphRequest(requestId, "DELETE", parameters, cbkRequest);
	}
	
	//
	public void postAction(String sAction, String sObject, String sURL, String sAppNamespace)
	{
		// Posts an action with the object URL keyed by the object type; for example sAppNamespace
		// "game", sAction "complete" and sObject "level" post level=sURL to /me/game:complete.
		Bundle parameters = new Bundle();
		parameters.putString(sObject, sURL);
		
		//
		Request.Callback cbkRequest = new Request.Callback() {

            @Override
            public void onCompleted(Response response) 
            {
            	if (response.getError() != null)
            	{
            		Log.d("ASE_Facebook", response.getError().getErrorMessage());
            		SendMessage(FacebookEvent.FBEVENT_DID_FAILED_POST_ACTION.index(), response.getError().getErrorMessage());
            	} else
            	{
            		//
            		Log.d("ASE_Facebook", response.getGraphObject().getInnerJSONObject().toString());
            		
            		// Success sends an empty payload; the response body is only logged above.
            		SendMessage(FacebookEvent.FBEVENT_DID_POST_ACTION.index(), "");
            	}
            }
		};
		
		//
		graphRequest("/me/"+ sAppNamespace +":"+ sAction, "POST", parameters, cbkRequest);
	}
	
	// **********************************************************************************************
	// FRIENDS
	
	//
	public void getFriends()
	{
		// Without a callback the friend list is fetched and discarded.
		getFriends(null);
	}
	public void getFriends(final OnRequestEnded cbk)
	{
		Request.Callback cbkRequest = new Request.Callback() {

            @Override
            public void onCompleted(Response response) 
            {
            	// Null on error, handed to the callback the same way as in getAppRequests.
            	JSONObject data = null;
            	
            	if (response.getError() != null)
            	{
            		Log.d("ASE_Facebook", response.getError().getErrorMessage());
            	} else
            	{
            		data = response.getGraphObject().getInnerJSONObject();
            		data.toString();
            	}
            	
        		if (cbk != null)
        		{
        			cbk.onComplete(data);
        		}
            }
		};
		
		//
		graphRequest("/me/friends", "GET", null, cbkRequest);
	}
	
	
	// **********************************************************************************************
	// GRAPH
	
	//
	public void graphRequest(final String graphPath, final String httpMethod, final Bundle params, final Request.Callback cbk) 
	{
		// The Request is built on the UI thread from whatever session is active when the Runnable
		// runs, not when graphRequest was called.
		GetActivity().runOnUiThread(new Runnable() 
		{
            @Override
            public void run() 
            {
            	
        		// Upper-casing lets "get" or "Delete" map to the HttpMethod constants; a name
        		// outside the enum throws inside the Runnable.
        		Request req = new Request(Session.getActiveSession(), graphPath, params, HttpMethod.valueOf(httpMethod.toUpperCase()));
        		req.setCallback(cbk);
        		
        		req.executeAsync();
            }
		});
    }
	
	//
	public void restRequest(String httpMethod, String restMethod, Bundle params) 
	{
		// Unlike graphRequest this runs on the calling thread, with a null graph path and the REST
		// method set separately.
		Request req = new Request(Session.getActiveSession(), null, params, HttpMethod.valueOf(httpMethod.toUpperCase()));
		req.setRestMethod(restMethod);
		// The callback is empty, so the response is discarded.
		req.setCallback(new Request.Callback() {
			   public void onCompleted(Response response) 
			   {
			   }
		});
		req.executeAsync();
    }
	
	
	// **********************************************************************************************
	// FACEBOOK CALLBACKS
	@Override
	public void call(Session session, SessionState state, Exception exception) 
	{
		// Runs on every state change of the session opened in init or by the proxy activity.
		Log.i("ASE_Facebook", "FacebookPlugin: openActiveSession.call with state: " + state + ", exception: " + exception);
			
		// Only an opened session triggers work; other states are just logged above.
		if (session.isOpened()) 
		{
			//
			Request.Callback callback = new Request.Callback() 
			{
				public void onCompleted(Response response) 
				{
					if (response.getError() != null) 
					{
						Log.d("ASE_Facebook", response.getError().getErrorMessage());
						
					} else 
					{
						try 
						{
							// Both fields come from the same /me response; if either read throws,
							// the name may be set while the id stays as before.
							sUserName = response.getGraphObject().getInnerJSONObject().getString("name");
							sUserId   = response.getGraphObject().getInnerJSONObject().getString("id");
						} catch (Exception e) 
						{
							Log.e("ASE_Facebook", "Exception trying to get user: "+ e);
						}
					}
				}
			};

			// The /me request is asynchronous, so the dialog replay below does not wait for
			// sUserId to be filled.
			graphRequest("/me", "GET", null, callback);
			
			//
			if (!pParams.isEmpty())
			{
				// Replays the dialog that was requested before login, using the type and data
				// stored by showDialog or inviteFriends, once: pParams is emptied after a copy is
				// handed on.
				showDialog(sDialogType, new Bundle(pParams));
				// A copy is passed because showDialog reads its bundle later on the UI thread;
				// handing over pParams itself would let this clear() empty it first.
				pParams.clear();
			}
		}
		
	}
	
	
	// **********************************************************************************************
	// USER INFORMATION
	public String getUserName()
	{
		return sUserName;
	}
	public String getUserId()
	{
		return sUserId;
	}
	
	//
	public void LoadProfilePicture(ImageView imageView, String userId)
	{
		// Fetches the user's default picture size, with no type parameter.
		new DownloadImageTask(imageView).execute("https://graph.facebook.com/"+ userId +"/picture");
	}
	public void LoadProfilePicture(ImageView imageView, String userId, FacebookTypePicture type)
	{
		// For example LARGE appends "?type=large" to the picture path.
		new DownloadImageTask(imageView).execute("https://graph.facebook.com/"+ userId +"/picture?type="+ type.value());
	}
	
	//
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    /**
	     * The view that receives the decoded bitmap on the UI thread.
	     */
	    ImageView imageView;

	    public DownloadImageTask(ImageView imageView) {
	        this.imageView = imageView;
	    }

	    /**
	     * Only the first URL is used; any exception, or a stream that does not decode, leaves the
	     * result null.
	     */
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap picture = null;
	        // try-with-resources closes the stream whether or not decoding succeeds.
	        try (InputStream in = new URL(urldisplay).openStream()) {
	            picture = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return picture;
	    }

	    /**
	     * A null result is set as well, which clears whatever image the view showed.
	     */
	    protected void onPostExecute(Bitmap result) {
	       	imageView.setImageBitmap(result);
	    }
	}
	
	

	// **********************************************************************************************
	// INTERFACE DELEGATE
	@Override
	public void onComplete(Bundle values, FacebookException error) 
	{
        // Handles the generic WebDialog from showDialog with the same post_id rule as the feed
        // dialog, so every result is reported as a publication event.
        if (error == null)
    	{
    		String sValues = Util.encodeUrl(values);
    		
    		if (sValues.contains("post_id"))
    		{
    			SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_SHARED.index(), sValues);
    			
    		} else
    		{
    			SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(), "");
    		}
    		
    	} else
    	{
    		SendMessage(FacebookEvent.FBEVENT_PUBLICATION_DID_CANCELED.index(), error.getMessage());
    	}
	}
	
	// **********************************************************************************************
	// IDENTIFIER OF A RESOURCE TOOLS
	public static int idForResource(String resource, String classType)
	{
		// Returns 0 when the name is not found, since getIdentifier returns 0 then, or when the
		// lookup throws; 0 is never a valid resource id.
		int idResource = 0;
		
		try 
        {
        	// Resolves the name in the app's own package, for example idForResource("levels",
        	// "array").
        	idResource = Instance().GetActivity().getResources().getIdentifier(resource, classType, Instance().GetActivity().getPackageName());
        } catch (Exception e) 
        {
        	Log.e("ASE_Facebook", "Exception trying to getIdentifier: "+ e);
        }
		
		return idResource;
	}
	
	public static int[] idArrayForResource(String resource, String classType)
	{
		// Callers get an empty array rather than null on every failure path.
		int anArrayResource[] = {};
		
		try 
        {
        	int idResource = idForResource(resource, classType);
        	// A zero id means the lookup failed, so the array read is skipped.
        	if (idResource == 0)
        	{
        		Log.e("ASE_Facebook", "Could not find an id for the resource ["+ resource +"] with type ["+ classType +"]");
        		
        	} else
        	{
        		// Throws, and is caught below, if the id does not name an integer array resource.
        		anArrayResource = Instance().GetActivity().getResources().getIntArray(idResource);
        	}
        } catch (Exception e) 
        {
        	Log.e("ASE_Facebook", "Exception trying to get intArray: "+ e);
        }
		
		return anArrayResource;
	}
	
	 // **********************************************************************************************
	 // LIKE BUTTON
	 public void showLikeButton(String sURL, final int x, final int y)
	 {
		 // The first call builds the web view and attaches it; later calls only make the existing
		 // view visible again.
		 GetActivity().runOnUiThread(new Runnable() 
	        {
	            @Override
	            public void run() 
	            {
	            	// Fixed pixel size used for both the web view layout and the popup window.
	            	int widthButton  = 1280;
	            	int heightButton = 360;
	            	
	            	// The Like Button is not added yet so we create it
	            	if (likeRelativeLayout == null)
	            	{
	        			likeRelativeLayout = new RelativeLayout(GetActivity());
	        			likeButton		   = new WebView(GetActivity());
	        			
	        			// JavaScript is enabled for the loaded like plugin page.
	        			likeButton.getSettings().setJavaScriptEnabled(true);
	        			// Loads the like plugin with sURL as href and fixed layout, faces, width,
	        			// action and color options.
	        			likeButton.loadUrl("https://www.facebook.com/plugins/like.php?" +
	    						 	    								"href=" + sURL + "&" +
	    						 	    								"layout=standard&" +
	    						 	    								"show_faces=false&" +
	    						 	    								"width=450&" +
	    						 	    								"action=like&" +
	    						 	    								"colorscheme=light");
	        			
	            		
	            		layoutLike = new RelativeLayout.LayoutParams(widthButton, heightButton);
	            		likeRelativeLayout.addView(likeButton, layoutLike);
	            		// These backgrounds are temporary: the web view is made transparent below
	            		// on every call.
	            		likeRelativeLayout.setBackgroundResource(android.R.color.holo_green_light);
	            		
	            		likeButton.setBackgroundResource(android.R.color.white);
	            		
	            		//
	            		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
		                        RelativeLayout.LayoutParams.FILL_PARENT,
		                        RelativeLayout.LayoutParams.FILL_PARENT);

	            		// A NativeActivity gets a popup window; any other activity gets the view
	            		// added over its existing content.
	            		if (GetActivity() instanceof NativeActivity)
	            		{
	            			pPopupWindow = new PopupWindow(null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	            			
		            		pPopupWindow.setWidth (widthButton);
		            		pPopupWindow.setHeight(heightButton);
		            		
		            		pMainLayout = new LinearLayout(GetActivity());
		            		
		            		//
		            		likeRelativeLayout.setPadding(0, 0, 0, 0);
		            		
		            		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT );
		            		params.setMargins(0, 0, 0, 0);
		            		// setContentView replaces the activity's content with an empty layout
		            		// that serves as the anchor for showAtLocation.
		            		GetActivity().setContentView(pMainLayout, params);
		            		
		            		//
		            		pPopupWindow.setContentView(likeRelativeLayout);
		            		// x and y are offsets from the top-center position.
		            		pPopupWindow.showAtLocation(pMainLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
		            		pPopupWindow.update();
		            		
	            		} else
	            		{
			        		// On this branch the layout fills the parent, and the web view keeps
			        		// its fixed size inside it.
			        		GetActivity().addContentView(likeRelativeLayout, rlp);
	            		}
			        }

	                // Runs on every call, so the transparent background overrides the white one
	                // set when the button is built.
	                likeButton.setBackgroundColor(Color.TRANSPARENT);
	                likeRelativeLayout.setVisibility(View.VISIBLE);
	            }
	        });
	 }
	 /**
	  * Hides the button but keeps the views for reuse by showLikeButton; if the button was never
	  * built, this does nothing.
	  */
	 public void hideLikeButton()
	 {
		 GetActivity().runOnUiThread(new Runnable() 
	        {
				@Override
				public void run() 
				{
					if (likeRelativeLayout != null)
	            	{
					    likeRelativeLayout.setVisibility(View.GONE);
	            	}
				}
	        });
	 }
}
