/*
 * Subject row that keeps the subject name apart from its display text. Two SubjectItems are equal
 * when their counts match, which the loader relies on to skip duplicates.
 */
package com.velbevik.view.fragment;

import com.velbevik.view.item.OsmEntry;

public final class SubjectItem extends OsmEntry {
    String subjectName;

    public SubjectItem(String name, String displayName, int count, boolean checked) {
        super("", displayName, count, checked);
        subjectName = name;
    }

   
    public final boolean equals(Object o) {
        return o instanceof SubjectItem ? count == ((SubjectItem) o).count : super.equals(o);
    }
}
