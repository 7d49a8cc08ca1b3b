/*
 * Stand-in for the cloud-phone server, which is outside the app: a small working replacement on the
 * JDK's HTTP server. Every endpoint takes a POST with form fields and answers the ApiBaseResult
 * envelope {code, message, data} (code 0 is success). Its state is read from data.json beside this
 * file and changes while it runs; reset() reads the file again.
 *
 * Run alone: see the README ("Server stand-in").
 */
package com.talbera.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudServer {
    private static final long DAY = 24L * 3600 * 1000;
    private final HttpServer http;
    private final Path dataFile;
    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();
    private JsonObject data;

    private CloudServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the loopback port given (0: a free one). */
    public static CloudServer start(int port, String dataFile) throws IOException {
        return new CloudServer(port, Paths.get(dataFile));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        CloudServer server = start(port, args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("cloud-phone server stand-in on " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Reads the data file again and forgets the requests counted; each instance expires its validDays from now. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement instance : data.getAsJsonArray("instances")) {
            JsonObject item = instance.getAsJsonObject();
            item.addProperty("expireTime", System.currentTimeMillis() + item.get("validDays").getAsLong() * DAY);
        }
        requestCounts.clear();
    }

    /** The live state, as the endpoints change it. */
    public synchronized JsonObject data() {
        return data;
    }

    public int requestCount(String path) {
        return requestCounts.getOrDefault(path, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requestCounts.merge(path, 1, Integer::sum);
        JsonObject result = new JsonObject();
        try {
            Map<String, String> form = readForm(exchange);
            String token = exchange.getRequestHeaders().getFirst("token");
            JsonElement answer;
            synchronized (this) {
                answer = route(path, form, token);
            }
            result.addProperty("code", 0);
            result.addProperty("message", "成功");
            result.add("data", answer);
        } catch (ApiError e) {
            result.addProperty("code", e.code);
            result.addProperty("message", e.getMessage());
        }
        byte[] body = new Gson().toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement route(String path, Map<String, String> form, String token) {
        if (path.startsWith("/cpCgw/sub/") && !data.getAsJsonObject("user").get("token").getAsString().equals(token)) {
            throw new ApiError(401, "请先登录");
        }
        switch (path) {
            case "/cpCgw/opt/version/check":
                return checkVersion(Integer.parseInt(required(form, "versionCode")));
            case "/cpCgw/opt/advert/list":
                return absolute(orEmpty(data.getAsJsonObject("adverts").getAsJsonArray(form.getOrDefault("position", ""))));
            case "/cpCgw/opt/web/link":
                return webLink(required(form, "key"));
            case "/cpCgw/sub/group/list":
                return data.getAsJsonArray("groups");
            case "/cpCgw/sub/instance/list":
                return instancePage(groupOf(form), Integer.parseInt(required(form, "page")), Integer.parseInt(required(form, "pageSize")));
            case "/cpCgw/sub/instance/count":
                JsonObject count = new JsonObject();
                count.addProperty("count", instancesOf(groupOf(form)).size());
                return count;
            case "/cpCgw/sub/instance/restart":
                return increment(instance(required(form, "instanceId")), "restartTimes");
            case "/cpCgw/sub/instance/reset":
                JsonObject reset = instance(required(form, "instanceId"));
                reset.add("files", new JsonArray());
                return increment(reset, "resetTimes");
            case "/cpCgw/sub/instance/newInfo":
                JsonObject renewed = instance(required(form, "instanceId"));
                renewed.addProperty("deviceInfo", String.format("86%013d", (long) (Math.random() * 1e13)));
                return renewed;
            case "/cpCgw/sub/instance/rename":
                JsonObject named = instance(required(form, "instanceId"));
                named.addProperty("tagName", required(form, "name").trim());
                return named;
            case "/cpCgw/sub/instance/move":
                return move(instance(required(form, "instanceId")), Long.parseLong(required(form, "groupId")));
            case "/cpCgw/sub/instance/upload":
                JsonObject target = instance(required(form, "instanceId"));
                JsonObject file = new JsonObject();
                file.addProperty("name", required(form, "file"));
                file.addProperty("size", Integer.parseInt(form.get("file.size")));
                if (!target.has("files")) {
                    target.add("files", new JsonArray());
                }
                target.getAsJsonArray("files").add(file);
                return file;
            case "/cpCgw/sub/redeem/add":
                return redeemNew(useCode(required(form, "code"), required(form, "type"), "S01"));
            case "/cpCgw/sub/redeem/renew":
                JsonObject renewing = instance(required(form, "instanceId"));
                int days = useCode(required(form, "code"), required(form, "type"), "S02");
                renewing.addProperty("expireTime", Math.max(renewing.get("expireTime").getAsLong(), System.currentTimeMillis()) + days * DAY);
                return renewing;
            case "/cpCgw/sub/instance/screenshot":
                return screenshots(required(form, "instanceIds"), form.getOrDefault("quality", "0"));
            default:
                throw new ApiError(404, "接口不存在: " + path);
        }
    }

    /** The newest version; its update level is "already newest" (-1) for a client at that version or above. */
    private JsonElement checkVersion(int clientVersion) {
        JsonObject newest = data.getAsJsonObject("version").deepCopy();
        if (clientVersion >= newest.get("versionCode").getAsInt()) {
            newest.addProperty("updateLevel", -1);
        }
        return newest;
    }

    private static long groupOf(Map<String, String> form) {
        return Long.parseLong(form.getOrDefault("groupId", "0"));
    }

    /** The instances of a group (0: all), each with the time it has left. */
    private JsonArray instancesOf(long groupId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("instances")) {
            JsonObject instance = element.getAsJsonObject();
            if (groupId == 0 || instance.get("groupId").getAsLong() == groupId) {
                JsonObject copy = instance.deepCopy();
                copy.addProperty("leftTime", Math.max(0, instance.get("expireTime").getAsLong() - System.currentTimeMillis()));
                list.add(copy);
            }
        }
        return list;
    }

    private JsonObject instancePage(long groupId, int page, int pageSize) {
        JsonArray all = instancesOf(groupId);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i >= 0 && i < all.size() && i < page * pageSize; i++) {
            list.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("page", page);
        result.addProperty("pageSize", pageSize);
        result.addProperty("total", all.size());
        result.add("list", list);
        return result;
    }

    private JsonObject instance(String instanceId) {
        for (JsonElement element : data.getAsJsonArray("instances")) {
            if (element.getAsJsonObject().get("instanceId").getAsString().equals(instanceId)) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiError(404, "云手机不存在");
    }

    /**
     * Marks an unused code of the expected type (S01: a new cloud phone, S02: a renewal) as used and
     * gives its days.
     */
    private int useCode(String code, String type, String expected) {
        for (JsonElement element : data.getAsJsonArray("redeemCodes")) {
            JsonObject redeem = element.getAsJsonObject();
            if (redeem.get("code").getAsString().equalsIgnoreCase(code)) {
                if (redeem.get("used").getAsBoolean()) {
                    throw new ApiError(1001, "兑换码已被使用");
                }
                if (!expected.equals(type) || !redeem.get("type").getAsString().equals(type)) {
                    throw new ApiError(1002, "该兑换码不能用于此操作");
                }
                redeem.addProperty("used", true);
                return redeem.get("days").getAsInt();
            }
        }
        throw new ApiError(1003, "兑换码不存在");
    }

    /** A new cloud phone in the first group, valid for the days given; answers its id. */
    private JsonElement redeemNew(int days) {
        JsonArray instances = data.getAsJsonArray("instances");
        long id = 1000;
        for (JsonElement element : instances) {
            id = Math.max(id, element.getAsJsonObject().get("instanceId").getAsLong());
        }
        id++;
        JsonObject instance = new JsonObject();
        instance.addProperty("instanceId", id);
        instance.addProperty("instanceName", "CP-" + id);
        instance.addProperty("tagName", "云手机" + (instances.size() + 1));
        instance.addProperty("groupId", data.getAsJsonArray("groups").get(0).getAsJsonObject().get("groupId").getAsLong());
        instance.addProperty("productName", "标准版");
        instance.addProperty("productType", 1);
        instance.addProperty("validDays", days);
        instance.addProperty("expireTime", System.currentTimeMillis() + days * DAY);
        instances.add(instance);
        return new JsonPrimitive(id);
    }

    private static JsonObject increment(JsonObject instance, String counter) {
        instance.addProperty(counter, instance.has(counter) ? instance.get(counter).getAsInt() + 1 : 1);
        return instance;
    }

    private JsonObject move(JsonObject instance, long groupId) {
        for (JsonElement group : data.getAsJsonArray("groups")) {
            if (group.getAsJsonObject().get("groupId").getAsLong() == groupId) {
                instance.addProperty("groupId", groupId);
                return instance;
            }
        }
        throw new ApiError(404, "分组不存在");
    }

    /** Where each instance's newest screenshot is, at the clarity asked for; each request makes new ones. */
    private JsonArray screenshots(String instanceIds, String quality) {
        JsonArray list = new JsonArray();
        for (String id : instanceIds.split(",")) {
            instance(id);
            JsonObject shot = new JsonObject();
            shot.addProperty("instanceId", Long.parseLong(id));
            shot.addProperty("url", baseUrl() + "screenshot/" + id + ".jpg?quality=" + quality + "&seq="
                    + requestCount("/cpCgw/sub/instance/screenshot"));
            list.add(shot);
        }
        return list;
    }

    private JsonObject webLink(String key) {
        JsonElement url = data.getAsJsonObject("webLinks").get(key);
        if (url == null) {
            throw new ApiError(404, "未配置的页面: " + key);
        }
        JsonObject link = new JsonObject();
        link.addProperty("key", key);
        link.addProperty("url", absolute(url.getAsString()));
        return link;
    }

    private static JsonArray orEmpty(JsonArray array) {
        return array == null ? new JsonArray() : array;
    }

    /** The adverts with their picture and link addresses on this server. */
    private JsonArray absolute(JsonArray adverts) {
        JsonArray list = new JsonArray();
        for (JsonElement element : adverts) {
            JsonObject advert = element.getAsJsonObject().deepCopy();
            advert.addProperty("imgUrl", absolute(advert.get("imgUrl").getAsString()));
            advert.addProperty("linkUrl", absolute(advert.get("linkUrl").getAsString()));
            list.add(advert);
        }
        return list;
    }

    /** Addresses in the data file are relative to this server. */
    private String absolute(String url) {
        return url.startsWith("http") ? url : baseUrl() + url;
    }

    private static String required(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "缺少参数: " + name);
        }
        return value;
    }

    /**
     * The form fields of a url-encoded or multipart body; a file part gives its file name under the
     * part's name and its size under name + ".size".
     */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            // ISO-8859-1 keeps one char per byte, so sizes stay exact
            String body = new String(bytes, StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, part.length() - 2);
                String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=\"")) {
                    form.put(name, new String(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1")
                            .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                    form.put(name + ".size", String.valueOf(content.length()));
                } else {
                    form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            return form;
        }
        String body = new String(bytes, StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
