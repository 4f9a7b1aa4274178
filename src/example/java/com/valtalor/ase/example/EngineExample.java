/*
 * Drives every bridge once from a single JUnit test under Robolectric, standing in for the native
 * engine. It builds a plain activity, registers a Receiver that prints every message, and seeds
 * the Graph server's answer for /me. It then calls the AdMob, Chartboost, Facebook and expansion
 * download entry points in turn. Only after all those calls does it drain the main looper, so the
 * work the bridges posted runs then and its messages print. Last it prints each bridge's state and
 * every activity the game was asked to start.
 */
package com.valtalor.ase.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.expansion.downloader.SampleDownloaderActivity;
import com.facebook.GraphServer;
import com.valtalor.ase.ASE_AdMob;
import com.valtalor.ase.ASE_ChartBoost;
import com.valtalor.ase.ASE_Facebook;
import com.valtalor.ase.ASE_PluginBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the native engine's part, which can't run here, under Robolectric: hands an activity to
 * the bridges, prints every message that they send, and calls each bridge's main job once.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample
{
	public static void main( String[] args )
	{
		// runClasses goes through the RobolectricTestRunner named on the class, so main runs the
		// example as a plain program with the Android environment in place.
		Result result = JUnitCore.runClasses(EngineExample.class);
		for ( Failure failure : result.getFailures() )
		{
			System.out.println(failure.getTrace());
		}
		// Robolectric leaves a non-daemon thread running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		// SetActivity and SetReceiver fill static fields of ASE_PluginBase, so every bridge reads
		// this one activity through GetActivity and reports to this one receiver; both must be set
		// before the first bridge call.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ASE_PluginBase.SetActivity(activity);
		ASE_PluginBase.SetReceiver(new ASE_PluginBase.Receiver()
		{
			public void OnMessage( String sMethodName, int nEvent, String sMessage )
			{
				// Prints each report in the form method name, event index, then the quoted text,
				// so an empty text shows as "".
				System.out.println("message: " + sMethodName + " " + nEvent + " \"" + sMessage + "\"");
			}
		});
		// The Graph server's data for the user who will log in.
		GraphServer.put("/me", new JSONObject().put("name", "Ann").put("id", "42"));

		ASE_AdMob.Instance().init("ca-app-pub-0000000000000000", false);
		ASE_AdMob.Instance().createBanner("banner", ASE_AdMob.AdMobBannerType.phone_320x50, true);
		ASE_AdMob.Instance().requestInterstital("ca-app-pub-0000000000000000/interstitial");

		ASE_ChartBoost.Instance().init("chartboost-app-id", "chartboost-app-signature");
		ASE_ChartBoost.Instance().cacheInterstitial("Level end");
		ASE_ChartBoost.Instance().showInterstitial("Level end");
		ASE_ChartBoost.Instance().onBackPressed();

		ASE_Facebook.Instance().init(true);
		ASE_Facebook.Instance().login();

		SampleDownloaderActivity.initiateDownload(activity);

		// The calls above only queue work on the main looper; idling runs it, so the states
		// printed below reflect finished loads and callbacks.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("AdMob interstitial ready: " + ASE_AdMob.Instance().isInterstitalReady());
		System.out.println("Chartboost interstitial dismissed: " + ASE_ChartBoost.Instance().dismissed);
		System.out.println("Facebook init done: " + ASE_Facebook.Instance().isConnected()
				+ ", session valid: " + ASE_Facebook.Instance().isSessionValid());
		Intent started;
		// getNextStartedActivity removes each recorded intent as it returns it, so the loop prints
		// each start once and stops at null.
		while ( (started = shadowOf(activity).getNextStartedActivity()) != null )
		{
			System.out.println("activity started: " + started.getComponent().getClassName());
		}
	}
}
