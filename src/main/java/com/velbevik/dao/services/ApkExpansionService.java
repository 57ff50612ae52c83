package com.velbevik.dao.services;

import android.content.Context;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.services.ApkExpansionReceiver;
import com.quito.guide.R;

/**
 * Background download service for APK expansion files.
 */
public class ApkExpansionService extends DownloaderService {
    // You must use the public key belonging to your publisher account
    @Override
    public final String getPublicKey() {
        String publicKey = null;
        Context context = getApplicationContext();
        try {
            // The key is decrypted from three string resources; if decryption throws, null is
            // returned.
            publicKey = AppUtils.decryptDesCbc(
                    context.getString(R.string.ma_pi_sk),
                    context.getString(R.string.ma_pi_em),
                    context.getString(R.string.ma_pi_ss));
        } catch (Exception e) {;}
        return publicKey;
    }

    // Salt bytes are read from the app resources
    @Override
    public final byte[] getSALT() {return MtripUtils.loadSaltBytes(getApplicationContext().getResources());}

    @Override
    public final String getAlarmReceiverClassName() {
        // Handed to the downloader by class name, so renaming or moving ApkExpansionReceiver
        // changes the value returned.
        return ApkExpansionReceiver.class.getName();
    }
}
