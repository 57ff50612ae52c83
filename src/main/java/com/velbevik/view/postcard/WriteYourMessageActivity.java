/*
 * Lets the user edit a postcard message, prefilled from the "previous_message_key" extra. It
 * returns the text under that same key with RESULT_OK, so the caller can pass it back in to resume
 * editing. A non-empty "title_key" extra replaces the header text, and going back closes without a
 * result.
 */
package com.velbevik.view.postcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.util.StringUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.quito.guide.R;

public class WriteYourMessageActivity extends AbstractMtripActivity {
	
	@Override
	protected final void handleBack() {
		finish();
	}
	
	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);		
		setContentView(R.layout.write_your_message_activity);
		
		final EditText messageET = (EditText) findViewById(R.id.messageET);
		final String previousMessage = getIntent().getStringExtra("previous_message_key");
		final String title = getIntent().getStringExtra("title_key");
		
		if (!StringUtils.isNullOrEmpty(title)) {
			((TextView)findViewById(R.id.titleGuidePoiRateActivity)).setText(title);
		}
		
		// A null extra leaves the field as the layout defines it, while an empty string clears it.
		if (previousMessage != null) {
			messageET.setText(previousMessage);
		}
		
		findViewById(R.id.sendBtn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Return the written message to the caller.
				Intent intent = new Intent();
				intent.putExtra("previous_message_key", messageET.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
