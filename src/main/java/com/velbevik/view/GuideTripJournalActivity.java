/*
 * Shows the trip journal either as a paged list or on a map, kept in step with a date picker
 * fragment, and offers buttons to publish, add photos or entries and open settings. The chosen
 * view mode is stored in settings and read back by updateSelectedIndex, so the toggle handler must
 * write it before switching views. Photos from the gallery or camera come back through
 * onActivityResult and are saved as journal entries on a background task. Their date is then
 * stored and the screen restarted. Facebook sharing is built in prepareShareBundle and queued for
 * later in queueShare. Both take the pending POI id from settings and clear it, so each request is
 * handled once.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velbevik.Navigator;
import com.velbevik.data.FacebookLoginTask;
import com.velbevik.model.PoiItem;
import com.velbevik.model.PointOfInterest;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.calendar.DateSelectionListener;
import com.velbevik.view.component.calendar.JournalDateFragment;
import com.velbevik.view.fragment.GoogleJournalMapFragment;
import com.velbevik.view.fragment.JournalFragmentListener;
import com.velbevik.view.fragment.OnSubjectClickListener;
import com.velbevik.view.fragment.SubjectListFragment;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.TripJournalMapFragment;
import com.velbevik.view.fragment.TripJournalPagerFragment;
import com.quito.guide.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class GuideTripJournalActivity extends AbstractFacebookActivity
  implements DateSelectionListener, JournalFragmentListener, OnSubjectClickListener, OnItemChosenListener {

   /**
    * Label of the publish button, set to Sync or Publish by refresh and nulled in onDestroy, so
    * users must check for null.
    */
   private TextView publishTripTextView;
   /**
    * Date selector whose selected index drives which page or map date is shown; nulled in
    * onDestroy.
    */
   JournalDateFragment journalDateFragment;

   @Override
   protected final void initServices(Bundle savedInstanceState) {
      super.initServices(savedInstanceState);
      setContentView(R.layout.guide_trip_journal_activity);

      // no journal available: leave this screen
      if(!getJournalDao().hasEntriesOnMain()){
         // handleBack clears the stored tab and map-mode keys and opens the journal entry screen;
         // the return skips all the view setup below.
         handleBack();
         return;
      }

      this.journalDateFragment = (JournalDateFragment) getSupportFragmentManager().findFragmentById(R.id.journalDateFragment);
      publishTripTextView = (TextView) findViewById(R.id.publishTripTV);

      View publishTripBtn = findViewById(R.id.publishTripBtn);
      // Publish is offered only when the journal DAO allows it; otherwise the button takes no
      // space.
      publishTripBtn.setVisibility(getJournalDao().canPublish() ? View.VISIBLE : View.GONE);
      publishTripBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Offline, nothing happens beyond the prompt. Logged-in users either re-share an
            // already published journal or publish it. Others go to login with request code 53,
            // and case 53 in onActivityResult resumes publishing once the login succeeds.
            boolean isMode = checkNetworkOrPrompt(R.string.You_are_not_connected_to_the_Internet);
            if(isMode) {
                  if(FacebookLoginTask.isLoggedIn(getApplicationContext())){
                     if(getJournalDao().isPublished()){
                        Navigator.getInstance().startShareJournalProgress(GuideTripJournalActivity.this);
                     } else {
                        Navigator.getInstance().startPublishJournal(GuideTripJournalActivity.this);
                     }
                  } else {
                     Navigator.getInstance().join(53, GuideTripJournalActivity.this, 53);
                  }
            }
         }
      });

      View ivSettings = findViewById(R.id.settingsIV);
      ivSettings.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Navigator.getInstance().startTripJournalSettings(GuideTripJournalActivity.this);
         }
      });

      final ToggleButton mapBtn = (ToggleButton) findViewById(R.id.mapBtn);
      mapBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The flag is written before switchView and updateSelectedIndex because
            // updateSelectedIndex reads the mode from settings, not from the button. Reversing the
            // order would update the fragment of the old mode.
            settings.putBoolean("IS_MAP_MODE"+GuideTripJournalActivity.class.getName(), mapBtn.isChecked());
            switchView(mapBtn.isChecked());
            updateSelectedIndex(journalDateFragment.getSelectedIndex());
         }
      });

      // Without a camera the photo button is hidden and gets no listener.
      boolean cameraAwailable = StringUtils.hasCamera(getApplicationContext());
      if(!cameraAwailable) {
         findViewById(R.id.takePictureBtn).setVisibility(View.GONE);
      }
      else {
        findViewById(R.id.takePictureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.getInstance().takePhoto(GuideTripJournalActivity.this);
            }
        });
      }

      findViewById(R.id.addNewEntryBtn).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Navigator.getInstance().showJournalShareDialog(GuideTripJournalActivity.this);
         }
      });

      // Restores the saved mode, defaulting to list mode when no flag is stored. setChecked does
      // not fire the click listener, so switchView is called explicitly below with the same value.
      boolean isMapMode = settings.getBoolean("IS_MAP_MODE"+GuideTripJournalActivity.class.getName(), false);
      mapBtn.setChecked(isMapMode);

      ToolBarFragment toolbarFrg = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
      toolbarFrg.selectTab(R.id.shareRL);
      switchView(mapBtn.isChecked());
      // Sets the publish label for the current published state.
      refresh();

      // A POI id kept by onActivityResult case 249 before the restart: it stays stored for the
      // share methods, which read and clear it, so the Facebook publish runs a single time.
      int idPoi = settings.getShareOnFb();
      if(idPoi > 0){
         this.poiId = idPoi;
         publishOnFacebook(310);
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // With these cleared, refresh and onItemRemoved, which check for null, do nothing after
      // destruction.
      this.publishTripTextView = null;
      this.journalDateFragment = null;
   }

   /**
    * Has offline mode.
    */
   @Override
   public final boolean hasOfflineMode() {
      return false;
   }

   @Override
   protected final ImageLoader createUiComponent() {
      // Created once and reused; the placeholder is hidden for every image this loader shows.
      if (uiComponent == null) {
         uiComponent = new ImageLoader();
         uiComponent.setPlaceholderVisibility(View.GONE);
      }
      return uiComponent;
   }

   /**
    * Handle back navigation.
    */
   @Override
   protected final void handleBack() {
      // Removing the map-mode key makes the next visit open in list mode, since initServices
      // defaults the flag to false.
      settings.removeKeys(new String[] { "SELECTED_TAB_INDEX"+getClass().getName(), "IS_MAP_MODE"+GuideTripJournalActivity.class.getName() });
      settings.putBoolean("is_edit_mode", false);
      Navigator.getInstance().startJournalEntry(this, true);
   }

   /**
    * onPrevious, onNext and onDateSelected all forward the new index unchanged, so the date picker
    * and the shown fragment stay on the same day.
    */
   @Override
   public final void onPrevious(int selectedIndex) {
      updateSelectedIndex(selectedIndex);
   }

   @Override
   public final void onNext(int selectedIndex) {
      updateSelectedIndex(selectedIndex);
   }

   @Override
   public final void onDateSelected(int index) {
      updateSelectedIndex(index);
   }

   public final void updateSelectedIndex(int index) {
      // Reads the persisted mode, so it only matches the fragment switchView last showed if the
      // flag was saved first.
      boolean isMapMode = settings.getBoolean("IS_MAP_MODE"+GuideTripJournalActivity.class.getName(), false);
      if(isMapMode) {
         Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
         if(fragment != null){
            // The map fragment class is chosen by the same isBillingRequired test as in
            // switchView, so the cast matches the instance created there. A fragment not yet added
            // is skipped.
            if(isBillingRequired()) {
               ((GoogleJournalMapFragment) fragment).updateCounts(journalDateFragment.getDateAt(index));
            } else {
               ((TripJournalMapFragment) fragment).showDate(journalDateFragment.getDateAt(index));
            }
         }
      } else {
         // In list mode the date index is used directly as the pager page, so date index 3 shows
         // page 3.
         Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
         if(fragment != null) {
            ((TripJournalPagerFragment) fragment).setPage(index);
         }
      }
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
      // Non-OK results skip the switch but still reach refresh and the superclass call below.
      if (resultCode == Activity.RESULT_OK) {
         switch (requestCode) {
         case 81:
            // Gallery pick: the entry is built and saved off the UI thread, between
            // sendHandlerMessage(93) and sendDelayedMessage(93).
            final Uri selectedGalleryImageURI = imageReturnedIntent.getData();
              new AsyncTask<Void, Integer, PoiItem>() {
               private final boolean showToast = true;
               private final Uri imageUri = selectedGalleryImageURI;

               @Override
               protected void onPreExecute() {
                  sendHandlerMessage(93);
               }

               @Override
               protected final PoiItem doInBackground(Void... arg0) {
                  return queryImageDate();
               }

               private PoiItem queryImageDate() {
                  Cursor cursor = null;
                  // Starts from a fresh item of type 1 with a new local PNG name. Coordinates are
                  // filled only when a recent location fix exists and are otherwise left at their
                  // defaults.
                  PoiItem journalEntry = new PoiItem(1);
                  journalEntry.photoPath = AppUtils.newLocalPngName();

                  Location lastBestLocation = GeoUtils.findRecentLocation(getApplicationContext());
                  boolean hasLocation = lastBestLocation != null;
                  if(hasLocation) {
                     journalEntry.latitude = lastBestLocation.getLatitude();
                     journalEntry.longitude = lastBestLocation.getLongitude();
                  }
                  try {
                     // DATE_ADDED is in seconds, so it is multiplied by 1000 for milliseconds:
                     // 1,000 s becomes 1,000,000 ms. If the column is missing or the query throws,
                     // the entry keeps no time, but the image is still saved below.
                     String[] projection = { MediaStore.Images.Media.DATE_ADDED };
                     cursor = getContentResolver().query(imageUri, projection, null, null, null);

                     cursor.moveToFirst();
                     int column_index = cursor.getColumnIndex(projection[0]);
                     if(column_index != -1){
                        long dateTaken = cursor.getLong(column_index);
                        journalEntry.setNormalizedTime(dateTaken*1000);
                     }
                     cursor.close();
                  } catch(Exception ex){
                  } finally {
                     if(cursor != null) {
                        cursor.close();
                     }
                  }
                  getJournalDao().saveImageFromUri(journalEntry, imageUri, getApplicationContext(), null, getTripDao());
                  return journalEntry;
               }

               @Override
               protected void onPostExecute(PoiItem journalEntry) {
                  // Falls back to the current time when the entry has no date; saveJournalDate
                  // stores it and restarts the screen.
                  Date photoDate = journalEntry != null && journalEntry.getDate() != null ? journalEntry.getDate() : new Date();
                  if(photoDate != null) {
                     saveJournalDate(photoDate.getTime());
                  }
                  sendDelayedMessage(93);
                  if(showToast){
                     MtripUtils.showShortToast(GuideTripJournalActivity.this, R.string.Added_to_your_Journal);
                  }
               }
            }.execute();
            break;
         case 84:
             // Camera shot: the file path saved in settings under C_IMAGE_FILE_NAME_ is turned
             // into a file URI.
             final Uri selectedImageURI = Uri.fromFile(new File(settings.getString("C_IMAGE_FILE_NAME_")));
              new AsyncTask<Void, Integer, PoiItem>() {
               private final Uri imageUri = selectedImageURI;

               @Override
               protected void onPreExecute() {
                  sendHandlerMessage(93);
               }

               @Override
               protected final PoiItem doInBackground(Void... arg0) {
                  return queryImageDateDelayed();
               }

               private PoiItem queryImageDateDelayed() {
                  Cursor cursor = null;
                  PoiItem journalEntry = new PoiItem(1);
                  try {
                     // Waits 1.5 s on the background thread before reading the image. If the
                     // activity is finishing by then, it returns null, and the save call below is
                     // never reached.
                     Thread.sleep(1500);
                     if(isFinishing()) {
                        return null;
                     }

                     journalEntry.photoPath = AppUtils.newLocalPngName();

                     Location lastBestLocation = GeoUtils.findRecentLocation(getApplicationContext());
                     boolean hasLocation = lastBestLocation != null;
                     if(hasLocation) {
                        journalEntry.latitude = lastBestLocation.getLatitude();
                        journalEntry.longitude = lastBestLocation.getLongitude();
                     }

                     String[] projection = { MediaStore.Images.Media.DATE_ADDED };
                     cursor = getContentResolver().query(imageUri, projection, null, null, null);

                     cursor.moveToFirst();
                     int column_index = cursor.getColumnIndex(projection[0]);
                     if(column_index != -1){
                        long dateTaken = cursor.getLong(column_index);
                        journalEntry.setNormalizedTime(dateTaken*1000);
                     }
                     cursor.close();
                  } catch(Exception ex){
                  } finally {
                     if(cursor != null) {
                        cursor.close();
                     }
                  }
                  getJournalDao().saveImageFromUri(journalEntry, imageUri, getApplicationContext(), null, getTripDao());
                  return journalEntry;
               }

               @Override
               protected void onPostExecute(PoiItem journalEntry) {
                  // A finishing activity is not restarted; otherwise the entry's date, or now, is
                  // saved as in the gallery case. Unlike case 81, no progress message or toast is
                  // sent here.
                  if(!isFinishing()){
                     Date photoDate = journalEntry != null && journalEntry.getDate() != null ? journalEntry.getDate() : new Date();
                     if(photoDate != null) {
                        saveJournalDate(photoDate.getTime());
                     }
                  }
               }
            }.execute();
            break;
         // For this code only refresh and the superclass call run.
         case 44:
            break;
         case 249:
            final String KY_JOURNAL_ON_FACEBOOK = "send_by_fbk";
            // The entry date from the result is stored first, which also restarts the screen
            // through saveJournalDate.
            long date = imageReturnedIntent.getLongExtra("date", -1L);
            saveJournalDate(date);
            String action = imageReturnedIntent != null ? imageReturnedIntent.getAction() : "";
            // Only the send_by_fbk action, compared ignoring case, leads to publishing. A positive
            // POI id is persisted before restarting. The early return skips refresh and the
            // superclass call; a non-positive id just returns.
            boolean isPublishing = KY_JOURNAL_ON_FACEBOOK.equalsIgnoreCase(action);
            if(isPublishing){
               if(imageReturnedIntent != null){
                  poiId = imageReturnedIntent.getIntExtra("ID_POI_KEY", -1);
               }
               if(poiId > 0){
                  settings.setShareOnFb(poiId);
                  restartActivity();
               }
               return;
            }
            break;
         case 36:
            // Returns right after starting the share screen, so refresh and the superclass call
            // are skipped.
            Navigator.getInstance().startShareJournal(this);
            return;
         case 53:
             // Result of the login started by the publish button: publishing resumes only if the
             // user is now logged in. Otherwise the switch ends and the screen refreshes.
             if(FacebookLoginTask.isLoggedIn(getApplicationContext())){
                 Navigator.getInstance().startPublishJournal(this);
                 return;
             }
             break;

         default:
            // For any other request code, reselects the current date in the date fragment.
            if(journalDateFragment != null){
               journalDateFragment.selectDate(journalDateFragment.getSelectedDate());
            }
            break;
         }
      }
      refresh();
      super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
   }

   @Override
   protected final void prepareShareBundle(int shareType) {
      // The whole body sits in a try whose catch is empty, so any exception ends the method with
      // no share and no message.
      try {
         // Picture share needs a stored picture name. When photo sharing is available the bitmap
         // is posted directly; otherwise the single path is sent as an album through
         // ShareAlbumTask.
         if(shareType == 3041) {
            String imagePath = settings.getFbSharePicName();
            if (!StringUtils.isEmpty(imagePath)) {
               ArrayList<String> files = new ArrayList();
               files.add(imagePath);
               if(canSharePhoto){
                  Bitmap localPath = getJournalDao().getBitmap(imagePath);
                  tripDatabase.getPictureCaption(imagePath);
                  sharePhoto(localPath, shareType);
               } else {
                  new ShareAlbumTask(GuideTripJournalActivity.this).execute(files);
               }
            }
         } else {
            // Other types take the pending POI id and clear it at once, so each stored request is
            // handled a single time. If it was already published, only a toast is shown.
            poiId = settings.getShareOnFb();
            if(poiId > 0){
               settings.clearShareOnFb();
               if(getJournalDao().isSharedOnFacebook(getTripDao().getIdMtripByPk(poiId))) {
                  MtripUtils.showShortToast(GuideTripJournalActivity.this, R.string.Published_on_Facebook);
                  return;
               }
               PointOfInterest pointOfInterest = getTripDao().loadAttractionDetails(poiId);
               // Nothing is shared when the POI cannot be loaded or the type is not 304, 310 or
               // 314.
               if(pointOfInterest != null) {
                  switch (shareType) {
                     case 304:
                        // Link share built from the POI. The picture URL ends in the POI id, so id
                        // 12 gives .../redirect_to_poi_picture/12. The name joins the attraction
                        // name and the guide title with " - ".
                        final int cpt = pointOfInterest.poiId;
                        sendHandlerMessage(93);
                        Bundle bundleShareOnTrip = new Bundle();
                        bundleShareOnTrip.putString("link", MtripUtils.ensureHttpPrefix("http://www.tourism-portal.example"));
                        bundleShareOnTrip.putString("caption", MtripUtils.getHttpOrigin("http://www.tourism-portal.example"));
                        bundleShareOnTrip.putString("picture", "http://www.travel-app.example/redirect_to_poi_picture/" + cpt);
                        bundleShareOnTrip.putString("name", getTripDao().getAttractionName(cpt) + " - " + getTripDao().getGuideTitle(true));
                        shareLink(bundleShareOnTrip, shareType);
                        break;

                     case 310:
                        final PointOfInterest item = pointOfInterest;
                        // Journal-note share: the text comes from the place's journal note, and an
                        // empty title falls back to the default empty string. The picture URL uses
                        // the note's typeId rather than the POI id.
                        PoiItem journalEntry2 = getJournalDao().getNoteByPlace(item.poiId);
                        String tripName = getTripDao().getGuideTitle(true);
                        Bundle bundlePublishJournal = new Bundle();
                        bundlePublishJournal.putString("link", MtripUtils.ensureHttpPrefix("http://www.tourism-portal.example"));
                        bundlePublishJournal.putString("caption", MtripUtils.getHttpOrigin("http://www.tourism-portal.example"));
                        if(!StringUtils.isEmpty(journalEntry2.title)) {
                           bundlePublishJournal.putString("description", AppUtils.orDefault(journalEntry2.title, ""));
                        } else {
                           bundlePublishJournal.putString("description", MtripUtils.getDefaultEmptyString());
                        }
                        bundlePublishJournal.putString("message", getString(R.string.Check_out_the_place_I_have_visited_during_my_trip,
                           MtripUtils.resolveStringResource(tripName, getApplicationContext())));
                        bundlePublishJournal.putString("picture", "http://www.travel-app.example/redirect_to_poi_picture/" + journalEntry2.typeId);
                        bundlePublishJournal.putString("name", journalEntry2.city+" - "+tripName);
                        shareLink(bundlePublishJournal, shareType);
                        break;

                     case 314:
                        final PointOfInterest ptm = pointOfInterest;
                        Context ctx = getApplicationContext();
                        PoiItem entry = getJournalDao().getNoteByPlace(ptm.poiId);
                        String currentLocale = AppPreferences.getLocale(ctx).getLanguage();
                        // Visit share: the title is looked up for the current locale's language,
                        // and the date falls back to now. The URL is built from the note's typeId,
                        // the language and the guide slug: typeId 7, language en and slug s give
                        // .../redirect_to_poi/7/en/s.
                        String translatedTitle = getTripDao().getTranslatedName(getTripDao().findPrimaryKey(entry.typeId, "zattraction"), currentLocale);
                        Date visitedDate = entry.getDateOrNow();
                        String visitLocation = getTripDao().getGuideSlug();
                        String visitUrl = "http://portal.tourism-portal.example" + "/redirect_to_poi/" + entry.typeId + "/" + currentLocale + "/" + visitLocation;
                        String visitTitle = translatedTitle != null ? translatedTitle : null;
                        String visitPicUrl = getTripDao().getPictureUrl(entry.typeId);
                        String visitDescription = entry.title;
                        new SharedJournalEntryHolder(this, entry);

                        shareVisit(shareType, visitedDate, visitUrl, visitTitle, visitPicUrl, visitDescription);
                        break;

                     default:
                        break;
                  }
               }
            }
         }

      } catch (Exception e) {
      }
   }

   @Override
   protected final void queueShare(int shareType) {
      // Stores the share as a post for later sending instead of posting it now. The closing toast
      // appears only when the switch breaks, not on the early returns.
      try {
         PoiItem entry;
         switch (shareType) {
            case 304:
               // The picture entry is queued under the key picture_ plus its local path and marked
               // as a journal entry.
               Bundle bundleShareOnJournal = new Bundle();
               String picturePath = settings.getFbSharePicName();
               bundleShareOnJournal.putString("picture_local", picturePath);
               bundleShareOnJournal.putString("is_journal_entry", "true");
               getTripDao().savePost("picture_" + picturePath, bundleShareOnJournal);
               break;

            case 310:
            case 314:
               // The pending id is handled as in prepareShareBundle: it is read and cleared once,
               // and an already published or missing POI returns with no queued post. Both 310 and
               // 314 queue the journal-note bundle, keyed check_in_ plus the note id.
               poiId = settings.getShareOnFb();
               if(poiId > 0){
                  settings.clearShareOnFb();
                  if(getJournalDao().isSharedOnFacebook(getTripDao().getIdMtripByPk(poiId))) {
                     MtripUtils.showShortToast(GuideTripJournalActivity.this, R.string.Published_on_Facebook);
                     return;
                  }
                  PointOfInterest pointOfInterest = getTripDao().loadAttractionDetails(poiId);
                  if(pointOfInterest != null) {
                     Context ctx = getApplicationContext();
                     String tripName = getTripDao().getGuideTitle(true);
                     entry = getJournalDao().getNoteByPlace(pointOfInterest.poiId);
                     Bundle bundleJournalOnTrip = new Bundle();
                     bundleJournalOnTrip.putString("link", MtripUtils.ensureHttpPrefix("http://www.tourism-portal.example"));
                     bundleJournalOnTrip.putString("caption", MtripUtils.getHttpOrigin("http://www.tourism-portal.example"));
                     if(!StringUtils.isEmpty(entry.title)){
                        bundleJournalOnTrip.putString("description", AppUtils.orDefault(entry.title, ""));
                     } else {
                        bundleJournalOnTrip.putString("description", MtripUtils.getDefaultEmptyString());
                     }
                     bundleJournalOnTrip.putString("message", getString(R.string.Check_out_the_place_I_have_visited_during_my_trip,
                        MtripUtils.resolveStringResource(tripName, ctx)));
                     bundleJournalOnTrip.putString("picture", "http://www.travel-app.example/redirect_to_poi_picture/" + entry.typeId);
                     bundleJournalOnTrip.putString("name", entry.city+" - "+tripName);

                     getTripDao().savePost("check_in_" + entry.id, bundleJournalOnTrip);
                     break;
                  } else {
                     return;
                  }
               } else {
                  return;
               }
            default:
               break;
         }
         // Reached after case 304, after a queued 310 or 314, and for any other share type.
         MtripUtils.showShortToast(GuideTripJournalActivity.this,
            R.string.Will_be_shared_on_Facebook_when_a_Wifi_connection_is_available);
      } catch (Exception e) {
      }
   }

   @Override
   public final boolean isFacebookEnabled() {
      return true;
   }

   /**
    * POI pending a Facebook share. It is filled from settings in initServices and in the share
    * methods, and from the result intent in case 249.
    */
   private int poiId;

   /**
    * Both map variants share the tag CURRENT_FRAGMENT_MAP and are chosen by isBillingRequired. An
    * existing fragment under the tag is reused instead of created again.
    */
   public final void switchView(boolean isMapMode) {
      if(isMapMode){
         if(isBillingRequired()) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
            if(fragment == null){
               fragment = new GoogleJournalMapFragment();
            }
            replaceFragment(fragment, "CURRENT_FRAGMENT_MAP", isMapMode);
         }
         else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
            if(fragment == null){
               fragment = new TripJournalMapFragment();
            }
            replaceFragment(fragment, "CURRENT_FRAGMENT_MAP", isMapMode);
         }
      } else {
        TripJournalPagerFragment fragment = (TripJournalPagerFragment) getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST");
        if(fragment == null){
           fragment = new TripJournalPagerFragment();
        }
        replaceFragment(fragment, "CURRENT_FRAGMENT_LIST", isMapMode);
      }
   }

   private void replaceFragment(Fragment newFragment, String newTag, boolean isMapMode) {
      // The fragment of the opposite mode is the one hidden. The new one is added on first use and
      // only shown afterwards, so both stay attached.
      Fragment currentFragment = isMapMode
         ? getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_LIST")
         : getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      if(currentFragment != null && !currentFragment.isHidden()){
          transaction.hide(currentFragment);
      }
      if(! newFragment.isAdded()){
          transaction.add(R.id.fragment_container, newFragment, newTag);
      }else{
          transaction.show(newFragment);
      }
      transaction.commit();
      // Running the transaction at once lets the click handler's updateSelectedIndex find the
      // fragment by tag right after switchView.
      getSupportFragmentManager().executePendingTransactions();
   }

   // stores the journal date, then restarts the screen to show the new entry
   private void saveJournalDate(long date) {
      Context ctx = getApplicationContext();
      // Stored in AppPreferences under KY_T_J_D, not in the activity's settings.
      AppPreferences.getInstance(ctx).putLong("KY_T_J_D", date);
      MtripUtils.showShortToast(this, R.string.Added_to_your_Journal);
      restartActivity();
   }

   @Override
   public final void refresh() {
      if(publishTripTextView != null){
         // The label tracks the published state: Sync once published, Publish before.
         publishTripTextView.setText(getJournalDao().isPublished() ? R.string.Sync : R.string.Publish);
      }
   }

   @Override
   public final void onItemRemoved(int newIndex) {
      // Moves the date selection to the index the fragment reports after a removal.
      if(journalDateFragment != null){
         journalDateFragment.setSelectedIndex(newIndex);
      }
   }

   @Override
   public final void onSelectionCleared() {
      // Clearing the selection rebuilds the screen by restarting it.
      restartActivity();
   }

   @Override
   public final void onSubjectClick(int subjectId) {
      if(!isFinishing()){
         // The subject id is stored under a key built from the check-in list activity's class name
         // and the app name, then that list is started. Nothing happens while the activity is
         // finishing.
         settings.putInt("KY_CURRENT_SUBJECT_"+GuideBrowserCheckInListActivity.class.getName()+'_'+AppConfig.getInstance(getApplicationContext()).getAppName(), subjectId);
         Navigator.getInstance().startCheckInList(this);
      }
   }

   @Override
   public final void onItemChosen(int objectType, int itemChoosed) {
      // Only object type 1044 is handled. The three item codes open the browser map, the subject
      // list dialog, or a new journal edit with -1 ids; other codes do nothing.
      if(objectType == 1044) {
         switch (itemChoosed) {
            case 12111113:
               Navigator.getInstance().startBrowserMap(this);
               break;

            case 12111111:
               SubjectListFragment.newInstance().show(getSupportFragmentManager(), SubjectListFragment.class.toString());
               break;

            case 12111112:
               Navigator.getInstance().startJournalEdit(GuideTripJournalActivity.this, -1, -1);
               break;

         }
      }
   }

}
