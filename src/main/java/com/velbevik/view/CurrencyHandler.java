/*
 * Applies currency update results to the converter screen on the handler's thread. The activity is
 * held through a WeakReference, so a queued message does not keep a closed screen alive. Messages
 * arriving after the activity is collected or finishing are dropped. The message's what field
 * carries a string resource id: Currency_Update_Done refreshes the last-update text and shows a
 * message, and Currency_Update_Error shows a toast.
 */
package com.velbevik.view;

import android.os.Handler;
import android.os.Message;

import com.velbevik.util.MtripUtils;
import com.quito.guide.R;

import java.lang.ref.WeakReference;

// Referenced classes of package com.velbevik.view:
//            CurrencyConverterActivity

final class CurrencyHandler extends Handler
{

    private final WeakReference activityRef;

    public CurrencyHandler(CurrencyConverterActivity currencyconverteractivity)
    {
        activityRef = new WeakReference(currencyconverteractivity);
    }

    @Override
    public final void handleMessage(Message message)
    {
        CurrencyConverterActivity currencyconverteractivity = (CurrencyConverterActivity)activityRef.get();
        if (currencyconverteractivity != null && !currencyconverteractivity.isFinishing())
        {
            // Loading is hidden for every message that reaches the switch, including what values
            // that match no case.
            currencyconverteractivity.hideLoading(93);
            switch (message.what)
            {
            default:
                return;

            case R.string.Currency_Update_Done:
                if (currencyconverteractivity.lastUpdateView != null)
                {
                    currencyconverteractivity.lastUpdateView.setText(currencyconverteractivity.getLastUpdateText());
                }
                currencyconverteractivity.showMessage(R.string.Currency_Update_Done);
                return;

            case R.string.Currency_Update_Error:
                MtripUtils.showShortToast(currencyconverteractivity, R.string.Currency_Update_Error);
                break;
            }
        }
    }
}
