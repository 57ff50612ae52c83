/*
 * Lets the user edit a comment and returns it to the caller. The incoming "KY_TEXT" extra
 * pre-fills the field. On save, any non-empty text is sent back under the same key with RESULT_OK,
 * and empty text gives RESULT_CANCELED. Back and save both hide the keyboard and finish.
 */
package com.velbevik.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quito.guide.R;

public class GuideGetUserCommentActivity extends AbstractMtripActivity {

    EditText commentEdit;

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        setContentView(R.layout.guide_get_user_comment_activity);

        commentEdit = ((EditText) findViewById(R.id.submitChangeEditText));
        findViewById(R.id.saveBtn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Empty text yields RESULT_CANCELED with no data intent, so the caller
                        // receives no KY_TEXT.
                        if (commentEdit.getText().toString().length() > 0) {
                            Intent iData = new Intent();
                            iData.putExtra("KY_TEXT", commentEdit.getText()
                                    .toString());
                            setResult(Activity.RESULT_OK, iData);
                        } else {
                            setResult(Activity.RESULT_CANCELED);
                        }
                        // Uses the same exit as back, so the keyboard is hidden before finishing.
                        GuideGetUserCommentActivity.this.handleBack();
                    }
                });

        // Asks for the soft keyboard as soon as the screen is built, so the user can type at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_IMPLICIT_ONLY);

        // Uses the key that save returns, so a round trip edits the caller's existing text.
        commentEdit.setText(getIntent().getStringExtra("KY_TEXT"));

    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy(); handleBack reads commentEdit's window token, so it
        // needs the field set.
        commentEdit = null;

        super.onDestroy();
    }

    @Override
    protected final void handleBack() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(commentEdit.getWindowToken(),
                InputMethodManager.HIDE_IMPLICIT_ONLY);
        finish();
    }
}
