/*
 * Lists the articles of one category from the trip database and lets the user open them, with an
 * optional search box that filters articles by typed text. Every list shown first goes through
 * removeHiddenArticles. Opening an article stores its id under "CURRENT_ARTICLE" in
 * ListPositionStore. handleBack reads that id to climb back up one level at a time, or to restore
 * the category or search list. When the category holds exactly one article, it is opened at once,
 * and returning from it with request code 34 leaves the activity through goBack.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velbevik.Navigator;
import com.velbevik.data.StoragePaths;
import com.velbevik.model.Entity;
import com.velbevik.model.Stop;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.StringUtils;
import com.quito.guide.R;

import java.util.ArrayList;

public class GuideSearchArticleListActivity extends AbstractMtripActivity {

    ListView articleList;
    EditText searchInput;

    private TextView titleView;
    /**
     * Last article tapped in the list; only onDestroy clears it.
     */
    Entity selectedArticle;
    /**
     * Category key read from the "facebook-session" extra; used to load and to reload the
     * unfiltered list.
     */
    String parentKey;
    private View searchView;
    /**
     * Copied from the isBusy preference; when false the search view is hidden and no text watcher
     * is attached.
     */
    private boolean searchAvailable;
    /**
     * Kept current by onTextChanged and read by afterTextChanged and handleBack, so a search can
     * be re-applied after leaving it.
     */
    protected String searchText;
    /**
     * Set only when the first loaded list has exactly one article, which is then opened
     * automatically.
     */
    private boolean openOnResult = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 34) {
            // Leaves only after an automatic single-article open, so the user skips a list that
            // would hold just that one entry.
            if (openOnResult) {
                goBack();
            }
        }
    }

    private void goBack() {
        // The "KEY_BACK_TO_MORE" extra, false by default, picks the more panel over the guide.
        final boolean backToMore = getIntent().getBooleanExtra("KEY_BACK_TO_MORE", false);
        if (backToMore) {
            Navigator.getInstance().startMorePanel(this);
        } else {
            Navigator.getInstance().startGuide(this);
        }
    }

    @Override
    protected final void handleBack() {
        // With search in use and non-blank text, back only clears the input; the text watcher then
        // restores the full category list.
        if (searchAvailable && searchView != null && searchView.getVisibility() == View.VISIBLE && !StringUtils.isBlank(searchText)) {
            searchInput.setText(null);
        } else {
            int currentId = ListPositionStore.getInt("CURRENT_ARTICLE");
            // A value above zero means an opened article is recorded; otherwise the activity
            // leaves.
            if (currentId > 0) {
                int parentId = getTripDao().getParentId(currentId);
                if (parentId > 0) {
                    // Shows the siblings of the current article, which are the sub-articles of its
                    // parent.
                    ArrayList<Entity> list = tripDatabase.getSubArticles(String.valueOf(parentId));
                    removeHiddenArticles(list);
                    if (list == null || list.size() <= 0) {
                        goBack();
                    } else {
                        final Entity first = list.get(0);
                        // Stores the parent of the first shown sibling, so the next back press
                        // climbs one more level.
                        ListPositionStore.putInt("CURRENT_ARTICLE", getTripDao().getParentId(first.id));
                        articleList.setAdapter(new SearchArticleAdapter(this, list));
                    }
                } else {
                    ListPositionStore.remove("CURRENT_ARTICLE");
                    // Top level reached: reload the plain category list, or re-run the search by
                    // setting the text, which fires the watcher.
                    if (searchView == null || StringUtils.isBlank(searchText)) {
                        ArrayList<Entity> list = getTripDao().getCategoryArticles(parentKey);
                        removeHiddenArticles(list);
                        articleList.setAdapter(new SearchArticleAdapter(this, list));
                    } else {
                        if (searchView.getVisibility() == View.VISIBLE) {
                            searchInput.setText(null);
                        } else {
                            searchInput.setText(searchText);
                        }
                    }
                    // Without search the activity then leaves, even after reloading the list; with
                    // search the box is shown again.
                    if (searchView == null || !searchAvailable) {
                        goBack();
                    } else {
                        searchView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                goBack();
            }
        }

    }

    @Override
    protected final void initServices(final Bundle savedInstanceState) {
        super.initServices(savedInstanceState);
        setContentView(R.layout.guide_general_info_panel_list_activity_guide_activity);
        getTripDao();
        searchView = findViewById(R.id.searchEdit);
        searchAvailable = AppPreferences.getInstance(getApplicationContext()).isBusy;
        // Search is hidden entirely when the preference flag is false.
        if (!searchAvailable) searchView.setVisibility(View.GONE);
        articleList = (ListView) findViewById(R.id.moreListView);
        final InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        articleList.setItemsCanFocus(false);
        articleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Hides the keyboard before another screen opens.
                inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(),
                        0);
                selectedArticle = (Entity) arg0.getAdapter().getItem(position);
                openArticle(selectedArticle);
            }
        });
        parentKey = getIntent().getStringExtra("facebook-session");
        ArrayList<Entity> list = getTripDao().getCategoryArticles(parentKey);
        removeHiddenArticles(list);
        articleList.setAdapter(new SearchArticleAdapter(this, list));
        titleView = (TextView) findViewById(R.id.titleDescription);
        titleView.setText(getIntent().getStringExtra("title_key"));

        final View cleanButton = findViewById(R.id.cleanITV);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                searchInput.setText(null);
            }
        });
        searchInput = (EditText) findViewById(R.id.searchEditText);
        if (searchAvailable) {
            // The watcher is attached only when search is available, so typing otherwise changes
            // nothing.
            searchInput.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                    // A blank query reloads the category list. Otherwise searchText is searched;
                    // onTextChanged has already stored the new text, because it runs before
                    // afterTextChanged.
                    if (StringUtils.isBlank(s.toString())) {
                        ArrayList<Entity> articlesByKey = getTripDao().getCategoryArticles(parentKey);
                        removeHiddenArticles(articlesByKey);
                        articleList.setAdapter(new SearchArticleAdapter(GuideSearchArticleListActivity.this,
                                articlesByKey));
                    } else {
                        ArrayList<Entity> searchArticles = tripDatabase.searchArticles(searchText);
                        removeHiddenArticles(searchArticles);
                        articleList.setAdapter(new SearchArticleAdapter(GuideSearchArticleListActivity.this,
                                searchArticles));
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    // The clean button shows only past two characters: "ab" hides it, "abc" shows
                    // it.
                    if (s != null && s.length() > 2) {
                        cleanButton.setVisibility(View.VISIBLE);
                    } else {
                        cleanButton.setVisibility(View.INVISIBLE);
                    }
                    if (s != null) {
                        searchText = s.toString();
                    }
                }

            });
        }
        // Opens a lone article at once; openOnResult makes its return close this screen.
        if (list != null && list.size() == 1) {
            openOnResult = true;
            openArticle(list.get(0));
        }
    }

    /**
     * Records the id, tracks a screen for types 6, 22 and 1, then chooses by visible child count.
     * With zero children the article's own details open in a web view. With exactly one child,
     * that child's details open. With two or more, a tree of sub-articles opens.
     */
    private void openArticle(Entity selectedArticle) {
        ListPositionStore.putInt("CURRENT_ARTICLE", selectedArticle.id);
        int type = selectedArticle.type;
        if (type == 6) {
            trackScreenChecked("Others/About", true);
        } else if (type == 22) {
            trackScreenChecked("Others/Help", true);
        } else if (type == 1) {
            trackScreenChecked("Others/GeneralInfos", true);
        }
        ArrayList<Entity> list = tripDatabase.getSubArticles(""
                + selectedArticle.id);
        removeHiddenArticles(list);
        if (list == null || list.isEmpty()) {
            String strContent = null;
            // Details come from the stop with the same id: notes become the page content, and the
            // address replaces the entity's name, which also changes the entry held by the list
            // adapter.
            Stop st = loadArticleDetails(selectedArticle.id);
            if (st != null) {
                strContent = st.notes;
            }
            if (st != null)
                selectedArticle.name = st.address;
            Navigator.getInstance().startWebViewWithBackground(this, strContent, selectedArticle.name, "file://"
                    + StoragePaths.getInstance(getApplicationContext()).getGraphicsDirOfCurrent(getApplicationContext()), -1);
        } else {
            if (list.size() == 1) {
                final Entity articleLvl1 = list.get(0);
                String strContent = null;
                Stop st = loadArticleDetails(articleLvl1.id);
                if (st != null) {
                    strContent = st.notes;
                }
                if (st != null)
                    articleLvl1.name = st.address;

                Navigator.getInstance().startWebViewWithBackground(this, strContent, articleLvl1.name, "file://" +
                        StoragePaths.getInstance(getApplicationContext()).getGraphicsDirOfCurrent(getApplicationContext()), -1);
            } else if (list.size() > 0) {
                Navigator.getInstance().startTreeArticles(this, selectedArticle.name,
                        selectedArticle.id + "", getIntent(), false, getIntent().getIntExtra("MODE_KEY", -1));
            }
        }
    }

    private Stop loadArticleDetails(int id) {
        return tripDatabase.getStop(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        articleList = null;
        titleView = null;
        searchInput = null;
        selectedArticle = null;
        parentKey = null;
        searchView = null;
        searchText = null;
    }

    /**
     * Collects entries first and removes them in a second pass, because removing inside the
     * for-each loop would throw ConcurrentModificationException.
     */
    protected final void removeHiddenArticles(ArrayList<Entity> list) {
        ArrayList<Entity> invalidList = new ArrayList<Entity>();
        for (Entity current : list) {
            boolean isHidden = tripDatabase.hasInfo(current.id);
            boolean isHiddenById = tripDatabase.hasEntityArticle(""
                    + current.id);
            // an article is dropped only when both checks return false
            if (!isHidden && !isHiddenById) {
                invalidList.add(current);
            }
        }
        for (Entity current2 : invalidList) {
            list.remove(current2);
        }
    }
}
