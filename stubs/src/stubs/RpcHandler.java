// Stand-in for the app's RPC server (POST /rpc/<domain>/<Service>.<method>.php, body a JSON array
// of positional arguments, JSON answer). AccountService is a plain sign-in stand-in: any phone with
// any code signs in as a user who is NOT VIP. BookmarkService keeps each user's bookmarks for real
// (in memory, for the life of the server). OrderService makes orders that stay unpaid.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RpcHandler implements HttpHandler {
    private static final Gson GSON = new Gson();
    /** Answer for a method the service does not have: HTTP 404. */
    private static final Object NO_SUCH_METHOD = new Object();

    /** A signed-up user; field names are those of the app's UserInfo. */
    static class User {
        long id;
        String name;
        String email;
        String phone;
        String create_time;
        Boolean is_vip = false;
        long vip_time;
    }

    /** Field names are those of the app's rpc.bookmark.Bookmark. */
    static class Bookmark {
        long id;
        String url;
        String title;
        String path;
        String crate_time;
    }

    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Long, Map<Long, Bookmark>> bookmarks = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();
    private long nextId = 1;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // /rpc/<domain...>/<Service>.<method>.php
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String[] parts = name.split("\\.");
        if (!"POST".equals(exchange.getRequestMethod()) || parts.length != 3 || !"php".equals(parts[2])) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JsonArray args;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), "UTF-8")) {
            JsonElement body = JsonParser.parseReader(in);
            args = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        }
        Object answer;
        synchronized (this) {
            User user = signedIn(exchange.getRequestHeaders().getFirst("Cookie"));
            switch (parts[0]) {
                case "AccountService":
                    answer = account(parts[1], args, user);
                    break;
                case "BookmarkService":
                    answer = user == null ? null : bookmark(parts[1], args, user);
                    break;
                case "OrderService":
                    answer = user == null ? null : order(parts[1], args, user);
                    break;
                default:
                    StubServer.send(exchange, 404, "text/plain", new byte[0]);
                    return;
            }
        }
        if (answer == null || answer == NO_SUCH_METHOD) {
            StubServer.send(exchange, answer == null ? 401 : 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes("UTF-8"));
    }

    /** The user whose uid and sessionKey the Cookie header carries, or null. */
    private User signedIn(String cookie) {
        if (cookie == null) {
            return null;
        }
        String uid = null;
        String key = null;
        for (String pair : cookie.split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("uid")) {
                uid = kv[1];
            } else if (kv.length == 2 && kv[0].equals("sessionKey")) {
                key = kv[1];
            }
        }
        User user = key == null ? null : sessions.get(key);
        return user != null && String.valueOf(user.id).equals(uid) ? user : null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(JsonArray args, int i) {
        return args.size() > i && !args.get(i).isJsonNull() ? args.get(i).getAsString() : null;
    }

    // AccountResult {sessionKey, userInfo, resultCode, resultTips}
    private Object account(String method, JsonArray args, User user) {
        JsonObject result = new JsonObject();
        switch (method) {
            case "loginOrRegister": {
                String phone = str(args, 0);
                String code = str(args, 1);
                if (phone == null || phone.isEmpty() || code == null || code.isEmpty()) {
                    result.addProperty("resultCode", 1);
                    result.addProperty("resultTips", "phone and code required");
                    return result;
                }
                User u = usersByPhone.get(phone);
                if (u == null) {
                    u = new User();
                    u.id = nextId++;
                    u.phone = phone;
                    u.name = phone;
                    u.create_time = now();
                    usersByPhone.put(phone, u);
                }
                String key = UUID.randomUUID().toString().replace("-", "");
                sessions.put(key, u);
                result.addProperty("sessionKey", key);
                result.add("userInfo", GSON.toJsonTree(u));
                result.addProperty("resultCode", 0);
                return result;
            }
            case "getUserInfo":
                if (user == null) {
                    return null;
                }
                result.add("userInfo", GSON.toJsonTree(user));
                result.addProperty("resultCode", 0);
                return result;
            case "deleteAccount": {
                User u = sessions.get(str(args, 0));
                if (u == null) {
                    return null;
                }
                usersByPhone.remove(u.phone);
                bookmarks.remove(u.id);
                sessions.values().removeIf(s -> s == u);
                result.addProperty("resultCode", 0);
                return result;
            }
            default:
                return NO_SUCH_METHOD;
        }
    }

    private Object bookmark(String method, JsonArray args, User user) {
        Map<Long, Bookmark> mine = bookmarks.computeIfAbsent(user.id, k -> new LinkedHashMap<>());
        switch (method) {
            case "getList":
                return mine.values();
            case "addBookmark": {
                // One bookmark per url: adding a url again updates that bookmark.
                Bookmark b = null;
                for (Bookmark old : mine.values()) {
                    if (old.url != null && old.url.equals(str(args, 0))) {
                        b = old;
                    }
                }
                if (b == null) {
                    b = new Bookmark();
                    b.id = nextId++;
                    b.url = str(args, 0);
                    b.crate_time = now();
                    mine.put(b.id, b);
                }
                b.title = str(args, 1);
                if (str(args, 2) != null) {
                    b.path = str(args, 2);
                }
                return b;
            }
            case "updateBookmark": {
                Bookmark b = GSON.fromJson(args.get(0), Bookmark.class);
                Bookmark old = mine.get(b.id);
                if (old == null) {
                    return new JsonObject();
                }
                old.url = b.url;
                old.title = b.title;
                old.path = b.path;
                if (b.crate_time != null) {
                    old.crate_time = b.crate_time;
                }
                return old;
            }
            // The int answers are result codes: 0 is done.
            case "delBookmark":
                return mine.remove(args.get(0).getAsLong()) == null ? 1 : 0;
            case "delBookmarks":
                for (JsonElement id : args.get(0).getAsJsonArray()) {
                    mine.remove(id.getAsLong());
                }
                return 0;
            case "delTag": {
                String tag = str(args, 0);
                mine.values().removeIf(b -> inTag(b.path, tag));
                return 0;
            }
            case "modifyTag": {
                String from = str(args, 0);
                String to = str(args, 1);
                List<Bookmark> changed = new ArrayList<>();
                for (Bookmark b : mine.values()) {
                    if (inTag(b.path, from)) {
                        b.path = to;
                        changed.add(b);
                    }
                }
                return changed;
            }
            case "updateBookmarksTag": {
                String tag = str(args, 0);
                List<Bookmark> changed = new ArrayList<>();
                for (JsonElement id : args.get(1).getAsJsonArray()) {
                    Bookmark b = mine.get(id.getAsLong());
                    if (b != null) {
                        b.path = tag;
                        changed.add(b);
                    }
                }
                return changed;
            }
            default:
                return NO_SUCH_METHOD;
        }
    }

    /** A tag is a bookmark folder; a bookmark lies in it when its path is the tag. */
    private static boolean inTag(String path, String tag) {
        return path != null && path.equals(tag);
    }

    // OrderResult {orderInfo, resultCode, resultTips}; status 0 is unpaid, and nothing pays.
    private Object order(String method, JsonArray args, User user) {
        JsonObject result = new JsonObject();
        switch (method) {
            case "makeOrder": {
                JsonObject info = new JsonObject();
                String orderNo = "SO" + System.currentTimeMillis() + (nextId++);
                info.addProperty("id", nextId++);
                info.addProperty("order_no", orderNo);
                info.addProperty("goods_id", str(args, 0));
                info.addProperty("channel", str(args, 1));
                info.addProperty("open_user_id", String.valueOf(user.id));
                info.addProperty("price", 0);
                info.addProperty("status", 0);
                info.addProperty("pay_type", "wx");
                info.addProperty("create_time", now());
                // A WeChat Pay request with made-up values: the WeChat app is absent, so nothing pays.
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", "stub-app");
                wx.addProperty("partnerid", "stub-partner");
                wx.addProperty("prepayid", "wx" + orderNo);
                wx.addProperty("noncestr", orderNo);
                wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("package_value", "Sign=WXPay");
                wx.addProperty("sign", "unsigned");
                wx.addProperty("extData", orderNo);
                info.add("wx_order", wx);
                orders.put(orderNo, info);
                result.add("orderInfo", info);
                result.addProperty("resultCode", 0);
                return result;
            }
            case "queryOrder": {
                JsonObject info = orders.get(str(args, 0));
                if (info == null) {
                    result.addProperty("resultCode", 1);
                    result.addProperty("resultTips", "no such order");
                    return result;
                }
                result.add("orderInfo", info);
                result.addProperty("resultCode", 0);
                return result;
            }
            case "checkSupportHistory":
                // No paid order exists.
                result.addProperty("resultCode", 1);
                result.addProperty("resultTips", "no paid order");
                return result;
            default:
                return NO_SUCH_METHOD;
        }
    }
}
