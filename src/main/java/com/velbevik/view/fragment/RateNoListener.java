package com.velbevik.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.util.AppConfig;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * "No" choice: stops future prompts and opens a feedback mail with device and app details.
 */
final class RateNoListener implements View.OnClickListener {
    final RateAppDialogFragment dialog;



    RateNoListener(final RateAppDialogFragment dialog) {
        super();

        this.dialog = dialog;
    }



    @Override
    public void onClick(final View v) {
        final AppPreferences settings = AppPreferences.getInstance(dialog.getActivity().getApplicationContext());
        // registration of the choice
        ((AbstractMtripActivity) dialog.getActivity()).trackEvent("Rating_request", "Rating_NO", "");
        // On ne veut plus rien me demander donc on règle un flag
        settings.putBoolean("DONT_ASK_AGAIN", true);

        // On lance un mail avec des informations sur le téléphone
        Navigator.getInstance();

        final Context activity = dialog.getActivity();
        final Context context = activity.getApplicationContext();
        // SENDTO with a mailto URI limits the chooser to mail apps; if none is installed, no
        // mail is opened and the dialog is still closed.
        final Intent mailSender = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto",
                        "feedback@guide.example", null));

        final String subject = context.getString(R.string.Guide) + " " + AppConfig.getInstance(context).getAppName();

        mailSender.putExtra(Intent.EXTRA_SUBJECT, subject);

        // Leading blank lines leave room for the user to type above the device details.
        String body = "  \n\n\n\n";

        // infos phone
        body += ("\nMy devices information : \n ");
        body += "\nSystem version : " + System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";
        // API Level
        body += "\nAndroid version : " + Build.VERSION.SDK_INT;
        // Device
        body += "\nDevice info : " + Build.DEVICE + "/" + Build.MODEL + " (" + Build.PRODUCT + ")";

        // infos appli
        body += "\n\nApplication info : \n";
        // Version
        body += "\nVersion : " + context.getString(R.string.userDisplayedVersion);
        // Date
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy  HH:mm:ss");
        // The same pattern formats both the local time and AppUtils.currentDate(), labelled as
        // GMT.
        body += "\nDate : " + simpleDateFormat.format(Calendar.getInstance().getTime());
        body += "\nDate (GMT) : " + simpleDateFormat.format(AppUtils.currentDate());

        // Création du message
        mailSender.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + body);
        // On envoie le mail de déclinaison
        try {
            activity.startActivity(mailSender);
        } catch (final ActivityNotFoundException e) {
            // no mail application available
        }
        // Et on ferme le dialogue
        dialog.dismiss();
    }
}
