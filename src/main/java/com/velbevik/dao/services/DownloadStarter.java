/*
 * Starts DownloadManadgerIntentService with action 3, passing the hack string and the
 * not-for-current-product flag as extras.
 */
package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;

/**
* Helper to start the download service.
*/
public final class DownloadStarter{
    /**
     * Context must be non-null; it is used without a check.
     */
    public static void startDownload(Context context, String hack, boolean notForCurrentProduct) {
		Intent intent = new Intent(context, DownloadManadgerIntentService.class);
		intent.putExtra("action", 3);
		intent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER", hack);
		intent.putExtra("BCD_DL_NCP", notForCurrentProduct);
		context.startService(intent);
    }
}
