/*
 * Loads a category page through WebPageLoader and keeps its parsed CategoryModel, caching the raw
 * JSON in PreferenceStore under a key built from an MD5 of the URL. loadCategory hands any cached
 * model to the Callback at once and then starts the load. The ContextDataProvider receives fresh
 * JSON, replaces the model, stores it under the model's firstPageURL and notifies the Callback
 * again. Both paths share the loaded flag, so a cached copy is handed out at most once per loader.
 */
package com.z28j.feel.catalog;

import android.content.Context;

import com.z28j.browser.WebPageLoader;
import com.z28j.gson.model.CategoryModel;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;
import com.z28j.mango.util.Md5Utils;
import com.z28j.mango.util.PreferenceStore;

public class CategoryLoader extends WebPageLoader {

    private static final String TAG = "a";

    private CategoryModel category = new CategoryModel();
    private boolean loaded = false;
    private Callback callback;

    public CategoryLoader(Context ctx) {
        super(ctx);
        this.setContextDataProvider(dataCallback);
    }

    private String buildCacheKey(String url) {
        // Hashing keeps the key a fixed length, and the same URL always maps to the same entry.
        return "category_cache_" + Md5Utils.md5Hex(url);
    }

    private WebPageLoader.ContextDataProvider dataCallback = new WebPageLoader.ContextDataProvider() {
        @Override
        public String getDefaultContextData(boolean isNetworkON) {
            return I18nUtils.getStringWithFlag("root/half_year_update/d_c_p_j", isNetworkON);
        }

        @Override
        public void updateContextData(String json, String url) {
            LogUtils.debug(TAG, "onContextDataUpdate:" + json);
            CategoryModel category = JsonUtils.fromJson(json, CategoryModel.class);
            // JSON that fails to parse leaves the current model, the cache and the callback
            // untouched.
            if (category != null) {
                CategoryLoader.this.category = category;
                if (category.firstPageURL != null && category.firstPageURL.length() > 0) {
                    // The entry is stored under firstPageURL, so a later load hits the cache only
                    // when its URL equals that value.
                    PreferenceStore.putString(buildCacheKey(category.firstPageURL), json);
                }
                if (callback != null) {
                    callback.onCategoryLoaded(category);
                }
            }
        }

        @Override
        public String getContextDataValue(String json, String url) {
            // Without a URL there is no cache key, so no cached data is supplied.
            if (url == null) {
                return null;
            }
            // The cached category is served only once
            if (!loaded) {
                String cache = PreferenceStore.getString(buildCacheKey(url), null);
                if (cache != null && cache.length() > 0) {
                    CategoryModel category = JsonUtils.fromJson(cache, CategoryModel.class);
                    if (category != null) {
                        loaded = true;
                        // The cached copy is given status 5 before it is serialized, just as
                        // loadCategory does.
                        category.status = 5;
                        return JsonUtils.toJson(category);
                    }
                }
            }
            return null;
        }

        @Override
        public Object callNativeFunction2(String params, String requestID) {
            return null;
        }
    };

    public CategoryModel registerContextListener() {
        return category;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void loadCategory(String url) {
        String cache = PreferenceStore.getString(buildCacheKey(url), null);
        if (cache != null && cache.length() > 0) {
            CategoryModel category = JsonUtils.fromJson(cache, CategoryModel.class);
            if (category != null) {
                // Setting loaded here stops getContextDataValue from serving the same cache a
                // second time.
                loaded = true;
                category.status = 5;
                this.category = category;
                if (callback != null) {
                    callback.onCategoryLoaded(this.category);
                }
            }
        }
        // Without a usable cache this sends the JSON of the current model, which is the empty
        // default on first use.
        this.load(url, JsonUtils.toJson(category));
    }

    public static interface Callback {
        void onCategoryLoaded(CategoryModel category);
    }
}
