/*
 * Row holder for the guide list. The constructor looks up the row's widgets, sizes the picture and
 * wires three click targets (the row itself, the open button and the progress panel), each to a
 * handler that reaches back into the owning activity. Download broadcasts arrive through
 * onDownloadEvent, which reads the intent's mode and shows, updates or hides the waiting spinner
 * and the progress panel. A tap on the row first stores the guide's code as the current app name,
 * then either opens the options dialog or starts a FileCheckTask with this holder.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.quito.guide.R;

/**
 * Guide row holder showing picture, title, download progress, and opening or downloading the guide
 * on tap.
 */
final class GuideViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Row separator, queued download indicator and open button
     */
    View separatorView, waitingView, openGuideButton;
    /**
     * Guide picture, title and status
     */
    public ImageView photoView;
    public final TextView titleView;
    public TextView statusView;
    /**
     * Guide code and the key used for its checks
     */
    public String poiCode, downloadKey;
    public boolean selected;
    private TextView infoDlView;
    private TextView speedView;
    private ProgressBar progressBar;
    /**
     * Download progress panel; tapping it offers to abort the download
     */
    private View secondaryProgressLayout;
    /**
     * Owning screen, used here for its lifecycle state, its favorites mode, its grid and its
     * fragment manager.
     */
    final GuideIAMtripActivity activity;

    /**
     * Constructs a new holder
     *
     * @param activity the owning activity
     * @param view     the view from which to get the components
     */
    public GuideViewHolder(final GuideIAMtripActivity activity, final View view) {
        super(view);
        this.activity = activity;
        // The holder is stored as the view tag so it can be recovered from the row view.
        view.setTag(this);
        // The whole row handles taps through onClick; the open button and the progress panel get
        // listeners of their own below.
        view.setOnClickListener(this);
        separatorView = view.findViewById(R.id.separatorIV);
        photoView = (ImageView) view.findViewById(R.id.photoIV);
        // The picture height is fixed to a third of the screen height, for example 1920 px gives
        // 640 px.
        photoView.getLayoutParams().height =
                AppPreferences.getInstance(view.getContext()).screenHeight / 3;
        titleView = (TextView) view.findViewById(R.id.poiTitleTV);
        statusView = (TextView) view.findViewById(R.id.guideStatueTV);
        waitingView = view.findViewById(R.id.waitingTaskPB);
        openGuideButton = view.findViewById(R.id.openGuideBtn);
        openGuideButton.setOnClickListener(new OpenGuideListener(this, activity));
        secondaryProgressLayout = view.findViewById(R.id.secondaryProgressRL_ref);
        // The progress panel starts hidden until a download event or bind shows it.
        secondaryProgressLayout.setVisibility(View.GONE);
        secondaryProgressLayout.setOnClickListener(new SecondaryProgressListener(this, activity));
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        infoDlView = (TextView) view.findViewById(R.id.infoDlTV);
        speedView = (TextView) view.findViewById(R.id.speedTV);
    }

    /**
     * Shows the download progress panel
     */
    public final void showSecondaryProgress() {
        if (secondaryProgressLayout != null) {
            secondaryProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * for updating progress
     *
     * @param intent update info
     */
    public final void onDownloadEvent(Intent intent) {
        // Every step runs inside a try that swallows exceptions, so a malformed broadcast leaves
        // the row unchanged instead of throwing to the caller.
        try {
            int[] progress;
            // An intent without a mode gets -1 and falls through to default, which changes
            // nothing.
            final int mode = intent.getIntExtra("mode", -1);
            // Modes 121, 122, 130 and 131 end a download and hide both indicators; 125 only hides
            // the waiting spinner.
            switch (mode) {
                case 121:
                    if (waitingView != null) {
                        waitingView.setVisibility(View.GONE);
                    }
                    hideSecondaryProgress();
                    break;

                case 122:
                    if (waitingView != null) {
                        waitingView.setVisibility(View.GONE);
                    }
                    hideSecondaryProgress();
                    // Only mode 122 also asks the activity's grid to redraw; postInvalidate allows
                    // that call from any thread.
                    activity.itemsGrid.postInvalidate();
                    break;
                case 123:
                    try {
                        // The array holds total, current and optionally speed; for 50 of 200 the
                        // text reads 25%.
                        progress = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
                        // The update runs only while the activity is alive and the panel, bar,
                        // speed view and progress array all exist; a failure on infoDlView is
                        // absorbed by the catch just below.
                        if (!activity.isFinishing() && secondaryProgressLayout != null && progressBar != null && speedView != null && progress != null) {
                            secondaryProgressLayout.setVisibility(View.VISIBLE);
                            progressBar.setMax(progress[0]);
                            // The current value goes into the secondary progress; the primary
                            // track keeps whatever mode 124 last set.
                            progressBar.setSecondaryProgress(progress[1]);
                            // A zero total makes the ratio infinite or NaN, giving a cast result
                            // of Integer.MAX_VALUE or 0.
                            int percenteGtage = (int) (((double) progress[1] / progress[0]) * 100);
                            // A third array element is the speed; when the array holds only total
                            // and current, the speed text is cleared.
                            if (progress.length > 2 && speedView != null) {
                                int speed = progress[2];
                                speedView.setText(speed + " kb/s");
                            } else {
                                speedView.setText("");
                            }
                            // The title extra is joined as it is, so a missing title shows as the
                            // word null before the percentage.
                            infoDlView.setText(intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE") + ": " + percenteGtage + "%");
                        }
                    } catch (final Exception e) {

                    }
                    break;
                case 124:
                    // Mode 124 drives the primary progress instead of the secondary one.
                    progress = intent.getIntArrayExtra("BRODCAST_INFO_INTENT");
                    if (!activity.isFinishing() && secondaryProgressLayout != null && progressBar != null && speedView != null && progress != null) {
                        secondaryProgressLayout.setVisibility(View.VISIBLE);
                        progressBar.setMax(progress[0]);
                        progressBar.setProgress(progress[1]);
                    }
                    break;
                case 125:
                    if (waitingView != null) {
                        waitingView.setVisibility(View.GONE);
                    }
                    break;
                case 130:
                    if (waitingView != null) {
                        waitingView.setVisibility(View.GONE);
                    }
                    hideSecondaryProgress();
                    break;
                case 131:
                    if (waitingView != null) {
                        waitingView.setVisibility(View.GONE);
                    }
                    hideSecondaryProgress();
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides download progress bars
     */
    public final void hideSecondaryProgress() {
        if (secondaryProgressLayout != null) {
            secondaryProgressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(final View view) {
        // Taps are ignored in favorites mode or while the screen is finishing.
        if (!activity.favoritesMode && !activity.isFinishing()) {
            final Context applicationContext = activity.getApplicationContext();
            // The guide's code is stored as the app name first, ahead of the preference checks and
            // the dialog or file check that follow.
            AppConfig.setAppName(poiCode, applicationContext);
            final boolean showsAccommodations = AppPreferences.showsAccommodation(downloadKey, applicationContext);
            // A guide without around-me lists, translated area names or accommodations opens the
            // in-app dialog; otherwise its files are checked and it is launched or downloaded.
            if (!AppPreferences.isListPoiAroundMe(downloadKey, applicationContext)
                    && !AppPreferences.hasCityAreaNameTranslated(downloadKey, applicationContext)
                    && !showsAccommodations) {
                // The translated-category flag is set to true for the dialog path and to false for
                // the file-check path, before either one starts.
                AppConfig.setCategoryPoiTranslated(true, applicationContext);
                Navigator.getInstance();
                final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                new GuideOptionsDialogFragment().show(supportFragmentManager, GuideOptionsDialogFragment.class.toString());
            } else {
                AppConfig.setCategoryPoiTranslated(false, applicationContext);
                // The file check gets this holder, so the task can reach the row that was tapped.
                new FileCheckTask(this).execute(new Void[0]);
            }
        }
    }
}
