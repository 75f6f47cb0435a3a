/*
 * Checks that NoPictureModel keeps a per-site value apart from the global one and from other
 * sites, and that removing a site value brings back the default MODE_HAS_PICTURE.
 */
package com.z28j.mango.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.z28j.setting.config.NoPictureModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Per-site settings: a ConfigModel with a host keeps its value under that host in GLOABLE_SP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SiteConfigModelTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is set up with the Robolectric application before each test because the
        // models read and write through PreferenceStore.
        AppContext.init(app, app, "SQBrowser", "SQBrowser");
    }

    @Test
    public void aSiteValueStaysWithItsSite() {
        new NoPictureModel("a.example").setValue(NoPictureModel.MODE_NO_PICTURE);

        assertEquals(NoPictureModel.MODE_NO_PICTURE, (int) new NoPictureModel("a.example").getValue());
        assertEquals(NoPictureModel.MODE_HAS_PICTURE, (int) new NoPictureModel("b.example").getValue());
        // A model with no host still reads the default, so a site value does not leak into the
        // global value.
        assertEquals(NoPictureModel.MODE_HAS_PICTURE, (int) new NoPictureModel().getValue());
        // The default of -1 makes the check fail if nothing was stored under the host-prefixed
        // key.
        assertEquals(NoPictureModel.MODE_NO_PICTURE, PreferenceStore.getInt("__host:a.example__NoPictureModel", -1));
    }

    @Test
    public void aRemovedSiteValueFallsBackToTheDefault() {
        NoPictureModel site = new NoPictureModel("c.example");
        site.setValue(NoPictureModel.MODE_SMART_NO_PICTURE);

        // After removal, both the same instance and a new one for "c.example" read
        // MODE_HAS_PICTURE.
        site.removeValue();

        assertEquals(NoPictureModel.MODE_HAS_PICTURE, (int) site.getValue());
        assertEquals(NoPictureModel.MODE_HAS_PICTURE, (int) new NoPictureModel("c.example").getValue());
    }
}
