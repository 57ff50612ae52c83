/*
 * Lists the pictures and documents of the main guide, read from a JSON array stored at its wiki
 * configuration path. Loader 0 turns each array entry into rows of a MatrixCursor, and
 * DocumentsAdapter shows them in a sticky-header recycler list. Rows of type 1 are pictures and
 * rows of type 2 are documents, and each entry's pictures come before its document row. Back
 * navigation opens the voyage screen.
 */
package com.velbevik.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.MtripUtils;
import com.velbevik.util.StringUtils;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;
import com.velbevik.view.loader.CursorLoaderBase;
import com.quito.guide.R;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideVoyageDocumentsActivity extends AbstractMtripActivity  implements LoaderManager.LoaderCallbacks<Cursor>{

    private StickyListHeadersRecyclerGridView gridView;
    private DocumentsAdapter adapter;

    @Override
    protected final ImageLoader createUiComponent() {
        return new ImageLoader();
    }

    @Override
    protected final void handleBack() {
        Navigator.getInstance().startVoyage(this, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_voyage_documents_activity);

        //adjusting locales..
        final Resources res = getResources();
        final Configuration conf = res.getConfiguration();
        // After this update, string lookups through these resources use the locale chosen in the
        // app preferences rather than the device default.
        conf.locale = AppPreferences.getLocale(getApplicationContext());
        res.updateConfiguration(conf, res.getDisplayMetrics());

        gridView = (StickyListHeadersRecyclerGridView) findViewById(android.R.id.list);

        adapter = new DocumentsAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Every item gets this spacing below it, and only the item at position 0 also gets it
        // above, so the first item has the same gap to the top as between items.
        final int spacing = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
        gridView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = spacing;
                outRect.left = 0;
                outRect.right = 0;
                // Add top margin only for the first item
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = spacing;
                }
            }
        });

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);
        if (null != gridView) {
            gridView = null;
        }
        adapter = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoaderBase(this) {
            @Override
            public final Object loadInBackground() {
                return loadCursor();
            }
            @Override
            public final Cursor loadCursor() {

                // The ids start at 1 and keep counting across both row types, so every row in the
                // cursor has a distinct _id.
                int cursorIDIndex = 1;
                // Picture rows fill only image_file_name and url, while document rows fill only
                // title and description.
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id","type","title","description","image_file_name", "url"});
                try {
                    File file = new File(StoragePaths.getInstance(getApplicationContext()).
                            getWikiConfPath(getMainDao().getMainGuideName()));
                    // When the file is absent, the loader returns a cursor with no rows.
                    if(file.exists()){
                        // read the guide's JSON database and report all the pictures and documents as rows
                        String sb = AppUtils.readStream(new FileInputStream(file), "UTF-8", true);
                        JSONArray contentArray = new JSONArray(sb);
                        for(int i=0; i<contentArray.length(); i++){

                            // 1. add pictures as a virtual item at first
                            JSONObject item = contentArray.getJSONObject(i);
                            if(item.has("pictures")) {
                                JSONArray pictures = item.optJSONArray("pictures");
                                for(int j=0; j<pictures.length(); j++){
                                    JSONObject pictureObject = pictures.optJSONObject(j);
                                    // A picture is added only when both its stripped file name and
                                    // its image_path are non-empty, otherwise it is skipped
                                    // silently.
                                    String imageName = MtripUtils.stripFileExtension(pictureObject.optString("image_file_name"));
                                    String imageUrl = pictureObject.optString("image_path");
                                    if (!StringUtils.isEmpty(imageName) && !StringUtils.isEmpty(imageUrl)) {
                                        cursor.addRow(new Object[]{cursorIDIndex++, 1,"","",imageName, imageUrl});
                                    }
                                }
                            }

                            // 2. report the attached document
                            String name = item.optString("name");
                            String desc = item.optString("description");
                            // An entry is dropped only when both its name and its description are
                            // empty, and its pictures have already been added by then.
                            if(StringUtils.isEmpty(desc) && StringUtils.isEmpty(name)){
                                // Do not allow the unnamed documents to be added.
                                continue;
                            }
                            cursor.addRow(new Object[]{cursorIDIndex++, 2, name, desc,"",""});
                        }
                    }
                } catch (Exception ignored) {

                }

                // If reading or parsing throws, the rows added before the failure are still
                // returned.
                return cursor;
            }
        };
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        if (!isFinishing() && adapter != null) {
            // The new cursor replaces the old one before the list is told to redraw.
            adapter.swapCursor(data);
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (!isFinishing()) {
            adapter.swapCursor(null);
        }
    }
}
