/*
 * Loads the app's typefaces from the assets folder and the star rating colors from resources, each
 * only on first use, and keeps them in static fields, so the static getters work without
 * getInstance() and any Context can be passed. A failed font load falls back to Typeface.DEFAULT,
 * except for the two mtrip icon fonts, which stay null and are retried on the next call. The
 * singleton instance holds only two reference times parsed once in its constructor.
 */
package com.velbevik.util;

import android.content.Context;
import android.graphics.Typeface;

import com.quito.guide.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class FontManager
{
	/**
	 * Both times are parsed in the device's default time zone, so their values depend on it; for a
	 * zone at UTC+1 the 1970 one is 0.
	 */
	private long referenceDate2001Millis;
	private long referenceDate1970Millis;

	private static FontManager instance = null;

	/**
	 * If parsing fails, the exception is swallowed and the field keeps its default of 0.
	 */
	private FontManager()
	{
		try
		{
			referenceDate2001Millis = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("01/01/2001 01:00:00").getTime();
			referenceDate1970Millis = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("01/01/1970 01:00:00").getTime();
		}
		catch (ParseException e)
		{
		}
	}

	/**
	 * The instance is created on the first call and then reused.
	 */
	public static FontManager getInstance()
	{
		if (instance == null)
		{
			instance = new FontManager();
		}
		return instance;
	}

	// Typefaces
	private static Typeface openSansTypeface;
	/**
	 * Each typeface field is null until its getter succeeds or falls back, and is never cleared
	 * afterwards.
	 */
	private static Typeface openSansLightTypeface;
	private static Typeface openSansSemiboldTypeface;
	private static Typeface mtripTypeface;
	private static Typeface mtripSubjectsTypeface;
	private static Typeface dejaVuCondensedTypeface;
	private static Typeface dejaVuCondensedBoldTypeface;
	private static Typeface climaconsTypeface;
	private static Typeface ksbTypeface;
	private static Typeface ksrTypeface;

	/**
	 * The asset is read only while the field is null; later calls return the cached typeface and
	 * ignore the context.
	 */
	public static Typeface getKsbTypeface(Context context)
	{
		if (ksbTypeface == null)
		{
			try
			{
				ksbTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/KSB.otf");
			}
			catch (Exception e)
			{
				ksbTypeface = Typeface.DEFAULT;
			}
		}
		return ksbTypeface;
	}

	/**
	 * DejaVu Sans Condensed is the general text face; getNumberTypeface uses its bold cut.
	 */
	public static Typeface getDefaultTypeface(Context context)
	{
		if (dejaVuCondensedTypeface == null)
		{
			try
			{
				dejaVuCondensedTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSansCondensed.ttf");
			}
			catch (Exception e)
			{
				dejaVuCondensedTypeface = Typeface.DEFAULT;
			}
		}
		return dejaVuCondensedTypeface;
	}

	public static Typeface getNumberTypeface(Context context)
	{
		if (dejaVuCondensedBoldTypeface == null)
		{
			try
			{
				dejaVuCondensedBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSansCondensed-Bold.ttf");
			}
			catch (Exception e)
			{
				dejaVuCondensedBoldTypeface = Typeface.DEFAULT;
			}
		}
		return dejaVuCondensedBoldTypeface;
	}

	public static Typeface getKsrTypeface(Context context)
	{
		if (ksrTypeface == null)
		{
			try
			{
				ksrTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/KSR.otf");
			}
			catch (Exception e)
			{
				ksrTypeface = Typeface.DEFAULT;
			}
		}
		return ksrTypeface;
	}

	// Stays null when the font asset cannot be loaded
	public static Typeface getMtripTypeface(Context context)
	{
		if (mtripTypeface == null)
		{
			try
			{
				mtripTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/mtrip.ttf");
			}
			catch (Exception e)
			{
			}
		}

		return mtripTypeface;
	}

	// Stays null when the font asset cannot be loaded
	public static Typeface getMtripSubjectsTypeface(Context context)
	{
		if (mtripSubjectsTypeface == null)
		{
			try
			{
				mtripSubjectsTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/mtrip-subjects.ttf");
			}
			catch (Exception e)
			{
			}
		}

		return mtripSubjectsTypeface;
	}

	public static Typeface getOpenSansRegularTypeface(Context context)
	{
		if (openSansTypeface == null)
		{
			try
			{
				openSansTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");
			}
			catch (Exception e)
			{
				openSansTypeface = Typeface.DEFAULT;
			}
		}

		return openSansTypeface;
	}

	public static Typeface getOpenSansLightTypeface(Context context)
	{
		if (openSansLightTypeface == null)
		{
			try
			{
				openSansLightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
			}
			catch (Exception e)
			{
				openSansLightTypeface = Typeface.DEFAULT;
			}
		}

		return openSansLightTypeface;
	}

	public static Typeface getOpenSansSemiboldTypeface(Context context)
	{
		if (openSansSemiboldTypeface == null)
		{
			try
			{
				openSansSemiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
			}
			catch (Exception e)
			{
				openSansSemiboldTypeface = Typeface.DEFAULT;
			}
		}

		return openSansSemiboldTypeface;
	}

	public static Typeface getClimaconsTypeface(Context context)
	{
		if (climaconsTypeface == null)
		{
			try
			{
				climaconsTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Climacons.ttf");
			}
			catch (Exception e)
			{
				climaconsTypeface = Typeface.DEFAULT;
			}
		}

		return climaconsTypeface;
	}

	// Colors
	private static String starsOnPrimaryColor;
	private static String starsOnSecondaryColor;
	private static String starsOffPrimaryColor;
	private static String starsOffSecondaryColor;

	/**
	 * A non-empty cached value is returned as is; otherwise loadColors fills all four colors at
	 * once.
	 */
	public static String getStarsOnPrimaryColor(Context context)
	{
		if (StringUtils.isEmpty(starsOnPrimaryColor))
		{
			loadColors(context);
		}
		return starsOnPrimaryColor;
	}

	private static void loadColors(Context context)
	{
		// All four colors are derived together whenever any one of them is empty, so a getter
		// never returns a stale mix from different loads.
		if (StringUtils.isEmpty(starsOnPrimaryColor) || StringUtils.isEmpty(starsOnSecondaryColor) || StringUtils.isEmpty(starsOffSecondaryColor) || StringUtils.isEmpty(starsOffPrimaryColor))
		{
			// The two color resources are read as text because HtmlUtils.deriveColor takes the
			// color as a string.
			String starsOnColor = context.getResources().getString(R.color.pref_color_stars_on_USING_GET_STRING);
			String starsOffColor = context.getResources().getString(R.color.pref_color_stars_off_USING_GET_STRING);

			// The on and off pairs are each derived from a single resource color, passed with a
			// different first argument for each variant.
			starsOnPrimaryColor = HtmlUtils.deriveColor("6", starsOnColor);
			starsOnSecondaryColor = HtmlUtils.deriveColor("P", starsOnColor);
			starsOffSecondaryColor = HtmlUtils.deriveColor("a", starsOffColor);
			starsOffPrimaryColor = HtmlUtils.deriveColor("6", starsOffColor);
		}
	}

	public static String getStarsOnSecondaryColor(Context context)
	{
		if (StringUtils.isEmpty(starsOnSecondaryColor))
		{
			loadColors(context);
		}
		return starsOnSecondaryColor;
	}

	public static String getStarsOffSecondaryColor(Context context)
	{
		if (StringUtils.isEmpty(starsOffSecondaryColor))
		{
			loadColors(context);
		}
		return starsOffSecondaryColor;
	}

	public static String getStarsOffPrimaryColor(Context context)
	{
		if (StringUtils.isEmpty(starsOffPrimaryColor))
		{
			loadColors(context);
		}
		return starsOffPrimaryColor;
	}

	/**
	 * Stays 0 if the constructor could not parse the date.
	 */
	public final long getReferenceDate2001Millis()
	{
		return referenceDate2001Millis;
	}

	public final long getReferenceDate1970Millis()
	{
		return referenceDate1970Millis;
	}
}
