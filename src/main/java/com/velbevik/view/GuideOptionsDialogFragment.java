package com.velbevik.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velbevik.view.fragment.BaseDialogFragment;
import com.quito.guide.R;

/**
 * The choices for a guide of the guide store that is not bought: buy it (option 43) or open its
 * free version (option 41). The choice goes to the activity's {@link OptionChosenListener}.
 */
public class GuideOptionsDialogFragment extends BaseDialogFragment {

	/**
	 * In the same order as the labels: row 0 (Upgrade) gives 43, row 1 (Free) gives 41.
	 */
	private static final int[] OPTIONS = { 43, 41 };

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] labels = { getString(R.string.Upgrade), getString(R.string.Free) };
		return new AlertDialog.Builder(getActivity())
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An activity that does not implement the listener receives no choice,
						// though the dialog still closes.
						if (getActivity() instanceof OptionChosenListener) {
							((OptionChosenListener) getActivity()).onOptionChosen(OPTIONS[which]);
						}
					}
				})
				.create();
	}
}
