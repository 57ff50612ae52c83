/*
 * Asks the user for a line of text under a title taken from the arguments and reports the result
 * to the hosting activity. onAttach binds the activity as GetTextListener and onDetach clears it,
 * so every callback checks for null. OK sends the text through onTextEntered, while the cancel
 * button or cancelling the dialog sends onCancelled.
 */
package com.velbevik.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velbevik.util.StringUtils;
import com.quito.guide.R;

public class GetTextDialogFragment extends BaseDialogFragment {
	GetTextListener listener;

	/**
	 * The title is stored under title_key so that onCreateView can read it back, including after
	 * the fragment is recreated.
	 */
	public static GetTextDialogFragment newInstance(String title) {
		GetTextDialogFragment instance = new GetTextDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title_key", title);
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement GetTextListener fails here, with a message naming it,
		// rather than at the first callback.
		try {
			listener = (GetTextListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IGetTextDialogFragment");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (listener != null) {
			listener.onCancelled();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_itinerary_name, container);
		((TextView) view.findViewById(R.id.titleTV)).setText(getArguments()
				.getString("title_key"));
		final EditText text = (EditText) view.findViewById(R.id.textET);
		final View okButton = view.findViewById(R.id.okBtn);
		// The field starts empty, so OK stays disabled until onTextChanged sees text that
		// StringUtils.isBlankText does not treat as blank.
		okButton.setEnabled(false);
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (okButton != null) {
					okButton.setEnabled(!StringUtils.isBlankText(s));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		view.findViewById(R.id.cancelBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// dismiss does not trigger onCancel, so the cancel button sends
						// onCancelled itself.
						dismiss();
						if (listener != null) {
							listener.onCancelled();
						}
					}
				});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if (listener != null) {
					// The text is read when OK is clicked and passed exactly as typed, without
					// trimming.
					listener.onTextEntered(text.getText().toString());
				}
			}
		});
		return view;
	}
}
