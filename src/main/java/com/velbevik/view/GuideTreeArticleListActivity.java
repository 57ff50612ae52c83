/*
 * Browses a tree of guide articles inside one list, starting from a comma-separated set of root
 * ids passed in the intent. Tapping an entry either descends into its visible children or, when it
 * has none or just one, opens the article text in a web view. The id of the article whose children
 * are shown is kept in settings under CURRENT_ARTICLE. handleBack reads it to step up one level or
 * leave, and onDestroy clears it. Every list passes through removeHidden before it is shown.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.Entity;
import com.velbevik.model.Stop;
import com.quito.guide.R;

import java.util.ArrayList;

public class GuideTreeArticleListActivity extends AbstractMtripActivity {

    ListView articleList;
    TextView titleView;
    /**
     * Last tapped entry. Its name may be replaced by the stop address before the web view opens.
     */
    Entity selectedArticle;

    /**
     * Comma-separated root ids from the intent's "facebook-session" extra. They load the top list
     * and, through containsId, tell handleBack when to leave.
     */
    private String articleIds;

    @Override
    protected final void handleBack() {
        // The check compares the id with each comma-separated entry of the root ids. When true,
        // the activity leaves: mode 100 goes to the guide, any
        // other mode just finishes.
        int cur = settings.getInt("CURRENT_ARTICLE");
        if (articleIds != null && containsId(articleIds, cur)) {
            int mode = getIntent().getIntExtra("MODE_KEY", -1);
            switch (mode) {
                case 100:
                    Navigator.getInstance().startGuide((Context) this);
                    break;
                default:
                    finish();
                    break;
            }

        } else if (cur > 0) {
            // Steps up one level. The parent becomes current only if it still has visible
            // children, and the title reverts to the intent's title rather than the parent's name.
            // For example, with cur 7 and parent 3 having two visible children, the list shows 3's
            // children; if none are visible, the guide opens instead.
            int parentId = getTripDao().getParentId(cur);
            if (parentId > 0) {
                ArrayList<Entity> result = tripDatabase.getSubArticles(String.valueOf(parentId));
                removeHidden(result);
                if (result != null && result.size() > 0) {
                    settings.putInt("CURRENT_ARTICLE", parentId);
                    articleList.setAdapter(new ArticleListAdapter(this, result));
                    titleView.setText(getIntent().getStringExtra("title_key"));
                } else {
                    Navigator.getInstance().startGuide((Context) this);
                }
            } else {
                // With no parent, a current id outside the root set returns to the root list and
                // forgets the stored position; otherwise the screen finishes.
                if (articleIds != null && !containsId(articleIds, cur)) {
                    settings.remove("CURRENT_ARTICLE");
                    ArrayList<Entity> result = getTripDao().getCategoryArticles(articleIds);
                    removeHidden(result);
                    articleList.setAdapter(new ArticleListAdapter(this, result));
                } else {
                    finish();
                }
            }
        } else {
            finish();
        }

    }

    @Override
    protected final void initServices(Bundle arg0) {
        super.initServices(arg0);
        setContentView(R.layout.guide_tree_article_list_activity);
        getTripDao();
        articleList = (ListView) findViewById(R.id.moreListView);
        articleList.setItemsCanFocus(false);
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long lid) {
                selectedArticle = (Entity) adapterView.getAdapter().getItem(index);

                // Types 6, 22 and 1 each record their own screen name before navigating; other
                // types are not tracked.
                if (selectedArticle.type == 6) {
                    GuideTreeArticleListActivity.this.trackScreenChecked("Others/About", true);
                } else if (selectedArticle.type == 22) {
                    GuideTreeArticleListActivity.this.trackScreenChecked("Others/Help", true);
                } else if (selectedArticle.type == 1) {
                    GuideTreeArticleListActivity.this.trackScreenChecked("Others/GeneralInfos", true);
                }

                ArrayList<Entity> result = tripDatabase.getSubArticles(selectedArticle.id + "");
                removeHidden(result);
                // A leaf opens its stop notes in a web view whose base path is the current
                // graphics folder. The stop address becomes the title when a stop exists, and the
                // notes stay null when it does not.
                if (result == null || result.isEmpty()) {
                    Stop stop = tripDatabase.getStop(selectedArticle.id);
                    String notes = null;
                    if (stop != null) {
                        notes = stop.notes;
                    }
                    if (stop != null) {
                        selectedArticle.name = stop.address;
                    }
                    Navigator.getInstance().startWebView(
                            GuideTreeArticleListActivity.this,
                            notes,
                            selectedArticle.name,
                            "file://"
                                    + StoragePaths.getInstance(getApplicationContext()).getGraphicsDirOfCurrent(
                                            getApplicationContext()), false);
                } else if (result.size() == 1) {

                    // A single visible child is opened directly instead of showing a one-row list.
                    Entity entity = result.get(0);
                    Stop stop = tripDatabase.getStop(entity.id);
                    String notes = null;
                    if (stop != null) {
                        notes = stop.notes;
                    }
                    if (stop != null) {
                        entity.name = stop.address;
                    }
                    Navigator.getInstance().startWebView(
                            GuideTreeArticleListActivity.this,
                            notes,
                            entity.name,
                            "file://"
                                    + StoragePaths.getInstance(getApplicationContext()).getGraphicsDirOfCurrent(
                                            getApplicationContext()), false);
                } else if (result.size() > 0) {
                    // With several children, the view descends: this article is recorded as
                    // current and its children are listed under its name.
                    settings.putInt("CURRENT_ARTICLE", selectedArticle.id);
                    titleView.setText(selectedArticle.name);
                    articleList.setAdapter(new ArticleListAdapter(GuideTreeArticleListActivity.this, result));
                }

            }
        });

        articleIds = getIntent().getStringExtra("facebook-session");
        ArrayList<Entity> result = getTripDao().getCategoryArticles(articleIds);
        removeHidden(result);
        articleList.setAdapter(new ArticleListAdapter(this, result));
        titleView = (TextView) findViewById(R.id.titleDescription);
        titleView.setText(getIntent().getStringExtra("title_key"));

    }

    @Override
    protected void onDestroy() {
        // Cleared before the rest of teardown so that the next visit starts at the root list.
        settings.remove("CURRENT_ARTICLE");
        super.onDestroy();
        articleList = null;
        titleView = null;
        selectedArticle = null;
        articleIds = null;
    }

    /**
     * Compares whole entries after trimming spaces, so "4, 17" contains 17 but not 1 or 7. Entries
     * are compared as text, so "07" does not match 7.
     */
    private static boolean containsId(String ids, int id) {
        String wanted = String.valueOf(id);
        for (String part : ids.split(",")) {
            if (part.trim().equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    // Keeps only the entities that are available or have an article.
    protected final void removeHidden(ArrayList<Entity> entities) {

        // Removal happens in a second pass because removing from the list inside its for-each loop
        // would throw ConcurrentModificationException.
        ArrayList<Entity> toRemove = new ArrayList<Entity>();
        for (Entity entity : entities) {
            boolean available = tripDatabase.hasInfo(entity.id);
            boolean hasArticle = tripDatabase.hasEntityArticle(entity.id + "");
            if (!available && !hasArticle) {
                toRemove.add(entity);
            }
        }

        for (Entity entity : toRemove) {
            entities.remove(entity);
        }

    }

}
