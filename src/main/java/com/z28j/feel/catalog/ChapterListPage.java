/*
 * Loads a reader page through WebPageLoader, keeps the parsed ReaderModel and reports each update
 * to the Listener. setChapters stores a chapter list and sets the dirty flag. The next
 * getContextDataValue call puts those chapters into the model and returns its JSON, and after that
 * it returns null until setChapters is called again.
 */
package com.z28j.feel.catalog;

import android.content.Context;

import com.z28j.browser.WebPageLoader;
import com.z28j.gson.model.CategoryModel;
import com.z28j.gson.model.ReaderModel;
import com.z28j.mango.util.I18nUtils;
import com.z28j.mango.util.JsonUtils;
import com.z28j.mango.util.LogUtils;

public class ChapterListPage extends WebPageLoader {

    private static final String TAG = "d";

    private ReaderModel reader = new ReaderModel();
    private Listener listener;
    /**
     * Kept apart from reader so that the list survives updateContextData replacing the model.
     */
    private CategoryModel.ItemModel[] chapters;
    private boolean dirty = false;

    public ChapterListPage(Context ctx) {
        super(ctx);
        this.setContextDataProvider(dataCallback);
    }

    private WebPageLoader.ContextDataProvider dataCallback = new WebPageLoader.ContextDataProvider() {
        @Override
        public String getDefaultContextData(boolean isNetworkON) {
            return I18nUtils.getStringWithFlag("root/half_year_update/d_r_p_j", isNetworkON);
        }

        @Override
        public void updateContextData(String json, String url) {
            LogUtils.debug(TAG, "onContextDataUpdate:" + json);
            ReaderModel reader = JsonUtils.fromJson(json, ReaderModel.class);
            if (reader != null) {
                // The parsed model replaces the old one completely, including its chapters field.
                ChapterListPage.this.reader = reader;
                if (listener != null) {
                    listener.onReaderUpdated(reader);
                }
            }
        }

        @Override
        public String getContextDataValue(String json, String url) {
            // Send the chapter list once after it has been set
            if (dirty) {
                // The flag is cleared before serializing, so a null JSON result still uses up the
                // pending list.
                dirty = false;
                // Reapplied because updateContextData may have swapped in a model from JSON since
                // setChapters ran.
                reader.chapters = chapters;
                String json2 = JsonUtils.toJson(reader);
                if (json2 != null) {
                    return json2;
                }
            }
            return null;
        }

        @Override
        public Object callNativeFunction2(String params, String requestID) {
            return null;
        }
    };

    public ReaderModel registerContextListener() {
        return reader;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setChapters(CategoryModel.ItemModel[] chapters) {
        this.chapters = chapters;
        // Recreates the model if it is missing so the chapters always have somewhere to go.
        if (reader == null) {
            reader = new ReaderModel();
        }
        reader.chapters = chapters;
        dirty = true;
    }

    public void loadData(String url, String json) {
        this.load(url, json);
    }

    public static interface Listener {
        void onReaderUpdated(ReaderModel reader);
    }
}
