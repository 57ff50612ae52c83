package com.velbevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import com.quito.guide.R;
import com.velbevik.enums.ChangeType;
import com.velbevik.enums.LocateMode;
import com.velbevik.enums.MapMode;
import com.velbevik.types.BrowserAction;
import com.velbevik.types.BrowserMode;
import com.velbevik.view.*;
import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellatec.track.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmokeScratch {

    static void report(String what, Throwable t) {
        StringBuilder b = new StringBuilder("SMOKEFAIL " + what + ": " + t);
        Throwable c = t;
        while (c.getCause() != null && c.getCause() != c) {
            c = c.getCause();
            b.append("\n   caused by ").append(c);
        }
        int n = 0;
        for (StackTraceElement e : c.getStackTrace()) {
            b.append("\n     at ").append(e);
            if (++n > 14) break;
        }
        System.out.println(b);
    }

    @Test
    public void layouts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(app);
        GuideContent.install();
        String[] names = new File("src/main/res/layout").list();
        Arrays.sort(names);
        int ok = 0, bad = 0;
        for (String f : names) {
            String name = f.replace(".xml", "");
            int id = app.getResources().getIdentifier(name, "layout", app.getPackageName());
            boolean frag = new String(java.nio.file.Files.readAllBytes(new File("src/main/res/layout/" + f).toPath()), "UTF-8").contains("<fragment");
            try {
            Activity host = frag ? Robolectric.buildActivity(EditFieldActivity.class, new Intent(app, EditFieldActivity.class)).create().get() : null;
            if (frag) inflater = host.getLayoutInflater(); else inflater = LayoutInflater.from(app);
                FrameLayout parent = new FrameLayout(frag ? host : app);
                try {
                    inflater.inflate(id, parent, false);
                } catch (android.view.InflateException e) {
                    if (String.valueOf(e.getMessage()).contains("merge")) {
                        inflater.inflate(id, parent, true);
                    } else {
                        throw e;
                    }
                }
                ok++;
            } catch (Throwable t) {
                bad++;
                report("LAYOUT " + name + (frag ? " [fragment host]" : ""), t);
            }
        }
        System.out.println("SMOKE layouts ok=" + ok + " bad=" + bad);
    }

    static Map<String, Consumer<Activity>> nav() {
        final Navigator n = Navigator.getInstance();
        Map<String, Consumer<Activity>> m = new LinkedHashMap<>();
        m.put("AddAPoiActivity", a -> n.startAddPoi(-1, -1, -1, -1, a, false, -1, false));
        m.put("AddAPoiEditActivity", a -> n.startAddPoi(1, -1, -1, -1, a, false, -1, true));
        m.put("AlertDialogValidationActivity", a -> n.showValidationAlert(a, "T", "M", "L", "R", 5));
        m.put("AugmentedRealityActivity", a -> n.startAugmentedReality(a));
        m.put("CameraActivity", a -> Navigator.takePhoto(a));
        m.put("CurrencyConverterActivity", a -> n.startCurrencyConverter(a));
        m.put("DialogChangePicturePoiActivity", a -> n.startChangePoiPicture(a, 1));
        m.put("DialogShareItineraryLinkActivity", a -> n.startShareItinerary(a, false));
        m.put("DialogShareTripLinkActivity", a -> n.startShareTrip(a));
        m.put("EditFieldActivity", a -> n.startEditField(a));
        m.put("EditPictureCommentActivity", a -> Navigator.startEditPictureComment(a, "c"));
        m.put("GetUserMessageActivity", a -> a.startActivityForResult(new Intent(a, GetUserMessageActivity.class).putExtra("previous_message_key", "m"), 34));
        m.put("GoogleMapViewActivity", a -> n.startMapView(a, false, 1, null));
        m.put("GuideAboutWebViewActivity", a -> n.startAboutWebView(a, "<p>x</p>", "T", null));
        m.put("GuideAboutYourVoyageActivity", a -> n.startAboutVoyage(a, "text", "T"));
        m.put("GuideAdsActivity", a -> n.startAds(a));
        m.put("GuideAroundMeActivity", a -> n.startAroundMe(a));
        m.put("GuideBookingDateActivity", a -> n.startBookingDate(a, "Poi", "http://x.example/"));
        m.put("GuideBookingWebViewActivity", a -> n.startBookingWebView(-1, a, "T", "http://x.example/"));
        m.put("GuideBrowserCheckInListActivity", a -> n.startCheckInList(a));
        m.put("GuideBrowserCouponListActivity", a -> n.startCouponList(a, 1, null));
        m.put("GuideBrowserListActivity", a -> n.startBrowserList(a, false, BrowserMode.GUIDE, 1, -1));
        m.put("GuideBrowserListPassTourActivity", a -> n.startPassTourList(0, a));
        m.put("GuideBrowserMapActivity", a -> Navigator.startBrowserMap(a));
        m.put("GuideBrowserMapCheckInActivity", a -> n.startCheckInMap(a));
        m.put("GuideBrowserMapNearMyAccomodationActivity", a -> n.startNearAccommodationMap(a));
        m.put("GuideBrowserMapOnMyWayActivity", a -> n.startOnMyWayMap(a));
        m.put("GuideBrowserNearAccomodationListActivity", a -> n.startNearAccommodationList(0, a));
        m.put("GuideBrowserOnMyWayListActivity", a -> n.startOnMyWayList(0, a));
        m.put("GuideChooserMtripLoginActivity", a -> n.startChooserLogin(49, a, 49));
        m.put("GuideContainerPanelListActivity", a -> n.startPanelList(a));
        m.put("GuideGeneralInfoListActivity", a -> n.startGeneralInfo(a, "Info", "1"));
        m.put("GuideGetUserCommentActivity", a -> n.startGetUserComment("t", a));
        m.put("GuideHtmlPoiBrowserCouponActivity", a -> n.startCouponBrowser(a));
        m.put("GuideHtmlPoiBrowserCouponMapActivity", a -> n.startCouponMap(a));
        m.put("GuideHtmlPoiBrowserCouponRelatedActivity", a -> n.startCouponRelated(a, new Intent(a, GuideActivity.class)));
        m.put("GuideHtmlPoiBrowserCouponSingleActivity", a -> n.startCouponSingleBrowser(null, 1, a));
        m.put("GuideJoinMtripActivity", a -> n.startJoinMtrip(-1, a, 50));
        m.put("GuideLoadTripActivity", a -> n.startLoadTrip(a, false));
        m.put("GuideLoadVoyageActivity", a -> n.startLoadVoyage(a));
        m.put("GuideLoginActivity", a -> n.startLogin(a, 50));
        m.put("GuideLoginMainActivity", a -> n.startLoginMain(a, 50));
        m.put("GuideLoginRegisterActivity", a -> n.startAccountFlow(55, a, 55));
        m.put("GuideMoreSubwayActivity", a -> Navigator.startSubway(a, "subway.png"));
        m.put("GuideMtripLoginActivity", a -> n.startMtripLogin(a, 49));
        m.put("GuideNearByPlaceActivity", a -> n.startNearByPlace(false, 1, 1, a, null));
        m.put("GuideOthersDestinationsActivity", a -> n.startOtherDestinations(a, "<p>x</p>", "T"));
        m.put("GuidePoiPhotoActivityNew", a -> n.startPhotoGallery(a, 1, new Intent(a, GuideActivity.class)));
        m.put("GuidePoiPhotoEditPictureCommentActivity", a -> n.startPoiPhotoEditComment(a, "k"));
        m.put("GuideRateReviewActivity", a -> Navigator.startRateReview(a, 1, false, false));
        m.put("GuideSearchArticleListActivity", a -> n.startSearchArticles(a, "T", "1", true, -1));
        m.put("GuideSuggestedItineraryActivity", a -> n.startSuggestedItinerary(a));
        m.put("GuideTreeArticleListActivity", a -> n.startTreeArticles(a, "T", "1", null, false, 100));
        m.put("GuideTripJournalActivity", a -> n.startTripJournalView(a, false));
        m.put("GuideTripJournalAddPictureDActivity", a -> n.startAddPictureDialog(a));
        m.put("GuideTripJournalEditNoteActivityNEW", a -> n.startJournalEditNote(a, false, 7, 1, true, -1, System.currentTimeMillis(), true));
        m.put("GuideTripJournalEditNoteOnlyActivity", a -> n.startJournalEdit(a, -1, 0));
        m.put("GuideTripJournalMainActivity", a -> n.startJournalEntry(a, false));
        m.put("GuideTripJournalMainSelectionActivity", a -> n.startJournalSelection(a));
        m.put("GuideTripJournalShareJournalLinkDialogActivity", a -> n.startShareJournal(a));
        m.put("GuideUsersReviewActivity", a -> n.startUsersReview(a, 1, new Intent(a, GuideActivity.class)));
        m.put("GuideVoyageActivity", a -> n.startVoyage(a, false));
        m.put("GuideVoyageDocumentsActivity", a -> n.startVoyageDocuments(a));
        m.put("GuideVoyageSelectionActivity", a -> n.startVoyageSelection(a));
        m.put("GuideYourAgencyActivity", a -> n.startYourAgency(a));
        m.put("InfoTabWebViewActivity", a -> n.startInfoTabWebView(a, "<p>x</p>", "T", null));
        m.put("InternalWebViewPageActivity", a -> n.startInternalWebView(a, true, "T", "http://x.example/"));
        m.put("LocateOnMapActivity", a -> n.startLocateOnMap(a, 10.0, 20.0, 14, 1, 0, LocateMode.FOR_ROUTAGE_POI_DETAIL));
        m.put("LocateOnOnlineMapActivity", a -> n.startLocateOnline(10.0, 20.0, a));
        m.put("LocatePOIOnMapActivity", a -> n.startLocatePoiMap(a, false, 1, -1, MapMode.LOCATE_POI, false, 0, GuideActivity.class, null));
        m.put("LocatePOIOnOnlineMapActivity", a -> n.startLocatePoiOnlineMap(a, 1, 1, MapMode.LOCATE_POI_PICTURE, 0, new Intent(a, GuideActivity.class)));
        m.put("MapViewActivity", a -> n.startExplorationMap(a, false));
        m.put("MapViewRoutingActivity", a -> n.startTripWithLimit(1, 2, MapMode.ROUTAGE, a));
        m.put("MorePanelHelpListActivity", a -> n.startMorePanelHelp(a));
        m.put("MorePanelListActivity", a -> n.startMorePanel(a));
        m.put("MoreSearchPoiListActivity", a -> n.startMoreSearchPoi(a));
        m.put("MoreSettingsActivity", a -> n.startMoreSettings(a));
        m.put("MyTripActivity", a -> n.startTripFromDao(a, ((AbstractMtripActivity) a).getTripDao()));
        m.put("SavedItemsActivity", a -> n.startSavedItems(a));
        m.put("ShareItemsDetailActivity", a -> n.startItemsDetail(a));
        m.put("ShareJournalProgressActivity", a -> n.startShareJournalProgress(a));
        m.put("ShareProgressActivity", a -> a.startActivityForResult(new Intent(a, ShareProgressActivity.class), 46));
        m.put("SubmitChangeActivity", a -> n.startSubmitChange("t", ChangeType.OPENING_HOURS, a));
        m.put("SynchronisationTaskUpdateActivity", a -> n.startSyncTaskUpdate(a));
        m.put("TripActivity", a -> n.startTripActivity(a, false));
        m.put("TripActivitySwitchActivity", a -> n.startTripSwitch(a));
        m.put("TripGeniusActivity", a -> n.startTripGenius(a, false, -1));
        m.put("TripMapActivity", a -> n.startTripMap(a, false));
        m.put("TripMapSwitchActivity", a -> n.startTripSwitchMap(a));
        m.put("TripSettingActivity", a -> n.startTripSettings(a));
        m.put("WebViewActivity", a -> n.startWebView(a, "<p>x</p>", "T", null, false));
        m.put("WebViewDescriptionActivity", a -> n.startWebViewDescription(a, "<p>x</p>", "T", 1));
        m.put("DialogShareAlbumActivity", a -> n.startAlbumShare(a, true, true));
        m.put("DialogSendPostCardActivity", a -> n.startPostCard(1, a, BrowserAction.GUIDE_BROWSER, GuideActivity.class, null));
        m.put("WriteYourMessageActivity", a -> Navigator.startGetUserMessage(a, "m"));
        m.put("GuidePublishJournalActivity", a -> n.startPublishJournal(a));
        m.put("GuideTripJournalSettingsActivity", a -> n.startTripJournalSettings(a));
        m.put("GuideUpdateSyncActivity", a -> n.startUpdateSync(a, false));
        return m;
    }

    static android.widget.AdapterView<?> findList(android.view.View v) {
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getCount() > 0) return (android.widget.AdapterView<?>) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.AdapterView<?> f = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    static void clickFirstRow(Activity a, String simple) {
        String step = "find list";
        try {
            android.view.View root = a.getWindow().getDecorView();
            root.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            android.widget.AdapterView<?> list = findList(root);
            if (list == null) {
                android.view.View rv = findRecycler(root);
                if (rv == null) return;
                while (shadowOf(a).getNextStartedActivity() != null) { }
                step = "click first recycler row";
                android.view.View c = ((android.view.ViewGroup) rv).getChildAt(0);
                while (!c.isClickable() && c instanceof android.view.ViewGroup && ((android.view.ViewGroup) c).getChildCount() > 0) c = ((android.view.ViewGroup) c).getChildAt(0);
                c.performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                openNext(a, simple);
                return;
            }
            while (shadowOf(a).getNextStartedActivity() != null) { }
            int pos = 0;
            if (list instanceof android.widget.ListView) pos = ((android.widget.ListView) list).getHeaderViewsCount();
            while (pos < list.getCount() && list.getAdapter() instanceof android.widget.ListAdapter && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(pos)) pos++;
            if (pos >= list.getCount()) return;
            step = "click row " + pos + " of " + list.getClass().getSimpleName();
            android.view.View row = list.getAdapter().getView(pos, null, list);
            list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            openNext(a, simple);
        } catch (Throwable t) {
            report("ROW " + simple + " " + step, t);
        }
    }

    static android.view.View findRecycler(android.view.View v) {
        if (v.getVisibility() != android.view.View.VISIBLE) return null;
        if (v instanceof android.support.v7.widget.RecyclerView && ((android.view.ViewGroup) v).getChildCount() > 0) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = findRecycler(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    static void openNext(Activity a, String simple) {
        String step = "next";
        try {
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null || next.getComponent() == null || !next.getComponent().getClassName().startsWith("com.velbevik")) {
                System.out.println("SMOKEROW " + simple + " row -> " + next);
                return;
            }
            step = "open " + next.getComponent().getShortClassName();
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(type, next).setup();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("SMOKEROWOK " + simple + " row -> " + type.getSimpleName());
        } catch (Throwable t) {
            report("ROW " + simple + " " + step, t);
        }
    }

    static String only = System.getProperty("smoke.only", "");

    @Test
    public void screens() throws Exception {
        String manifest = new String(java.nio.file.Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
        Matcher mt = Pattern.compile("activity\\s+android:name=\"([\\w.]+)\"").matcher(manifest);
        Map<String, Consumer<Activity>> nav = nav();
        int ok = 0, bad = 0;
        while (mt.find()) {
            String cls = mt.group(1);
            String simple = cls.substring(cls.lastIndexOf('.') + 1);
            if (!only.isEmpty() && !Arrays.asList(only.split(",")).contains(simple)) continue;
            Intent intent;
            String how;
            try {
                Application app;
                try {
                    app = (Application) GuideContent.install();
                } catch (IllegalStateException e) {
                    System.out.println("SMOKEINSTALLRETRY " + simple);
                    Thread.sleep(500);
                    app = (Application) GuideContent.install();
                }
                Activity home = null;
                if (simple.equals("GuideContainerSplashScreenActivity")) {
                    intent = new Intent(Intent.ACTION_MAIN).setClassName(app, cls);
                    how = "launcher";
                } else {
                    Navigator.getInstance().startGuide(app);
                    Intent hi = shadowOf(app).getNextStartedActivity();
                    home = Robolectric.buildActivity(GuideActivity.class, hi).setup().get();
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    while (shadowOf(home).getNextStartedActivity() != null) { }
                    Consumer<Activity> c = nav.get(simple);
                    if (simple.equals("LocateOnMapSKActivity")) c = a -> Navigator.getInstance().startLocateOnMap(a, 10.0, 20.0, 14, 1, 0, LocateMode.FOR_ROUTAGE_POI_DETAIL);
                    if (c != null) {
                        c.accept(home);
                        intent = shadowOf(home).getNextStartedActivity();
                        if (simple.equals("LocateOnMapSKActivity")) intent.setClassName(app, cls);
                        how = "navigator";
                    } else {
                        intent = new Intent(home, Class.forName(cls));
                        how = "plain";
                    }
                }
                if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls)) {
                    System.out.println("SMOKENOTE " + simple + " navigator gave " + intent);
                    if (intent == null || intent.getComponent() == null) {
                        intent = new Intent(app, Class.forName(cls));
                        how = "plain-fallback";
                    }
                }
            } catch (Throwable t) {
                bad++;
                report("SETUP " + simple, t);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity a = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(android.os.Looper.getMainLooper()).idle();
                ok++;
                System.out.println("SMOKEOK " + simple + " (" + how + ")");
                clickFirstRow(a, simple);
            } catch (Throwable t) {
                bad++;
                report("SCREEN " + simple + " (" + how + ")", t);
            }
        }
        System.out.println("SMOKE screens ok=" + ok + " bad=" + bad);
    }
}
