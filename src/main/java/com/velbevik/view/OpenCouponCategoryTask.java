/*
 * Background task started with a coupon subject and a category. doInBackground runs three DAO
 * lookups and packs their results into a three-element array. onPostExecute unpacks that array on
 * the main thread to open either the coupon list or the single coupon browser for the subject.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.Navigator;

import java.util.Arrays;
import java.util.List;

/**
 * Decides off the main thread between a coupon list and a single coupon browser.
 */
final class OpenCouponCategoryTask extends AsyncTask<Void, Void, Object[]> {
    final GuideActivity activity;
   final int subjectId;
   final int categoryId;

    /**
     * Both ids are kept as given; a category id of zero or below counts as unset.
     */
    OpenCouponCategoryTask(GuideActivity guideactivity, int couponSubjectId, int couponCategoryId) {
        super();
        activity = guideactivity;
        subjectId = couponSubjectId;
        categoryId = couponCategoryId;
    }

    @Override
    protected final Object[] doInBackground(Void... params) {
        // Result layout: [0] whether the subject has more than one item, [1] the category link as
        // a one-element list, [2] whether the category is unset (<= 0) or belongs to the subject.
        return (new Object[]{
                Boolean.valueOf(activity.getTripDao().queryCategories(subjectId, false).getCount() > 1), Arrays.asList(new String[]{
                activity.getTripDao().getCategoryName(categoryId)
        }), Boolean.valueOf(categoryId <= 0 || activity.getTripDao().hasMultipleAttractionsInCategory(subjectId, categoryId))
        });
    }

    @Override
    protected final void onPostExecute(Object result[]) {
        Object[] values = result;
        super.onPostExecute(values);
        // Any other result shape does nothing, and nothing runs once the activity is closing.
        if(!activity.isFinishing()  && values != null && values.length == 3) {
            List<String> list = (List<String>) values[1];
            // The list view is used only when both flags are true; otherwise the single browser
            // opens with the same link list.
            if(Boolean.valueOf( values[0].toString()).booleanValue() && Boolean.valueOf(values[2].toString()).booleanValue()) {
                // Example: three categories in the subject with categoryId 0 give [true, list,
                // true], so the list opens; a subject with a single category gives false at [0],
                // so the browser opens.
                Navigator.getInstance().startCouponList(activity, subjectId, list);
            }else {
                Navigator.getInstance().startCouponSingleBrowser(list, subjectId, activity);
            }
        }
    }
}
