// Stand-in for the mag-site centre (centers.example/magsite_center, and any centre listed under
// magsite_centers in the online config) that CenterIndexLoader and AppInstaller talk to. Built at
// request time from the plain files under stubs/magsite/<xid>/<version>/ (manifest.json plus the
// page scripts it names):
//   GET <centre>/<xid>/index.json        -> {"newest_version", "versions":[{version, version_name, min_sdk_version}]}
//   GET <centre>/<xid>/<version>.magsite -> ZIP of that version's folder
// The centre part of the path (what comes between the prefix and <xid>) is not looked at.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MagsiteCenterHandler implements HttpHandler {
    private static final Gson GSON = new Gson();

    static File appsDir() {
        return new File(StubServer.ROOT, "magsite");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        byte[] body = null;
        String type = "application/json";
        if (parts.length >= 3 && !path.contains("..")) {
            File appDir = new File(appsDir(), parts[parts.length - 2]);
            String last = parts[parts.length - 1];
            if (last.equals("index.json") && appDir.isDirectory()) {
                body = index(appDir).getBytes(StandardCharsets.UTF_8);
            } else if (last.endsWith(".magsite")) {
                File versionDir = new File(appDir, last.substring(0, last.length() - ".magsite".length()));
                if (versionDir.isDirectory()) {
                    body = zip(versionDir);
                    type = "application/zip";
                }
            }
        }
        if (body == null) {
            StubServer.send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 200, type, body);
        }
    }

    /** Lists each numeric version folder; name and min SDK come from its manifest when it parses. */
    static String index(File appDir) {
        List<Map<String, Object>> versions = new ArrayList<>();
        long newest = 0;
        File[] dirs = appDir.listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (!dir.isDirectory() || !dir.getName().matches("\\d+")) {
                    continue;
                }
                long version = Long.parseLong(dir.getName());
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("version", version);
                entry.put("version_name", dir.getName());
                entry.put("min_sdk_version", 0L);
                try {
                    JsonObject manifest = GSON.fromJson(new String(Files.readAllBytes(
                            new File(dir, "manifest.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
                    if (manifest.has("version_name")) {
                        entry.put("version_name", manifest.get("version_name").getAsString());
                    }
                    if (manifest.has("min_sdk_version")) {
                        entry.put("min_sdk_version", manifest.get("min_sdk_version").getAsLong());
                    }
                } catch (Exception e) {
                    // a broken manifest is still listed; the app refuses it when installing
                }
                versions.add(entry);
                newest = Math.max(newest, version);
            }
        }
        Map<String, Object> index = new LinkedHashMap<>();
        index.put("newest_version", newest);
        index.put("versions", versions);
        return GSON.toJson(index);
    }

    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            add(zip, dir, "");
        }
        return out.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zip.closeEntry();
                add(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
