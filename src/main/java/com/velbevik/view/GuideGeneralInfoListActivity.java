/*
 * Shows the guide's general-information articles as a list and moves through their article tree. A
 * background task loads the category articles for the `facebookSession` intent value and removes
 * entries that have neither info nor sub-articles. When one visible category has at most one
 * visible child, that content opens directly in a web view instead of the list. The
 * "CURRENT_ARTICLE" entry in ListPositionStore is shared between the item-click handler, which
 * sets it, and handleBack, which uses it to climb one level per press. The "MODE_KEY" extra
 * chooses between the guide and non-guide layout and the screen that back leads to.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.Entity;
import com.velbevik.model.Kind;
import com.velbevik.model.Stop;
import com.velbevik.util.MarkerFactory;
import com.velbevik.view.fragment.ToolBarFragment;
import com.quito.guide.R;

import java.util.ArrayList;

public class GuideGeneralInfoListActivity extends AbstractMtripActivity {
    ListView listView;
    String facebookSession;
    TextView titleDescription;

    /**
     * Looks the id up as a stop; its notes become the page HTML and its address the page title in
     * the callers below.
     */
    private Stop getInfo(int pId) {
        return tripDatabase.getStop(pId);
    }

    @Override
    protected final void handleBack() {
        // MODE_KEY chooses where back leads once the top of the article tree is passed.
        Intent extras = getIntent();
        boolean isGuide = extras.getBooleanExtra("MODE_KEY",
                false);

        // Each press climbs one level: if CURRENT_ARTICLE is 12 and its parent is 7, the list is
        // refilled with 7's visible children and 7 is stored; a later press then reads 7's parent.
        int position = ListPositionStore.getInt("CURRENT_ARTICLE");
        if (position > 0) {
            int parentId = getTripDao().getParentId(position);
            if (parentId > 0) {

                ArrayList<Entity> records = tripDatabase.getSubArticles(String
                        .valueOf(parentId));
                filterHidden(records);
                if (records != null && records.size() > 0) {
                    // Stores the parent id of the first shown record, which is the same parentId
                    // used to load the list.
                    ListPositionStore.putInt("CURRENT_ARTICLE", getTripDao()
                            .getParentId(records.get(0).id));
                    listView.setAdapter(new GeneralInfoListAdapter(
                            GuideGeneralInfoListActivity.this, records));
                } else {
                    // The parent has no visible children left, so the list is not rebuilt and the
                    // more panel opens instead.
                    Navigator.getInstance().startMorePanel(this);
                }
            } else {
                // At the top level the stored position is dropped, the category list is restored,
                // and the screen is left for the guide or voyage screen.
                ListPositionStore.remove("CURRENT_ARTICLE");
                ArrayList<Entity> records = getTripDao()
                        .getCategoryArticles(facebookSession);

                filterHidden(records);
                listView.setAdapter(new GeneralInfoListAdapter(
                        GuideGeneralInfoListActivity.this, records));
                if (isGuide) {
                    Navigator.getInstance().startGuide(this);
                } else {
                    Navigator.getInstance().startVoyage(this, true);
                }
            }
        } else {
            if (isGuide) {
                Navigator.getInstance().startGuide(this);
            } else {
                Navigator.getInstance().startVoyage(this, true);
            }
        }
    }

    /**
     * Removes in place every entity that has neither info nor sub-articles. Matches are gathered
     * first and removed in a second loop, because removing inside the for-each loop would make the
     * list iterator throw ConcurrentModificationException.
     */
    protected final void filterHidden(ArrayList<Entity> records) {
        ArrayList<Entity> toRemove = new ArrayList<Entity>();
        boolean showBadgeLayout;
        boolean hideArticles;
        for (Entity entity : records) {
            showBadgeLayout = tripDatabase.hasInfo(entity.id);
            hideArticles = tripDatabase.hasArticles(entity.id + "");
            // The empty branch keeps the entity, so only entities failing both checks reach
            // toRemove.
            if (showBadgeLayout || hideArticles) {
            } else {
                toRemove.add(entity);
            }
        }
        for (Entity entity : toRemove) {
            records.remove(entity);
        }
    }

    @Override
    protected final void initServices(Bundle savedInstanceState) {
        super.initServices(savedInstanceState);

        Intent extras = getIntent();
        boolean isGuide = extras.getBooleanExtra("MODE_KEY",
                false);

        if (isGuide) {
            setContentView(R.layout.guide_general_info_panel_list_activity_guide_activity);
        } else {
            setContentView(R.layout.guide_general_info_panel_list_activity);
        }

        // Called for its side effect only; the returned object is not kept.
        getTripDao();

        // The search box is hidden unless ListPositionStore.searchEnabled is set.
        if (!ListPositionStore.searchEnabled) {
            findViewById(R.id.searchEdit).setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.moreListView);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view,
                    int position, long rowId) {
                String str = null;

                Entity child = (Entity) listView.getAdapter().getItem(position);
                // Stores the clicked id so that handleBack can later climb from here to its
                // parent.
                ListPositionStore
                        .putInt("CURRENT_ARTICLE", child.id);
                ArrayList<Entity> records = tripDatabase.getSubArticles(child.id
                        + "");
                filterHidden(records);
                // A single visible child opens directly as a web page, several open the
                // tree-articles screen, and none open the clicked entity itself.
                if (records != null && !records.isEmpty()) {
                    if (records.size() == 1) {
                        Entity next = records.get(0);
                        Stop stop = getInfo(next.id);
                        if (stop != null) {
                            str = stop.notes;
                        }
                        if (stop != null) {
                            // When a stop is found, its address replaces the entity name as the
                            // page title, even if that address is null.
                            next.name = stop.address;
                        }
                        Navigator.getInstance().startWebView(
                                GuideGeneralInfoListActivity.this, str,
                                next.name,
                                "file://" + StoragePaths.getInstance(getApplicationContext()).getGraphicsDirOfCurrent(getApplicationContext()),
                                false);
                    } else {
                        if (records.size() > 0) {
                            // Passes the launching intent on, so the next screen receives the same
                            // extras, MODE_KEY among them.
                            Navigator.getInstance().startTreeArticles(
                                    GuideGeneralInfoListActivity.this,
                                    child.name, child.id + "", getIntent(),
                                    false, -1);
                        } else {
                            if (child instanceof Kind) {
                                Stop stop = getInfo(child.id);
                                if (stop != null) {
                                    str = stop.notes;
                                }
                                if (stop != null) {
                                    if(stop.address!=null){
                                      trackScreenChecked("Others/GeneralInfos", true);
                                      child.name = stop.address;
                                      // This path uses the active data dir plus "/files" as the
                                      // base URL, while the other paths use the graphics dir of
                                      // the current guide.
                                      Navigator.getInstance().startWebView(GuideGeneralInfoListActivity.this, str, child.name, "file://"+StoragePaths.getInstance(getApplicationContext()).getActiveDataDir(getApplicationContext())+"/files", false);
                                    }
                                }
                            }
                        }
                    }
                } else {

                    Entity entity = child;
                    Stop stop2 = getInfo(entity.id);
                    if (stop2 != null) {
                        str = stop2.notes;
                    }
                    if (stop2 != null) {
                        entity.name = stop2.address;
                    }
                    Navigator.getInstance().startWebView(GuideGeneralInfoListActivity.this,
                            str, entity.name,
                            "file://" + StoragePaths.getInstance(getApplicationContext()).getGraphicsDirOfCurrent(getApplicationContext()),
                            false);
                }
            }
        });
        // Read before the task below is executed, because fetchData uses this value on the
        // background thread.
        facebookSession = getIntent().getStringExtra("facebook-session");

        MarkerFactory.init(this, 8);

        // fetchData runs off the main thread and returns a tagged Object[]; onPostExecute switches
        // on element 0 to fill the list or open a web view.
        new AsyncTask<Void, Void, Object[]>() {

            @Override
            protected final Object[] doInBackground(Void... params) {
                return fetchData();
            }

            @Override
            protected final void onPostExecute(Object[] result) {
                super.onPostExecute(result);
                // The result is ignored if the activity is already finishing. A null or too-short
                // result, which fetchData returns on an exception or when the activity finishes
                // during loading, is handled like a back press.
                if (!isFinishing()) {
                    if (result == null || result.length < 2) {
                        GuideGeneralInfoListActivity.this.handleBack();
                        return;
                    }
                    hideLoading(95);
                    // Layouts by tag: 5 is [5, records]; 3 is [3, children, parent name, parent
                    // id]; 4 is [4, name, id, notes, name]; 2 and 1 are [tag, notes, name].
                    switch (Integer.valueOf(result[0].toString())) {
                    case 5:
                        ArrayList<Entity> entities = (ArrayList<Entity>) result[1];
                        listView.setAdapter(new GeneralInfoListAdapter(
                                GuideGeneralInfoListActivity.this, entities));

                        titleDescription = (TextView) findViewById(R.id.titleDescription);
                        // With the full category list, the title comes from the "title_key" extra,
                        // while case 3 uses the parent's name.
                        titleDescription.setText(getIntent().getStringExtra("title_key"));
                        break;
                    case 3:
                        ArrayList<Entity> entities2 = (ArrayList<Entity>) result[1];
                        listView.setAdapter(new GeneralInfoListAdapter(
                                GuideGeneralInfoListActivity.this, entities2));

                        titleDescription = (TextView) findViewById(R.id.titleDescription);
                        titleDescription.setText(result[2] != null ? result[2].toString() : "");
                        break;
                    case 4:
                        String str = null;
                        if (result[3] != null) {
                            str = result[3].toString();
                        }
                        Navigator.getInstance().startInfoTabWebView(
                                GuideGeneralInfoListActivity.this,
                                str,
                                result[4] != null ? result[4].toString() : null,
                                "file://"+StoragePaths.getInstance(getApplicationContext()).getActiveDataDir(getApplicationContext())+"/files");
                        break;
                    case 2:
                        String str2 = null;
                        if (result[1] != null) {
                            str2 = result[1].toString();
                        }
                        Navigator.getInstance().startInfoTabWebView(
                                GuideGeneralInfoListActivity.this,
                                str2,
                                result[2] != null ? result[2].toString() : null,
                                "file://"+StoragePaths.getInstance(getApplicationContext()).getGraphicsDirOfCurrent(getApplicationContext()));
                        break;
                    case 1:
                        String str3 = null;
                        if (result[1] != null) {
                            str3 = result[1].toString();
                        }
                        Navigator.getInstance().startInfoTabWebView(
                                GuideGeneralInfoListActivity.this,
                                str3,
                                result[2] != null ? result[2].toString() : null,
                                "file://"+StoragePaths.getInstance(getApplicationContext()).getGraphicsDirOfCurrent(getApplicationContext()));
                        break;
                    }
                }
            }

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                // Uses the same argument that hideLoading receives in onPostExecute.
                showLoading(95);
            }

            // Skips the list where it can. Several visible categories give tag 5. One category
            // with no visible children gives tag 1 and opens its own notes. One with exactly one
            // child gives tag 2 and opens that child. One with several children gives tag 3 and
            // lists them under the parent's name.
            private Object[] fetchData() {
                Object[] result = null;
                try {
                    ArrayList<Entity> records = getTripDao().getCategoryArticles(facebookSession);
                    filterHidden(records);
                    if (records.size() == 1) {

                        Entity parent = records.get(0);
                        ArrayList<Entity> eList = tripDatabase
                                .getSubArticles(parent.id + "");
                        filterHidden(eList);
                        // Checked after the database reads, so that a screen closed during loading
                        // does not start a web view.
                        if (isFinishing()) {
                            return null;
                        }
                        if (eList == null || eList.isEmpty()) {
                            String notes = null;
                            Stop stop = getInfo(parent.id);
                            if (stop != null) {
                                notes = stop.notes;
                            }
                            if (stop != null) {
                                parent.name = stop.address;
                            }

                            return new Object[] { Integer.valueOf(1), notes,
                                    parent.name };
                        } else {
                            if (eList.size() == 1) {
                                Entity next = eList.get(0);
                                String notes2 = null;
                                Stop stop2 = getInfo(next.id);
                                if (stop2 != null) {
                                    notes2 = stop2.notes;
                                }
                                if (stop2 != null) {
                                    next.name = stop2.address;
                                }

                                return new Object[] { Integer.valueOf(2),
                                        notes2, next.name };
                            } else {
                                if (eList.size() > 0) {
                                    return new Object[] { Integer.valueOf(3),
                                            eList, parent.name, parent.id };
                                } else {
                                    if (parent instanceof Kind) {
                                        String notes2 = null;
                                        Stop stop2 = getInfo(parent.id);
                                        if (stop2 != null) {
                                            notes2 = stop2.notes;
                                        }
                                        if (stop2 != null) {
                                            if(stop2.address!=null){
                                              trackScreenChecked("Others/GeneralInfos", true);
                                              parent.name = stop2.address;
                                              return new Object[] {Integer.valueOf(4), parent.name, parent.id, notes2, parent.name};
                                            }
                                        }

                                    }

                                }
                            }
                        }
                    }
                    // Reached when the visible list does not have exactly one entry, so the whole
                    // filtered category list is shown.
                    result = new Object[] { Integer.valueOf(5), records };
                } catch (Exception e) {
                }
                return result;
            }
        }.execute(new Void[0]);

        // The toolbar tab is selected only outside guide mode.
        if (!isGuide) {
            ToolBarFragment fragment = (ToolBarFragment) super
                    .getSupportFragmentManager().findFragmentById(
                            R.id.toolbarFragment);
            fragment.selectTab(R.id.shareRL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the view references so that the destroyed activity's views are not held.
        listView = null;
        titleDescription = null;
    }
}
