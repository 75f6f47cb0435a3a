/*
 * Writes a small config tree to a temporary folder with IndexConfig.write and reads it back
 * through ConfigManager and I18nUtils. The tests cover plain lookups, missing keys, language
 * variants, delayed text and an online load. setUp initialises AppContext, clears the i18n config
 * that I18nUtils caches in a static field, and builds the tree: a root node holding the
 * i18n_config text and three DbNode groups of text, value and delayed nodes. Each test first calls
 * loadConfig on a folder, so the ConfigManager singleton holds the state that test checks. Keys
 * are slash paths from the root, such as root/year_update/rpc_host.
 */
package com.z28j.mango.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.z28j.mango.config.node.ConfigNode;
import com.z28j.mango.config.node.DbNode;
import com.z28j.mango.config.node.DelayTextNode;
import com.z28j.mango.config.node.IndexConfig;
import com.z28j.mango.config.node.TextNode;
import com.z28j.mango.config.node.ValueNode;
import com.z28j.mango.util.AppContext;
import com.z28j.mango.util.I18nUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Config read from a local cache written in the config module's own format (IndexConfig.write). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Absolute path of the folder setUp writes the tree into; TemporaryFolder deletes it after
     * each test.
     */
    private String cacheDir;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, app, "SQBrowser", "SQBrowser");
        // I18nUtils keeps the first i18n_config it reads for the whole process (other test
        // classes may have read the served one); these tests give it theirs.
        java.lang.reflect.Field cached = I18nUtils.class.getDeclaredField("i18nConfig");
        cached.setAccessible(true);
        cached.set(null, null);
        cacheDir = tmp.newFolder("NBIUHNH").getAbsolutePath();
        // i18n_config lists, per key path, the languages that have variants; a variant is the
        // sibling key with _i18n_<lang> appended, e.g. share_config_i18n_en for share_config in
        // English.
        DbNode root = db("root",
                text("i18n_config", "{\"i18n_path_config_list\":{"
                        + "\"root/year_update/share_config\":{\"supported_langs\":[\"zh\",\"en\"]},"
                        + "\"root/half_year_update/about_config\":{\"supported_langs\":[\"zh\"]},"
                        + "\"root/month_update/url_config\":{\"supported_langs\":[\"en\"]}}}"),
                db("year_update",
                        value("rpc_host", "rpc.example"),
                        text("share_config", "{\"lang\":\"none\"}"),
                        text("share_config_i18n_en", "{\"lang\":\"en\"}")),
                db("month_update",
                        text("url_config", "{\"share_link\":\"plain\"}"),
                        text("url_config_i18n_en", "")),
                db("half_year_update",
                        text("about_config", "about"),
                        text("about_config_i18n_zh", "about zh"),
                        delay("video_html", "<html></html>")));
        IndexConfig index = new IndexConfig();
        // remotePath is set to the configured remote base URL before writing; rootNode and the
        // tree passed to write are the same object.
        index.remotePath = ConfigConstants.remoteBaseUrl;
        index.rootNode = root;
        index.write(cacheDir, root);
    }

    @Test
    public void valuesComeFromTheLocalCache() {
        ConfigManager.getInstance().loadConfig(cacheDir, false);

        // rpc_host is a ValueNode and reads back like text; a missing key, or a path whose first
        // segment is not root, gives null.
        assertEquals("rpc.example", I18nUtils.getString("root/year_update/rpc_host"));
        assertEquals("about", ConfigManager.getInstance().getValue("root/half_year_update/about_config", false));
        assertNull(I18nUtils.getString("root/year_update/missing"));
        assertNull(I18nUtils.getString("other/year_update/rpc_host"));
    }

    @Test
    public void withoutCacheEveryKeyIsEmpty() throws Exception {
        // A fresh empty folder holds no cache, so the lookup gives null.
        ConfigManager.getInstance().loadConfig(tmp.newFolder("empty").getAbsolutePath(), false);

        assertNull(ConfigManager.getInstance().getValue("root/year_update/rpc_host", false));
    }

    @Test
    public void i18nPicksTheLanguageVariantOfAKey() {
        ConfigManager.getInstance().loadConfig(cacheDir, false);

        // Robolectric runs in English: listed, so the _i18n_en variant is read.
        assertEquals("{\"lang\":\"en\"}", I18nUtils.getString("root/year_update/share_config"));
        // English not listed: the first listed language is used.
        assertEquals("about zh", I18nUtils.getString("root/half_year_update/about_config"));
        // An empty language variant falls back to the plain key.
        assertEquals("plain", I18nUtils.getObject("root/month_update/url_config",
                com.z28j.gson.model.UrlConfig.class).share_link);
    }

    @Test
    public void delayedTextLoadsOnlyWhenAskedWithTheFlag() {
        ConfigManager.getInstance().loadConfig(cacheDir, false);

        // A DelayTextNode gives nothing on a plain lookup; only getStringWithFlag with true loads
        // its text.
        assertNull(I18nUtils.getString("root/half_year_update/video_html"));
        assertEquals("<html></html>", I18nUtils.getStringWithFlag("root/half_year_update/video_html", true));
    }

    @Test
    public void onlineLoadFetchesTheServedConfigAndCachesIt() throws Exception {
        String dir = tmp.newFolder("online").getAbsolutePath();
        // Starts from an empty folder, so every value checked below must come from the download.
        ConfigManager.getInstance().loadConfig(dir, false);
        final CountDownLatch loaded = new CountDownLatch(1);
        // The latch counts down on onConfigLoaded; await gives up after 20 seconds, and the assert
        // then fails.
        ConfigManager.getInstance().setListener(new ConfigLoadListener() {
            @Override
            public void onConfigLoaded(IndexConfig data) {
                loaded.countDown();
            }
        });
        stubs.StubServer.start();
        try {
            ConfigManager.getInstance().readDataAsync(false, false);
            assertTrue(loaded.await(20, TimeUnit.SECONDS));
        } finally {
            // The listener is set on a singleton, so it is cleared even when the wait fails and
            // cannot fire during a later test.
            ConfigManager.getInstance().clearListener();
        }
        assertEquals("rpc.example", ConfigManager.getInstance().getValue("root/year_update/rpc_host", false));

        // The downloaded files are the local cache of the next start (loadConfig reads with
        // downloads off).
        ConfigManager.getInstance().loadConfig(dir, false);
        // After reloading from the same folder the values still resolve, and url_config is present
        // as well.
        assertEquals("rpc.example", ConfigManager.getInstance().getValue("root/year_update/rpc_host", false));
        assertNotNull(ConfigManager.getInstance().getValue("root/month_update/url_config", false));
    }

    private static DbNode db(String key, ConfigNode... children) {
        DbNode node = new DbNode();
        node.key = key;
        // Copies the children into an ArrayList, because the list from Arrays.asList alone is
        // fixed in size.
        node.children = new ArrayList<>(Arrays.asList(children));
        return node;
    }

    private static ConfigNode text(String key, String value) {
        return fill(new TextNode(), key, value);
    }

    private static ConfigNode delay(String key, String value) {
        return fill(new DelayTextNode(), key, value);
    }

    private static ConfigNode value(String key, String value) {
        return fill(new ValueNode(), key, value);
    }

    private static ConfigNode fill(ConfigNode node, String key, String value) {
        // Sets key and value on the given node and returns it, so text, delay and value differ
        // only in the node type they create.
        node.key = key;
        node.value = value;
        return node;
    }
}
