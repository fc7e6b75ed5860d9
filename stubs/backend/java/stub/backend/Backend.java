/* Stand-in for the app's backend (for tests and the local start): an HTTP server on 127.0.0.1 serving /BonusWebApi/ from memory. */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class Backend {
    private static final String PREFIX = "/bonuswebapi/";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Store store;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private Backend(int port, JsonObject data) throws IOException {
        store = new Store(data);
        Store s = store;
        route("Mobile/StartLogin", s::startLogin);
        route("Mobile/Login", s::login);
        route("Mobile/SendConfirmCode", s::sendConfirmCode);
        route("Mobile/CheckConfirmCode", s::checkConfirmCode);
        route("Mobile/Register", s::register);
        route("Mobile/GetUser", s::getUser);
        route("Mobile/RemoveClient", s::removeClient);
        route("Account/Logout", s::logout);
        route("Account/LogoutAllDevice", s::logoutAllDevices);
        route("Push/WritePush", s::writePush);
        route("Push/GetClientSubjects", s::getClientSubjects);
        route("Push/AddSubjectToClient", s::addSubjectToClient);
        route("Push/RemoveSubjectFromClient", s::removeSubjectFromClient);
        route("Push/GetPushForClient", s::getPushForClient);
        route("Push/SendPush", s::sendPush);
        route("Push/SendPushToTopic", s::sendPush);
        route("Mobile/GetProfileInfo", s::getProfileInfo);
        route("Mobile/SetProfileInfo", s::setProfileInfo);
        route("Mobile/GetAdditionalRegFields", s::getAdditionalRegFields);
        route("Mobile/SetAdditionalRegFields", s::setAdditionalRegFields);
        route("Mobile/GetSubjects", s::getSubjects);
        route("Mobile/GetSubjectsForClient", s::getSubjectsForClient);
        route("Mobile/GetCities", s::getCities);
        route("Mobile/GetSubjectsGroups", s::getSubjectsGroups);
        route("Catalog/GetGroups", s::getGroups);
        route("Catalog/GetGroupItems", s::getGroupItems);
        route("Catalog/Get", s::getCatalog);
        route("Order/CreateOrder", s::createOrder);
        route("Order/GetClientOrders", s::getClientOrders);
        route("Order/GetActiveSubjectOrders", s::emptyList);
        route("Order/CreateSiteOrder", s::emptyList);
        route("Main/DocHistory", s::docHistory);
        route("Mobile/GetClientGifts", s::getClientGifts);
        route("Mobile/GiftShop", s::giftShop);
        route("Mobile/BuyGift", s::buyGift);
        route("Mobile/GiftImage", s::giftImage);
        route("Mobile/EnterPromoCode", s::enterPromoCode);
        route("Mobile/ActivatePromoCode", s::activatePromoCode);
        route("Mobile/LoyaltyInfo", s::loyaltyInfo);
        route("Mobile/LoyaltyInfo2", s::loyaltyInfo);
        route("Mobile/CanRepost", s::canRepost);
        route("Mobile/Repost", s::repost);
        route("Mobile/GetFriends", s::getFriends);
        route("Mobile/DeleteFromFriends", s::deleteFromFriends);
        route("Mobile/SetAvatarForFriend", s::setAvatarForFriend);
        route("Mobile/SendInvite", s::sendInvite);
        route("Mobile/GetInvites", s::getInvites);
        route("Mobile/RemoveInvite", s::removeInvite);
        route("Mobile/GetAllNews", s::getAllNews);
        route("Mobile/GetNews", s::getNews);
        route("MarketProgram/GetActiveMarketProgramsMobileContent", s::getPromos);
        route("Reviews/ClientFeedbackThemes", s::feedbackThemes);
        route("Reviews/ClientFeedback", s::clientFeedback);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a stand-in on 127.0.0.1 (port 0: any free port), with the data file from -Dbackend.data or stubs/backend/data.json. */
    public static Backend start(int port) {
        String path = System.getProperty("backend.data", "stubs/backend/data.json");
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Backend(port, JsonParser.parseReader(in).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start (data " + path + ")", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/BonusWebApi/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(b.baseUrl());
    }

    // ---- what tests may look at ----

    /** The last SMS code issued (login or registration) for a phone in any notation, or null. */
    public synchronized String lastSmsCode(String phone) {
        return store.lastCodes.get(Store.norm(phone));
    }

    /** The push token WritePush stored for the client with this phone, or null. */
    public synchronized String pushToken(String phone) {
        Store.Client c = store.byPhone(Store.norm(phone));
        return c == null ? null : c.pushToken;
    }

    /** Feedback received, oldest first: the body as sent plus SessionClientId and ReceivedDate. */
    public synchronized List<JsonObject> feedback() {
        return copies(store.feedback);
    }

    /** All orders of all clients as OrderResponse JSON, oldest first. */
    public synchronized List<JsonObject> orders() {
        return copies(store.orders);
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    // ---- HTTP ----

    private void route(String path, Function<Req, Object> handler) {
        routes.put(path.toLowerCase(), handler);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try (InputStream in = ex.getRequestBody()) {
            String rawPath = ex.getRequestURI().getRawPath();
            String path = URLDecoder.decode(rawPath, StandardCharsets.UTF_8).toLowerCase();
            if (!path.startsWith(PREFIX)) throw new ApiError(404, "Не найдено");
            path = path.substring(PREFIX.length()).replaceAll("/+$", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            String imgBase = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/BonusWebApi/img/";
            if (path.startsWith("img/")) {
                out = image(path.substring(4));
                type = "image/png";
            } else {
                Function<Req, Object> handler = routes.get(path);
                if (handler == null) throw new ApiError(404, "Метод " + path + " не найден");
                Req req = new Req(query(ex.getRequestURI().getRawQuery()), body(in.readAllBytes()), ex.getRequestHeaders().getFirst("Token"));
                Object result;
                synchronized (this) {
                    result = handler.apply(req);
                    out = result == Store.EMPTY ? new byte[0]
                            : Store.GSON.toJson(images(Store.GSON.toJsonTree(result), imgBase)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (ApiError e) {
            status = e.status;
            out = e.getMessage() == null ? new byte[0] : Store.GSON.toJson(Store.obj("Message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = Store.GSON.toJson(Store.obj("Message", "Внутренняя ошибка: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject body(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.isBlank()) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new ApiError(400, "Тело запроса должно быть JSON-объектом");
    }

    /** A copy of the answer with every "img:<name>" string turned into this stand-in's image URL. */
    private static JsonElement images(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("img:"))
            return new JsonPrimitive(base + e.getAsString().substring(4) + ".png");
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(images(x, base));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), images(x.getValue(), base));
            return o;
        }
        return e;
    }

    /** A solid-colour 64x64 PNG, the colour taken from the name. */
    private synchronized byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            System.setProperty("java.awt.headless", "true");
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            png = bos.toByteArray();
            images.put(name, png);
        }
        return png;
    }
}
