/*
 * Stand-in for the app's server https://api.example/api/1.0/*.php: a small HTTP server on
 * 127.0.0.1 that answers the app's scripts from its data file (api-data.json) and from what was
 * posted, in the JSON that ru.briravik.network.results.Result* parse. State is kept in memory per
 * instance.
 */
package stub.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ApiServer {
    private static final String PATH = "/api/1.0/";
    private static final String TOKEN_NOT_VALID = "TOKEN_NOT_VALID";
    private static final String DISCOUNT_NOT_AVAILABLE = "DISCOUNT_NOT_AVAILABLE";
    private static final String CODE_NOT_AVAILABLE = "CODE_NOT_AVAILABLE";
    /** Scripts whose bodies are kept for posted(); token.php's are kept too, before its answer. */
    private static final Set<String> RECORDED = new HashSet<>(Arrays.asList("extradiscount.php",
            "feedback.php", "registerpush.php", "statdiscount.php", "statenterdiscount.php",
            "statentercoupon.php"));
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final HttpServer mServer;
    private final JSONObject mData;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Profile> mTokens = new HashMap<>();
    private final Map<String, List<JSONObject>> mPosted = new HashMap<>();
    /** "user:discount:store" -> issued code. */
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<Integer, Integer> mIssuedCodes = new HashMap<>();
    private int mLastProfileId;

    /** A registered user: the last posted profile and when it was posted (ms). */
    private static class Profile {
        int id;
        JSONObject body;
        long updated;
    }

    private ApiServer(int port, JSONObject data) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext(PATH, this::handle);
    }

    public static ApiServer start(int port) throws IOException {
        String path = System.getProperty("stub.api.data", "stubs/server/api-data.json");
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + path, e);
        }
        ApiServer server = new ApiServer(port, data);
        server.mServer.start();
        return server;
    }

    public String endpoint() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH;
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized List<JSONObject> posted(String script) {
        List<JSONObject> list = mPosted.get(script);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<>(list);
    }

    /** A change to the served data (api-data.json's shape), made between calls. */
    public interface Change {
        void apply(JSONObject data) throws JSONException;
    }

    /** Changes the served data, as the server's admins do: a test adds or changes a discount, a time. */
    public synchronized void change(Change change) throws JSONException {
        change.apply(mData);
    }

    /** Forgets every issued token, as the server does when they expire. */
    public synchronized void forgetTokens() {
        mTokens.clear();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.endpoint());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String script = exchange.getRequestURI().getPath().substring(PATH.length());
        byte[] out;
        int status = 200;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject answer = answer(script, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            if (answer == null) {
                status = 404;
                out = ("no script " + script).getBytes(StandardCharsets.UTF_8);
                System.err.println("api: " + script + " not found");
            } else {
                String error = answer.optString("_error");
                System.err.println("api: " + script + " " + (error.isEmpty() ? "ok" : error));
                out = ascii(answer.toString()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 400;
            out = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
            System.err.println("api: " + script + " bad request");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private synchronized JSONObject answer(String script, JSONObject request) throws JSONException {
        if (script.equals("token.php")) {
            record(script, request);
            return token(request);
        }
        Profile profile = mTokens.get(request.optString("_token", ""));
        if (profile == null && !script.equals("locations.php") && !script.equals("infoagreement.php")) {
            if (!isScript(script)) {
                return null;
            }
            return error(TOKEN_NOT_VALID);
        }
        if (RECORDED.contains(script)) {
            record(script, request);
        }
        switch (script) {
            case "locations.php":
                return locations();
            case "dictionaries.php":
                return copy(mData.getJSONObject("dictionaries")).put("_error", "");
            case "ranges.php":
                return copy(mData.getJSONObject("ranges")).put("_error", "");
            case "stores.php":
                return stores(request);
            case "discounts.php":
                return discounts(request);
            case "discountcode.php":
                return code(profile, request);
            case "extradiscount.php":
                return increase(request);
            case "feedback.php":
                return request.optString("message").trim().isEmpty() ? error("MESSAGE_EMPTY") : error("");
            case "registerpush.php":
                return request.optString("device_token").isEmpty() ? error("DEVICE_TOKEN_EMPTY") : error("");
            case "statdiscount.php":
            case "statenterdiscount.php":
            case "statentercoupon.php":
                return request.optJSONArray("discounts") == null ? error("DISCOUNTS_MISSING") : error("");
            case "notifications.php":
                return notifications(profile, request);
            case "infoabout.php":
                return error("").put("text", mData.getJSONObject("texts").getString("about"));
            case "infoagreement.php":
                return error("").put("text", mData.getJSONObject("texts").getString("agreement"));
            default:
                return null;
        }
    }

    private void record(String script, JSONObject request) throws JSONException {
        if (!mPosted.containsKey(script)) {
            mPosted.put(script, new ArrayList<JSONObject>());
        }
        mPosted.get(script).add(new JSONObject(request.toString()));
    }

    private static boolean isScript(String script) {
        return Arrays.asList("dictionaries.php", "ranges.php", "stores.php", "discounts.php",
                "discountcode.php", "notifications.php", "infoabout.php").contains(script)
                || RECORDED.contains(script);
    }

    /** Registers the posted profile, or updates the one a known "_token" names, and issues a token. */
    private JSONObject token(JSONObject request) throws JSONException {
        Profile profile = mTokens.get(request.optString("_token", ""));
        if (profile == null) {
            profile = new Profile();
            profile.id = ++mLastProfileId;
        }
        profile.body = new JSONObject(request.toString());
        profile.body.remove("_token");
        profile.updated = System.currentTimeMillis();
        byte[] bytes = new byte[16];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        // Earlier tokens of the same user stay valid, so requests already under way still pass.
        mTokens.put(token.toString(), profile);
        return error("").put("token", token.toString());
    }

    private JSONObject locations() throws JSONException {
        JSONObject locations = mData.getJSONObject("locations");
        return error("").put("time_last_update", locations.getLong("time_last_update"))
                .put("locations", locations.getJSONArray("items"));
    }

    /** Shops of the posted location changed after the posted time (0 or absent: all). */
    private JSONObject stores(JSONObject request) throws JSONException {
        int locationId = request.optInt("location_id");
        long since = request.optLong("time_last_update");
        JSONArray stores = new JSONArray();
        long last = 0;
        for (JSONObject shop : shopsOf(locationId)) {
            last = Math.max(last, shop.getLong("time_last_update"));
            if (shop.getLong("time_last_update") > since) {
                stores.put(new JSONObject().put("id", shop.getInt("id")).put("name", shop.getString("name"))
                        .put("address", shop.getString("address")).put("geo", shop.getJSONArray("geo")));
            }
        }
        return error("").put("time_last_update", last).put("stores", stores);
    }

    /**
     * Discounts of the posted location changed after the posted time, deleted ones as ids, and the
     * last update times of the other sets.
     */
    private JSONObject discounts(JSONObject request) throws JSONException {
        int locationId = request.optInt("location_id");
        long since = request.optLong("time_last_update");
        Set<Integer> shopIds = new HashSet<>();
        long storesLast = 0;
        for (JSONObject shop : shopsOf(locationId)) {
            shopIds.add(shop.getInt("id"));
            storesLast = Math.max(storesLast, shop.getLong("time_last_update"));
        }
        List<JSONObject> cityDiscounts = new ArrayList<>();
        for (JSONObject discount : list(mData.getJSONArray("discounts"))) {
            if (!storesIn(discount, shopIds).isEmpty()) {
                cityDiscounts.add(discount);
            }
        }

        JSONArray discounts = new JSONArray();
        JSONArray deleted = new JSONArray();
        long last = 0;
        for (JSONObject discount : cityDiscounts) {
            long changed = discount.getLong("time_last_update");
            last = Math.max(last, changed);
            if (changed <= since) {
                continue;
            }
            if (discount.optBoolean("deleted")) {
                deleted.put(discount.getInt("id"));
                continue;
            }
            List<Integer> stores = storesIn(discount, shopIds);
            JSONArray related = new JSONArray();
            for (JSONObject other : cityDiscounts) {
                if (other != discount && !other.optBoolean("deleted")
                        && !Collections.disjoint(stores, storesIn(other, shopIds))) {
                    related.put(other.getInt("id"));
                }
            }
            JSONObject period = discount.getJSONObject("period");
            JSONObject out = copy(discount);
            for (String key : new String[]{"period", "codes", "code_type", "deleted", "time_last_update"}) {
                out.remove(key);
            }
            out.put("store_ids", new JSONArray(stores))
                    .put("related_discount_ids", related)
                    .put("discount_begin", localSeconds(period.getInt("begin_days"), period.getString("begin_time")))
                    .put("discount_end", localSeconds(period.getInt("end_days"), period.getString("end_time")));
            discounts.put(out);
        }
        return error("")
                .put("deleted_discount_ids", deleted)
                .put("discounts", discounts)
                .put("time_last_update", last)
                .put("time_last_update_dictionaries", mData.getJSONObject("dictionaries").getLong("time_last_update"))
                .put("time_last_update_settings", mData.getJSONObject("ranges").getLong("time_last_update"))
                .put("time_last_update_locations", mData.getJSONObject("locations").getLong("time_last_update"))
                .put("time_last_update_stores", storesLast);
    }

    /**
     * Issues a code for the posted discount and shop, the same one when the same user asks again.
     * A discount's "codes" in the data, when set, limits how many codes it gives out.
     */
    private JSONObject code(Profile profile, JSONObject request) throws JSONException {
        JSONObject discount = findDiscount(request.optInt("discount_id"));
        int storeId = request.optInt("store_id");
        if (discount == null || !available(discount)
                || !ints(discount.getJSONArray("store_ids")).contains(storeId)) {
            return error(DISCOUNT_NOT_AVAILABLE);
        }
        String key = profile.id + ":" + discount.getInt("id") + ":" + storeId;
        String code = mCodes.get(key);
        if (code == null) {
            int issued = mIssuedCodes.containsKey(discount.getInt("id")) ? mIssuedCodes.get(discount.getInt("id")) : 0;
            if (!discount.isNull("codes") && issued >= discount.getInt("codes")) {
                return error(CODE_NOT_AVAILABLE);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(CODE_CHARS.charAt(mRandom.nextInt(CODE_CHARS.length())));
            }
            code = sb.toString();
            mCodes.put(key, code);
            mIssuedCodes.put(discount.getInt("id"), issued + 1);
        }
        return error("").put("type", discount.optString("code_type", "ALPHANUMERIC")).put("code", code);
    }

    /** Accepts an extra-discount tier that belongs to the posted discount. */
    private JSONObject increase(JSONObject request) throws JSONException {
        JSONObject discount = findDiscount(request.optInt("discount_id"));
        if (discount == null || !available(discount)) {
            return error(DISCOUNT_NOT_AVAILABLE);
        }
        for (JSONObject increase : list(discount.getJSONArray("increases"))) {
            if (increase.getInt("id") == request.optInt("increase_id") && increase.getDouble("discount") > 0) {
                return error("");
            }
        }
        return error("INCREASE_NOT_AVAILABLE");
    }

    /**
     * The user's history after the posted time: a reminder to fill the profile when it lacks
     * fields, one to choose interests when none of the posted ones is a known category, and the
     * data's admin messages. Profile rows are in local time, as ResultNotificationItems reads them.
     */
    private JSONObject notifications(Profile profile, JSONObject request) throws JSONException {
        long since = request.optLong("time_last_update");
        long updated = profile.updated / 1000;
        long updatedLocal = (profile.updated + TimeZone.getDefault().getRawOffset()) / 1000;
        long last = 0;
        JSONArray changeProfile = new JSONArray();
        JSONArray changeCategories = new JSONArray();
        JSONArray admin = new JSONArray();

        if (updated > since && !profileComplete(profile.body)) {
            changeProfile.put(new JSONObject().put("text", "Заполните профиль").put("time", updatedLocal));
            last = updated;
        }
        if (updated > since && !hasKnownCategory(profile.body)) {
            changeCategories.put(new JSONObject().put("text", "Выберите интересы").put("time", updatedLocal));
            last = updated;
        }
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject row : list(mData.getJSONObject("notifications").getJSONArray("admin"))) {
            long time = now - row.getLong("minutes_ago") * 60;
            if (time > since) {
                admin.put(new JSONObject().put("text", row.getString("text")).put("time", time));
                last = Math.max(last, time);
            }
        }
        return error("").put("time_last_update", Math.max(last, since))
                .put("change_categories", changeCategories)
                .put("change_profile", changeProfile)
                .put("admin", admin);
    }

    private static boolean profileComplete(JSONObject body) {
        for (String key : new String[]{"name", "gender", "email", "phone", "birth_date", "profession"}) {
            if (body.optString(key).isEmpty()) {
                return false;
            }
        }
        for (String key : new String[]{"education_id", "having_car_id", "visiting_restaurant_id",
                "traveling_id", "having_property_id"}) {
            if (body.optInt(key) == 0) {
                return false;
            }
        }
        return true;
    }

    private boolean hasKnownCategory(JSONObject body) throws JSONException {
        JSONArray posted = body.optJSONArray("filter_category_ids");
        if (posted == null) {
            return false;
        }
        List<Integer> known = new ArrayList<>();
        for (JSONObject item : list(mData.getJSONObject("dictionaries").getJSONArray("category_items"))) {
            known.add(item.getInt("id"));
        }
        for (int id : ints(posted)) {
            if (known.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** Not deleted, active and not past its end. */
    private boolean available(JSONObject discount) throws JSONException {
        JSONObject period = discount.getJSONObject("period");
        long nowLocal = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000;
        return !discount.optBoolean("deleted") && discount.getBoolean("active")
                && localSeconds(period.getInt("end_days"), period.getString("end_time")) > nowLocal;
    }

    /**
     * Today plus days at "HH:MM", as the app's dates are: seconds of the local wall time read as
     * UTC (the app subtracts the zone's raw offset to show them).
     */
    private static long localSeconds(int days, String time) {
        long nowLocal = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / 1000;
        long day = nowLocal - Math.floorMod(nowLocal, 86400L);
        String[] hm = time.split(":");
        return day + days * 86400L + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
    }

    private List<JSONObject> shopsOf(int locationId) throws JSONException {
        List<JSONObject> shops = new ArrayList<>();
        for (JSONObject shop : list(mData.getJSONArray("stores"))) {
            if (shop.getInt("location_id") == locationId) {
                shops.add(shop);
            }
        }
        return shops;
    }

    private static List<Integer> storesIn(JSONObject discount, Set<Integer> shopIds) throws JSONException {
        List<Integer> stores = new ArrayList<>();
        for (int id : ints(discount.getJSONArray("store_ids"))) {
            if (shopIds.contains(id)) {
                stores.add(id);
            }
        }
        return stores;
    }

    private JSONObject findDiscount(int id) throws JSONException {
        for (JSONObject discount : list(mData.getJSONArray("discounts"))) {
            if (discount.getInt("id") == id) {
                return discount;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<Integer> ints(JSONArray array) throws JSONException {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getInt(i));
        }
        return list;
    }

    private static JSONObject copy(JSONObject json) throws JSONException {
        return new JSONObject(json.toString());
    }

    private static JSONObject error(String error) throws JSONException {
        return new JSONObject().put("_error", error);
    }

    /**
     * Non-ASCII characters as \\uXXXX escapes (only string values hold them): the app decodes the
     * answer with the platform charset, which is not always UTF-8.
     */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
