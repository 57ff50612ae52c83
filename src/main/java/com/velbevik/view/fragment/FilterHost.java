/*
 * Activity contract sharing the selected subject names and the show-all flag.
 */
package com.velbevik.view.fragment;

import java.util.ArrayList;

public interface FilterHost {
   ArrayList<String> getSelectedSubjects();

   boolean isShowAll();

   void setShowAll(boolean showAll);
}
