/*
 * Click handler bound to one fixed list position: it selects that subject in the activity, then
 * stores the position under the activity's current-subject key.
 */
package com.velbevik.view;

import android.view.View;

final class AroundItemClickListener implements View.OnClickListener {
    final AbstractGuideAroundActivity activity;
    private int position;

    public AroundItemClickListener(AbstractGuideAroundActivity fragment, int position) {
        this.activity = fragment;
        this.position = position;
    }

    public void onClick(View view) {
        activity.selectSubject(position, true);

        // Save position in preferences
        activity.settings.putInt(activity.getCurrentSubjectKey(), position);
    }
}
