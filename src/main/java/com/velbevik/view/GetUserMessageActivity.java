/*
 * Asks the user for a short text: the field is prefilled from the "previous_message_key" extra and
 * the title from "title_key" when that is non-empty. Send returns the text in the "mess" extra
 * with RESULT_OK, while back finishes without setting any result.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class GetUserMessageActivity extends AbstractMtripActivity {
	@Override
	protected final void handleBack() {
		finish();
	}

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);

		setContentView(R.layout.get_user_message_activity);
		
		final EditText messageField = (EditText) findViewById(R.id.messageET);
		final String message = getIntent().getStringExtra(
				"previous_message_key");
		final String title = getIntent().getStringExtra("title_key");
		
		if (StringUtils.isNullOrEmpty(title) == false) {
			((TextView) findViewById(R.id.titleGuidePoiRateActivity))
					.setText(title);
		}
		
		// A null message leaves the layout's field content; an empty string still replaces it.
		if (message != null) {
			messageField.setText(message);
		}
		
		findViewById(R.id.sendBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("mess", messageField.getText().toString());
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				});
	}
}
