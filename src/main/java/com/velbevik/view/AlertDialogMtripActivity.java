/*
 * Confirmation dialog whose title, message and two button labels come from intent extras. Either
 * button finishes it with RESULT_OK and an int extra whose value tells the caller which button was
 * pressed.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quito.guide.R;

public class AlertDialogMtripActivity  extends AbstractMtripActivity implements android.view.View.OnClickListener
{
    public AlertDialogMtripActivity()
    {
    }

    @Override
    protected final void initServices(Bundle bundle)
    {
        super.initServices(bundle);
        setContentView(R.layout.alert_dialog_mtrip_activity);
        TextView titleView = (TextView)findViewById(R.id.titleTV);
        titleView.setText(getIntent().getStringExtra("title_key"));
        TextView messageView = (TextView)findViewById(R.id.messageTV);
        String msg = getIntent().getStringExtra("mess");
        messageView.setText(msg);
        android.widget.Button cancelButton = (android.widget.Button)findViewById(R.id.cancelBtn);
        android.widget.Button okButton = (android.widget.Button)findViewById(R.id.okBtn);
        cancelButton.setText(getIntent().getStringExtra("KEY_BTN_LEFT"));
        okButton.setText(getIntent().getStringExtra("KEY_BTN_RIGHT"));

        // Both buttons are handled by this class's own onClick, which sets the result
        // and finishes.
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected final void handleBack()
    {
        // Finishing without setResult gives the caller RESULT_CANCELED, unlike either button,
        // which both return RESULT_OK.
        finish();
    }

	@Override
	public void onClick(View v) {
		// The buttons are told apart only by the extra's value: 12111112 for ok and 12111111 for
		// cancel.
		switch (v.getId()) {
		case R.id.okBtn:
			Intent intent = new Intent();
			int requestCode = 12111112;
			intent.putExtra("facebook-session", requestCode);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.cancelBtn: {
			Intent intent2 = new Intent();
			int requestCode2 = 12111111;
			intent2.putExtra("facebook-session", requestCode2);
			setResult(RESULT_OK, intent2);
			finish();
			break;
		}
		default:
			break;
		}
	}
}
