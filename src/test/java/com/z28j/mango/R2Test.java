/*
 * Scans every .java file under src/main/java for references of the form R2.<Type>.<name> or
 * AppResources.<Type>.<name>. For each distinct reference it loads the nested class by reflection,
 * reads the int constant, and asks the resources for that id's entry and type names. The test
 * passes only if every id names a resource with the constant's own name and with the type that
 * TYPES maps the nested class to.
 */
package com.z28j.mango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Each hard-coded R2 / AppResources id that the code uses names the resource of its own name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class R2Test {

    /**
     * Group 1 is the holder class, group 2 the nested class and group 3 the constant;
     * R2.Id.dialog_alert_Button_right gives R2, Id and dialog_alert_Button_right.
     */
    private static final Pattern USE = Pattern.compile("\\b(R2|AppResources)\\.(\\w+)\\.(\\w+)");
    /**
     * Maps each nested class name to the resource type its ids must have; a nested class missing
     * here gives null and fails the type check.
     */
    private static final Map<String, String> TYPES = Map.of("AnimTransition", "anim", "Color2", "color",
            "Drawable2", "drawable", "Id", "id", "Layout", "layout", "String", "string", "Style", "style");

    @Test
    public void usedConstantsResolveToTheirOwnNames() throws Exception {
        // A TreeMap keeps each reference once, in sorted order, so a constant used in many files
        // is checked only once.
        Map<String, String> uses = new TreeMap<>();
        // The path is resolved against the working directory the tests run in.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(p -> {
                try {
                    Matcher m = USE.matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                    while (m.find()) {
                        uses.put(m.group(1) + "." + m.group(2) + "." + m.group(3), m.group(2));
                    }
                } catch (IOException e) {
                    // The lambda cannot throw a checked IOException, so a read failure is rethrown
                    // unchecked and fails the test.
                    throw new RuntimeException(e);
                }
            });
        }
        // Guards against a walk that finds nothing, which would otherwise pass without checking
        // anything.
        assertTrue(uses.size() > 100);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String use : uses.keySet()) {
            String[] parts = use.split("\\.");
            // Nested classes are loaded by binary name, e.g. com.z28j.mango.R2$Id for R2.Id.
            Class<?> owner = Class.forName((parts[0].equals("R2") ? "com.z28j.mango.R2$" : "com.z28j.magsite.AppResources$") + parts[1]);
            int id = owner.getField(parts[2]).getInt(null);
            // Both messages name the reference, so a failure shows which constant points at the
            // wrong resource.
            assertEquals(use, parts[2], res.getResourceEntryName(id));
            assertEquals(use, TYPES.get(parts[1]), res.getResourceTypeName(id));
        }
    }
}
