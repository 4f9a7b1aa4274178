package com.valtalor.ase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionDefaultAudience;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Started by ASE_Facebook for each login and reauthorization: opens a new session for read or
 * publish, or asks the open session for new permissions, reports each change to the bridge and
 * finishes once the login or the request has ended.
 */
public class ASE_FacebookProxyActivity extends Activity
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra must always be set, because Arrays.asList throws on a null array. An empty
		// array gives an empty list.
		List<String> permissions = Arrays.asList(intent.getStringArrayExtra("permissions"));
		boolean bPublish = intent.getBooleanExtra("isRequestingPublishPermissions", false);
		
		if ( intent.getBooleanExtra("isReauthorization", false) )
		{
			// The open session already reports to the bridge, so no callback is added here.
			Session.NewPermissionsRequest request = new Session.NewPermissionsRequest(this, permissions);
			String sAudience = intent.getStringExtra("audience");
			if ( sAudience != null )
			{
				// Upper-cased with Locale.US so that the device's language cannot change the
				// letters: "only_me" becomes ONLY_ME. A name that is no constant throws
				// IllegalArgumentException.
				request.setDefaultAudience(SessionDefaultAudience.valueOf(sAudience.toUpperCase(Locale.US)));
			}
			if ( bPublish )
			{
				// Requires the active session left by an earlier login.
				Session.getActiveSession().requestNewPublishPermissions(request);
			} else
			{
				Session.getActiveSession().requestNewReadPermissions(request);
			}
		} else
		{
			Session session = new Session(this);
			// Made active before it opens, so onActivityResult below finds this session through
			// getActiveSession.
			Session.setActiveSession(session);
			Session.OpenRequest request = new Session.OpenRequest(this).setPermissions(permissions).setCallback(ASE_Facebook.Instance());
			if ( bPublish )
			{
				session.openForPublish(request);
			} else
			{
				session.openForRead(request);
			}
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The login screen's result goes to the session first. After that, the proxy has done its
		// one job and finishes.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		finish();
	}
}
