/*
 * Host callback that receives a picked subject id together with its parent subject id.
 */
package com.velbevik.view.fragment;

public interface BrowserListCallbacks {
	void onSubjectPicked(int subjectId, int parentSubjectId);
}
