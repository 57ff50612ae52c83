/*
 * Lists the categories of one subject from a DAO cursor and reports the clicked category to the
 * host, then closes. newInstance stores the subject id in the arguments, onCreate reads it back,
 * and createCursor queries with it.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.support.v4.widget.ResourceCursorAdapter;

import com.velbevik.view.CursorFragment;

public final class EditNameDialogFragment extends
        CursorFragment
{
    private int subjectId;
    private String session;

    @Override
    protected final ResourceCursorAdapter createAdapter()
    {
        return new SubjectCategoryCursorAdapter(this);
    }
    
    public static EditNameDialogFragment newInstance(int subjectId) {
    	EditNameDialogFragment instance = new EditNameDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KY_CURRENT_SUBJECT", subjectId);
    	bundle.putString("facebook-session", null);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        subjectId = getArguments().getInt("KY_CURRENT_SUBJECT");
        session = getArguments().getString("facebook-session");
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long targetId)
    {
        // The parent fragment takes precedence over the activity, and at most one host is told.
        // targetId is the adapter's id for the clicked row, narrowed to int. If neither host
        // implements BrowserListCallbacks, the click only dismisses.
        if (getParentFragment() instanceof BrowserListCallbacks)
        {
            ((BrowserListCallbacks) getParentFragment()).onSubjectPicked((int) targetId, subjectId);
        }
        else if (getActivity() instanceof BrowserListCallbacks)
        {
            ((BrowserListCallbacks) getActivity()).onSubjectPicked((int) targetId, subjectId);
        }
        dismiss();
    }

    @Override
    protected final int getListId()
    {
        return 1043;
    }

    @Override
    protected final Cursor createCursor()
    {
    	// subjectId is assigned in onCreate, so this depends on being called after it.
    	return getPrimaryDao().getCategoryCursor(subjectId);
    }

}
