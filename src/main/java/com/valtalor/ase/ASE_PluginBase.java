package com.valtalor.ase;

import android.app.Activity;
import android.util.Log;

/**
 * Base of every bridge: the engine hands its Activity over once through SetActivity and registers
 * a Receiver through SetReceiver; each bridge then reports its events under its own method name.
 */
public class ASE_PluginBase
{
	/**
	 * Implemented by the engine: it gets the bridge's method name, the event index and the text.
	 */
	public interface Receiver
	{
		public void OnMessage( String sMethodName, int nEvent, String sMessage );
	}

	/**
	 * Static, so every bridge shares one activity and one receiver, and the last Set call wins.
	 */
	private static Activity pActivity = null;
	private static Receiver pReceiver = null;
	/**
	 * Set per bridge. It stays empty until SetMethodName is called.
	 */
	private String sMethodName = "";

	public static void SetActivity( Activity activity )
	{
		pActivity = activity;
	}

	public static void SetReceiver( Receiver receiver )
	{
		pReceiver = receiver;
	}

	public Activity GetActivity()
	{
		return pActivity;
	}

	protected void SetMethodName( String sName )
	{
		sMethodName = sName;
	}

	protected void SendMessage( int nEvent, String sMessage )
	{
		// Always logged. It reaches the engine only once a receiver is registered.
		Log.d("ASE_PluginBase", sMethodName + " " + nEvent + ": " + sMessage);
		if ( pReceiver != null )
		{
			pReceiver.OnMessage( sMethodName, nEvent, sMessage );
		}
	}
}
