/*
 * Sends a password-reset request for one email address in the background and reports the outcome
 * to the user. onPreExecute sends handler message 93. doInBackground builds a FacebookLoginTask
 * from the activity's context and trip DAO and returns its Integer result. onPostExecute sends
 * message 93 again with a delay, then picks a dialog or an error message from that code.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.Navigator;
import com.velbevik.data.FacebookLoginTask;
import com.quito.guide.R;

final class ResetPasswordTask extends AsyncTask {

    final AbstractMtripActivity activity;
    /**
     * Address sent with the request and formatted into both result dialogs.
     */
    final String email;

    ResetPasswordTask(AbstractMtripActivity activity, String email)
    {
        super();
        this.activity = activity;
        this.email = email;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // A new FacebookLoginTask is built for each request, from the application context and the
        // trip DAO.
        return (new FacebookLoginTask(activity.getApplicationContext(), activity.getTripDao())).resetPassword(email);
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // The result is unboxed without a null check, so resetPassword must return a non-null
        // Integer.
        Integer code = (Integer)result;
        // Message 93 is sent when the request starts in onPreExecute and again here with a delay,
        // just as onLoadingStarted and onLoadingFinished do.
        activity.sendDelayedMessage(93);
        // A code of 200 means the email was sent, -1 means the server could not be reached, and
        // any other code means the address matched no account.
        if(code.intValue() == 200)
        {
            Navigator.showOkDialog(activity, activity.getString(R.string.An_email_with_your_authentication_information_has_been_sent_to_STRING, new Object[] {
                email
            }));
            return;
        }
        if(code.intValue() != -1)
            Navigator.showOkDialog(activity, activity.getString(R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account, new Object[] {
                email
            }));
        else
            activity.showErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
    }

    @Override
    protected final void onPreExecute()
    {
        activity.sendHandlerMessage(93);
    }
}
