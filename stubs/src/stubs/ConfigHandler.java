// Stand-in for the online config server (config-store.example) that ConfigManager reads. Built at
// request time from the plain files under stubs/config/: that folder is the "root" db, each
// sub-folder a db under it, each file a key. A <key>.json file holding a JSON string or number is a
// value node (its text); any other file (a JSON object/array, .html, .js, ...) is a text node with
// the file's content. Every file the app downloads is written as its reader expects: a ZIP with one
// entry "0" whose bytes are shifted by +66, and each node carries the MD5 (hex, as Md5Utils prints
// it) of that file.
//   GET /config/index (and index.test)          -> IndexConfig {remotePath, rootDb, targetMd5, ...}
//   GET /config/<md5>/root[/<db>...]/index     -> JSON list of the db's nodes {type, key, value, md5}
//   GET /config/<md5>/root[/<db>...]/<key>     -> the text of that key
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ConfigHandler implements HttpHandler {
    private static final Gson GSON = new Gson();
    /** Fixed entry time, so the same text always gives the same bytes and MD5. */
    private static final long ENTRY_TIME = 1577836800000L;

    static File configDir() {
        return new File(StubServer.ROOT, "config");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring("/config/".length()).split("/");
        byte[] body = null;
        if (parts.length == 1 && (parts[0].equals("index") || parts[0].equals("index.test"))) {
            Map<String, Object> index = new LinkedHashMap<>();
            index.put("remotePath", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/config");
            index.put("rootDb", "root");
            index.put("targetMd5", md5(dbIndex(configDir())));
            index.put("mobileUpdate", true);
            index.put("checkTime", 600000L);
            body = encode(GSON.toJson(index));
        } else if (parts.length >= 3 && parts[1].equals("root") && !path.contains("..")) {
            File dir = configDir();
            for (int i = 2; i < parts.length - 1; i++) {
                dir = new File(dir, parts[i]);
            }
            String last = parts[parts.length - 1];
            if (last.equals("index") && dir.isDirectory()) {
                body = dbIndex(dir);
            } else {
                File file = keyFile(dir, last);
                if (file != null) {
                    body = encode(read(file));
                }
            }
        }
        if (body == null) {
            StubServer.send(exchange, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 200, "application/octet-stream", body);
        }
    }

    /** The encoded index file of a db folder: its sub-folders, text keys and value keys. */
    static byte[] dbIndex(File dir) throws IOException {
        List<Map<String, String>> nodes = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        for (File f : files) {
            Map<String, String> node = new LinkedHashMap<>();
            if (f.isDirectory()) {
                node.put("type", "d");
                node.put("key", f.getName());
                node.put("md5", md5(dbIndex(f)));
            } else {
                String key = keyOf(f);
                String text = read(f);
                String value = primitiveValue(f, text);
                node.put("key", key);
                if (value != null) {
                    node.put("value", value);
                } else {
                    node.put("type", "t");
                    node.put("md5", md5(encode(text)));
                }
            }
            nodes.add(node);
        }
        return encode(GSON.toJson(nodes));
    }

    private static String keyOf(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private static File keyFile(File dir, String key) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isFile() && keyOf(f).equals(key)) {
                return f;
            }
        }
        return null;
    }

    /** The text of a .json file that holds a single string or number, else null. */
    private static String primitiveValue(File f, String text) {
        if (!f.getName().endsWith(".json")) {
            return null;
        }
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** ZIP with the single entry "0", each byte +66 (the reader subtracts 66). */
    static byte[] encode(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] + 66);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("0");
            entry.setTime(ENTRY_TIME);
            zip.putNextEntry(entry);
            zip.write(data);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** Hex MD5 as the app's Md5Utils.fileMd5 prints it (no leading zeros). */
    static String md5(byte[] bytes) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
