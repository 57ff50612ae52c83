package com.velbevik.view.fragment;

/**
 * SubjectListFragment calls its parent fragment first, otherwise its activity.
 */
public interface OnSubjectClickListener {
	/**
	 * Called when a user click a subject in the subject List
	 * 
	 * @param subjectId id of the clicked subject
	 */
	public void onSubjectClick(int subjectId);
}
