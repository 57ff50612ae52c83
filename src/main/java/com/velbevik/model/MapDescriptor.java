package com.velbevik.model;

import android.content.Context;

import com.velbevik.data.DataInstaller;
import com.velbevik.util.AppPreferences;

import org.json.JSONObject;

/**
 * A guide of the guide store list, or a header row of that list ({@code isSelected}: "your
 * guides", {@code isDefault}: "available guides", with the label in {@code fileName}).
 * <p>
 * A product entry of the store's product list is keyed by the guide's data name; its "name" holds
 * the title, either as text or as an object of titles by language code, and "free" tells whether
 * the guide is free at the moment.
 */
public class MapDescriptor {
    /** The guide's data name (product id), or the label of a header row. */
    public String fileName;
    /** Title in the current language. */
    public String localizedName;
    public boolean isSelected;
    public boolean isDefault;
    /** The guide's data is installed. */
    public boolean available;
    public boolean freeNow;

    private JSONObject product;

    public MapDescriptor() {
    }

    public MapDescriptor(String productId, JSONObject product) {
        this.fileName = productId;
        this.product = product;
        // With no language the title is the "en" entry or the plain title, else the data name.
        this.localizedName = getTitleForLanguage(null);
        // A missing product or a missing "free" key gives false.
        this.freeNow = product != null && product.optBoolean("free", false);
    }

    public MapDescriptor(String productId, JSONObject product, Context context) {
        this(productId, product);
        // Replaces the language-free title set by the two-argument constructor.
        this.localizedName = getTitleForLanguage(AppPreferences.getLocale(context).getLanguage());
        // Checked once, at construction, and not refreshed afterwards.
        this.available = DataInstaller.isDataAvailable(context, productId);
    }

    /** Same as {@link #MapDescriptor(String, JSONObject, Context)}; the flag byte is unused. */
    public MapDescriptor(String productId, JSONObject product, Context context, byte flags) {
        this(productId, product, context);
    }

    /** The guide's data name, under which its files and settings are kept. */
    public String getPath() {
        return fileName;
    }

    /** The title in the current language; a header row's label. */
    public String getLocalizedTitle(Context context) {
        // Header rows and descriptors without a product give the stored title or the label.
        if (product == null) {
            return localizedName != null ? localizedName : fileName;
        }
        // Read from the product on every call, so a change of language shows at once.
        return getTitleForLanguage(AppPreferences.getLocale(context).getLanguage());
    }

    /** The title in the given language, else the default title, else the data name. */
    public String getTitleForLanguage(String language) {
        if (product != null) {
            JSONObject names = product.optJSONObject("name");
            if (names != null) {
                // With a null language the lookup is skipped and "en" is used.
                String title = language != null ? names.optString(language, null) : null;
                // An empty title falls back to "en": {"fr": "", "en": "Quito"} gives "Quito".
                if (title == null || title.length() == 0) {
                    title = names.optString("en", null);
                }
                if (title != null && title.length() > 0) {
                    return title;
                }
            } else {
                // The plain-text form, used when "name" is not an object.
                String title = product.optString("name", null);
                if (title != null && title.length() > 0) {
                    return title;
                }
            }
        }
        // The constructor set localizedName through this method, so for a product without a usable
        // name this ends as the data name.
        return localizedName != null ? localizedName : fileName;
    }
}
