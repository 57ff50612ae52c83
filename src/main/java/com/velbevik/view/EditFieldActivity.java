package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.data.MessageBuilder;
import com.quito.guide.R;

/**
 * Edits the shared MessageBuilder field in place; the edited text also comes back in the result
 * Intent's "result_value" extra, which the add-a-place forms read.
 */
public class EditFieldActivity extends AbstractMtripActivity {
	@Override
	protected final void handleBack() {
		finish();
	}

	@Override
	protected final void initServices(Bundle savedInstanceState) {
		super.initServices(savedInstanceState);
		setContentView(R.layout.edit_field_activity);
		
		final InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		TextView titleView = (TextView)findViewById(R.id.titleEditFieldATV);
		MessageBuilder messageBuilder = MessageBuilder.getInstance();
		
		// A zero or negative titleRes leaves the layout's own title in place; a stale id is
		// caught rather than crashing the screen.
		if (messageBuilder.titleRes > 0) {
			try {
				titleView.setText(messageBuilder.titleRes);
			} catch (Exception e) {
				logException(e);
			}
		}
		
		final EditText editText = (EditText)findViewById(R.id.fieldET);
		editText.setText(messageBuilder.text);

		findViewById(R.id.saveBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				// Written before setResult so the value is already in the singleton when the
				// caller handles the result.
				MessageBuilder.getInstance().text = editText.getText().toString();

				Intent i = new Intent();
				i.putExtra("result_value", editText.getText().toString());
				setResult(RESULT_OK, i);

				finish();
			}
		});
		
        // Both toggles run while the layout may not be attached yet, so the window token can still
        // be null at this point.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);
        imm.toggleSoftInputFromWindow(
        		editText.getWindowToken(), InputMethodManager.SHOW_FORCED, 1);
	}
}
