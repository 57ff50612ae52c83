/*
 * Validation dialog that fills its title, message and button labels from intent extras, like the
 * plain alert dialog. It tells its buttons apart by result code instead: RESULT_OK for ok and
 * RESULT_CANCELED for cancel. Both return the int extra it was started with.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quito.guide.R;

/**
 * The dialog alert view
 */
public class AlertDialogValidationActivity extends AbstractInAppActivity implements android.view.View.OnClickListener {
	public AlertDialogValidationActivity() {
	}

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.mtrip_dialog_validation_activity);
		Intent intent = getIntent();

		TextView titleView = (TextView) findViewById(R.id.titleTV);
		titleView.setText(intent.getStringExtra("title_key"));
		TextView messageView = (TextView) findViewById(R.id.messageTV);
		final String message = intent.getStringExtra("mess");
		messageView.setText(message);

		final Button cancelButton = (Button) findViewById(R.id.cancelBtn);
		final Button okButton = (Button) findViewById(R.id.okBtn);

		cancelButton.setText(intent.getStringExtra("KEY_BTN_LEFT"));
		okButton.setText(intent.getStringExtra("KEY_BTN_RIGHT"));

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			Intent intent = new Intent();
			// The caller's int extra is echoed back unchanged, or -1 when it was absent, so the
			// caller can match the result to its request.
			int requestCode = getIntent().getIntExtra("facebook-session", -1);
			intent.putExtra("facebook-session", requestCode);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.cancelBtn: {
			Intent intent2 = new Intent();
			int requestCode2 = getIntent().getIntExtra("facebook-session", -1);
			intent2.putExtra("facebook-session", requestCode2);
			setResult(RESULT_CANCELED, intent2);
			finish();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Returns true in every case, for the AbstractInAppActivity base to read.
	 */
	@Override
	public final boolean isInAppDisabled() {
		return true;
	}
}
