/*
 * Shows the contact page of the trip's agency: its name, a logo, phone, email, website and
 * Facebook rows, and a description in a WebView. initServices reads the agency from the main DAO,
 * fills the layout, and hides each row whose value is empty. The logo is either the agency's own
 * or, when it has none, the app logo described by the stored profile. onDestroy releases the
 * WebView and empties its container.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevik.data.StoragePaths;
import com.velbevik.model.Agency;
import com.velbevik.model.EncryptedPrefs;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.ImageLoader;
import com.quito.guide.R;

import java.io.File;

public class GuideYourAgencyActivity extends AbstractMtripActivity {

	private LinearLayout webContainer;
	protected WebView webView;

	@Override
	protected final ImageLoader createUiComponent() {
		return new ImageLoader();
	}

	@Override
	protected final void handleBack()
	{
		finish();
	}

	@Override
	protected final void initServices(Bundle arg0)
	{
		super.initServices(arg0);
		this.setContentView(R.layout.guide_your_agency_activity);
		Context context = this.getApplicationContext();
		this.findViewById(R.id.infoIB).setOnClickListener(new AgencyInfoClickListener(this));
		// Without an agency the screen closes at once, and no view is bound.
		Agency agency = this.getMainDao().categoryTranslationJoin();
		if(agency == null)
		{
			finish();
			return;
		}
		((TextView)findViewById(R.id.titleTV)).setText(agency.name);
		ImageView imageview = (ImageView)findViewById(R.id.hearderLogoIV);
		boolean hiRes = AppPreferences.getInstance(context).isHiRes();
		// Half the screen width; a screenWidth of 1080 gives a logo 540 pixels wide.
		imageview.getLayoutParams().width = AppPreferences.getInstance(context).screenWidth / Integer.valueOf(2);
		// Cached file path with no extension; for agency id 7 in hi-res it ends in
		// "picture_app_logo_img_7_@2x".
		String agencyLogoPath = (new StringBuilder()).append(StoragePaths.getInstance(context).getSharedGraphicsDir()).append("/picture_app_logo_img_").append(agency.id).append("_").append(hiRes ? "@2x" : "").toString();
		// The app logo is used only when the agency has neither a cached file nor a URL for the
		// current resolution.
		if(!new File(agencyLogoPath).exists() && StringUtils.isEmpty(hiRes ? agency.logoUrlHiRes : agency.logoUrl))
		{
			// no agency logo available: fall back to the app logo
			EncryptedPrefs encryptedprefs = AppPreferences.getInstance(context).getProfile(context);
			String appLogoPath = (new StringBuilder()).append(StoragePaths.getInstance(context).getSharedGraphicsDir()).append("/picture_app_logo_img").append(hiRes ? "@2x" : "").toString();
			// The value passed as the download source comes from the profile, apiSecret for hi-res
			// and apiKey otherwise; when neither a cached app logo nor that value exists, no logo
			// is displayed at all.
			if(new File(appLogoPath).exists() || !StringUtils.isEmpty(hiRes ? encryptedprefs.apiSecret : encryptedprefs.apiKey))
			{
				getUiComponent().displayWithForce((new StringBuilder("picture_app_logo_img")).append(hiRes ? "@2x" : "").append(".png").toString(), hiRes ? encryptedprefs.apiSecret : encryptedprefs.apiKey, imageview, context, true, StoragePaths.getInstance(context).getSharedGraphicsDir());
				// The image is hidden whenever the chosen source value is empty, even when the
				// cached file was found and displayed.
				if(StringUtils.isEmpty(hiRes ? encryptedprefs.apiSecret : encryptedprefs.apiKey))
				{
					imageview.setVisibility(View.GONE);
				}
			}
		} else
		{
			getUiComponent().displayWithForce((new StringBuilder("picture_app_logo_img_")).append(agency.id).append("_").append(hiRes ? "@2x" : "").append(".png").toString(), hiRes ? agency.logoUrlHiRes : agency.logoUrl, imageview, context, true, StoragePaths.getInstance(context).getSharedGraphicsDir());
			// Same rule as the app-logo branch: an empty URL hides the image, whatever is cached.
			if(StringUtils.isEmpty(hiRes ? agency.logoUrlHiRes : agency.logoUrl))
			{
				imageview.setVisibility(View.GONE);
			}
		}
		final TextView phoneTV = (TextView)findViewById(R.id.phoneTV);
		if(StringUtils.isEmpty(agency.phone))
		{
			findViewById(R.id.phoneTR).setVisibility(View.GONE);
		} else
		{
			phoneTV.setText(agency.phone);
		}
		// The listener is attached even when the row is hidden.
		phoneTV.setOnClickListener(new AgencyPhoneClickListener(this, agency));
		final TextView mailTV = (TextView)findViewById(R.id.emailTV);
		if(StringUtils.isEmpty(agency.email))
		{
			findViewById(R.id.mailTR).setVisibility(View.GONE);
		} else
		{
			mailTV.setText(agency.email);
		}
		mailTV.setOnClickListener(new AgencyEmailClickListener(this, agency));
		final TextView websiteTV = (TextView)findViewById(R.id.websiteTV);
		if(StringUtils.isEmpty(agency.website))
		{
			findViewById(R.id.websiteTR).setVisibility(View.GONE);
		} else
		{
			websiteTV.setText(agency.website);
		}
		websiteTV.setOnClickListener(new AgencyWebsiteClickListener(this, agency));
		final TextView facebookPageTV = (TextView)findViewById(R.id.fbPageTV);
		if(StringUtils.isEmpty(agency.facebookPage))
		{
			findViewById(R.id.facebookTR).setVisibility(View.GONE);
		} else
		{
			facebookPageTV.setText(agency.facebookPage);
		}

		facebookPageTV.setOnClickListener(new AgencyFacebookPageClickListener(this, agency));
		if(StringUtils.isEmpty(agency.description))
		{
			findViewById(R.id.groupInfoLL).setVisibility(View.GONE);
		} else
		{
			webContainer = (LinearLayout)findViewById(R.id.webviewLL);
			// The WebView is created only when a description exists, so webView and webContainer
			// stay null otherwise and onDestroy checks both.
			webView = new WebView(this);
			webView.setWebViewClient(new AgencyWebViewClient(this));
			webView.getSettings().setJavaScriptEnabled(true);
			// Upper-case break tags are lowered before the HTML is built; the base URL is null and
			// the history URL is about:blank.
			webView.loadDataWithBaseURL(null, MtripUtils.buildGuideHtml(context, agency.description.replaceAll("<BR>", "<br>"), getTripDao().getCoverCopyrightOwner(), this, false), "text/html", "UTF-8", "about:blank");
			webContainer.addView(webView);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.webView != null) {
			// Destroying the WebView and removing it from its container releases its resources
			// once the activity is gone.
			this.webView.destroy();
			this.webView = null;
		}

		if (this.webContainer != null) {
			this.webContainer.removeAllViews();
			webContainer = null;
		}
	}
}
