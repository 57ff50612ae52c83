package com.velbevik.view.fragment;

/**
 * SubjectPickerFragment calls its parent fragment first, otherwise its activity. Header rows are
 * skipped.
 */
public interface OnSubjectSelectedListener {
	/**
	 * Called when a user select a subject in the subject List
	 * 
	 * @param subjectId id of the selected subject
	 */
	public void onSubjectSelected(int subjectId);
}
