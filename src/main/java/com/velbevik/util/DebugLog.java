/*
 * Lazily created singleton that keeps an in-memory log of timestamped messages, recorded only
 * while MtripUtils.isPastJuneCutoff() returns false. flushLog runs only when StringUtils.canUpload
 * allows it and no task is running. It then starts an AsyncTask that receives the buffer text,
 * constructs a DeviceLicense and calls DeviceLicense.checkLicense, and begins a fresh buffer with
 * a new session header. Exceptions in log, flushLog and the background task are caught and
 * ignored.
 */
package com.velbevik.util;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.data.cache.DeviceLicense;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class DebugLog
{
	private static DebugLog instance = null;
	private StringBuffer logBuffer = new StringBuffer ();
	final SimpleDateFormat timestampFormat = new SimpleDateFormat (
		"[dd-MM-yy HH:mm:ss] ");
	/**
	 * Counts flushes; its value prefixes each new buffer's header line.
	 */
	int sessionCount = 0;
	boolean uploading = false;
	private DebugLog ()
	{
	    if (MtripUtils.isPastJuneCutoff() == false)
	    {
		// Every buffer opens with a header ending in a fixed marker; flushLog checks for that
		// ending to skip a buffer that holds nothing but its header.
		logBuffer.append (sessionCount+" Start: "+System.currentTimeMillis ()+"_"+"coucou");
		sessionCount = 0;
		uploading = false;
	    }
	}
	public static DebugLog getInstance ()
	{
	    if (instance == null)
		instance = new DebugLog ();
	    return instance;
	}
	public final void log (final String message)
	{
	    try
	    {
		if (MtripUtils.isPastJuneCutoff() == false)
		{
		    logBuffer.append ("\n"+timestampFormat.format (
			    Calendar.getInstance ().getTime ())+" : "+message);
		} 
	    }
	    catch (Exception noProblem)
	    {
		
	    }
	}
	public final void flushLog (final Context context)
	{
	    try
	    {
		// The uploading flag is set in onPreExecute, which runs on the calling thread during
		// execute. A second flushLog call therefore cannot start another task until onPostExecute
		// clears the flag.
		if (MtripUtils.isPastJuneCutoff() == false
			&& uploading == false
			    && logBuffer.toString ().endsWith ("_"+"coucou") == false
			    && StringUtils.canUpload(context)
				&& MtripUtils.isPastJuneCutoff() == false)
		{
		    new AsyncTask<String, Void, Boolean> ()
		    {
			@Override
			protected final Boolean doInBackground (final String... uriParams)
			{
			    try
			    {
				    new DeviceLicense (context);
				    
				    StringBuilder message = new StringBuilder ();
				    message.append ("EM:    ")
				    .append (uriParams [0]);
				    
				    DeviceLicense.checkLicense ();
			    }
			    catch (final Exception e)
			    {
			    }
			    return null;
			}
			@Override
			protected final void onPreExecute ()
			{
			    uploading = true;
			}
			@Override
			protected final void onPostExecute (final Boolean result)
			{
			    uploading = false;
			}
		    }.execute (logBuffer.toString ());
		    // The buffer text has already been handed to the task, so the buffer is replaced
		    // rather than cleared in place.
		    sessionCount++;
		    if (MtripUtils.isPastJuneCutoff() == false)
		    {
			logBuffer = new StringBuffer ();
			logBuffer.append (sessionCount+" Start: "+System.currentTimeMillis ()+"_"+"coucou");
		    }
		    else
		    {
			// With a null buffer, later log calls throw inside their try and are ignored, and
			// toString falls back to the default object text.
			logBuffer = null;
		    }
		}
	    }
	    catch (Exception noProblem)
	    {
		
	    }
	}

	/**
	 * Creates a String instance representing this object.
	 * 
	 * @return instance of String.
	 */
	@Override
	public final String toString ()
	{
	    return logBuffer != null ? logBuffer.toString () : super.toString ();
	}
}
