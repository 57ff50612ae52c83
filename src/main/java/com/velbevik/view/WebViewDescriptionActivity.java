package com.velbevik.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.quito.guide.R;

import java.io.File;
import java.util.Locale;

public class WebViewDescriptionActivity extends WebViewActivity {
	@Override
	protected final void initServices(Bundle paramBundle) {
		final View bottomBar;
		super.initServices(paramBundle);
		bottomBar = findViewById(R.id.bottomBarRL);
		try {
			boolean online = !settings.isOffline();
			// Without an ID_POI_KEY extra the id is -1 and the screen goes back at once.
			int id = getIntent().getIntExtra("ID_POI_KEY", -1);
			if (id == -1) {
				handleBack();
			} else {
				String language = settings.locale.getLanguage();
				if (online) {
					// Online, the bar stays hidden and no source lookup runs.
					bottomBar.setVisibility(View.GONE);
				} else {
					// The source lookup runs here only when the device is offline, so inside the
					// task online is always false and the offline file branch is the one taken.
					new AsyncTask<Void, Void, String>() {
						final String findDescriptionSource() {
							try {
								final int idMtrip = getTripDao().getIdMtripFromTable(id, "zattraction");
								if (online) {
									String link = getTripDao().findExternalLink(id, language);

									link = link.toLowerCase(Locale.getDefault()).substring(
											link.toLowerCase(Locale.getDefault()).indexOf("http://") + 7,
											link.toLowerCase(Locale.getDefault()).length());
									return "http://" + link.substring(0, link.indexOf(".")) + ".m"
											+ link.substring(link.indexOf("."), link.length());
								}

								// For example, language "en" and trip id 42 give "en_42", looked
								// up inside the current wiki directory.
								final String filePath = language.toLowerCase(Locale.getDefault()) + "_" + idMtrip;
								if (new File(StoragePaths.getInstance(getApplicationContext()).getCurrentWikiDir(getApplicationContext())
										+ "/" + filePath).exists()) {
									return filePath;
								}
							} catch (final Exception e) {
							}
							// Returned when the file is absent or any lookup step throws;
							// onPostExecute then leaves the bar hidden.
							return null;
						}

						@Override
						protected final String doInBackground(final Void... arg0) {

							return findDescriptionSource();
						}

						@Override
						protected final void onPostExecute(final String description) {
							// A null description keeps the bar hidden, as onPreExecute left it,
							// and attaches no click listener.
							if (isFinishing() || bottomBar == null || description == null) { // early bail out
								return;
							}

							// Description is non-null here, so the check reduces to a non-empty
							// name showing the bar and an empty one hiding it.
							if (description != null && description.length() > 0) { // if external link
								bottomBar.setVisibility(View.VISIBLE);
							} else {
								bottomBar.setVisibility(View.GONE);
							}
							final View linkButton = findViewById(R.id.seeMoreDetailBtn);
							linkButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(final View v) {
									try {
										if (online) {
											if (checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet)) {
												Navigator.getInstance().startWebView(WebViewDescriptionActivity.this, null, "",
														description.toLowerCase(Locale.getDefault()), true);
											}
										} else {
											Navigator.getInstance().startWebView(
													WebViewDescriptionActivity.this,
													null,
													"",
													"file://"
															+ StoragePaths.getInstance(
																	WebViewDescriptionActivity.this.getApplicationContext()).getCurrentWikiDir(
																	getApplicationContext()) + "/"
															+ description.toLowerCase(Locale.getDefault()), true);
										}
									} catch (final Exception e) {
									}
								}
							});

						}

						@Override
						protected final void onPreExecute() {
							bottomBar.setVisibility(View.GONE);

						}
					}.execute();
				}
			}
		} catch (final Exception e) {
			// Any failure while setting up hides the bar.
			bottomBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected final void loadContent(String content, final String url, final Boolean resume) {
		final String language = settings.locale.getLanguage();
		if (language != null && content != null) {
			// Only Arabic gets the right-to-left wrapper; other languages pass through unchanged,
			// as does null content.
			if (language.equalsIgnoreCase("ar")) {
				content = "<p style=\"direction: rtl;\">" + content + "</p>";
			}
		}

		super.loadContent(content, url, resume);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.web_view_description_activity;
	}

}
