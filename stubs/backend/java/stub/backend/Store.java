/* Stand-in for the app's backend (for tests and the local start): the in-memory state and what each endpoint does with it. */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class Store {
    static final Gson GSON = new Gson();
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter BIRTHDAY_IN = DateTimeFormatter.ofPattern("d.M.yyyy");
    static final String[] EDITABLE = {"LastName", "FirstName", "SurName", "GenderId", "Birthday", "Email", "City", "CityGeo",
            "Street", "House", "Apartment", "PhoneHome", "PhoneMobile", "AcceptSms", "AcceptEmailDistribution", "Married"};
    static final String[] GENDERS = {"", "Мужской", "Женский", ""};
    /** Returned by endpoints whose answer is an empty 200 (Completable in the app). */
    static final Object EMPTY = new Object();

    static final class Client {
        int id, refClientId, avatarId;
        String phone, promoCode, pushToken, creationDate, editDate;
        double balance, refBonus;
        boolean reposted;
        final JsonObject profile = new JsonObject();
        final Set<Integer> favourites = new LinkedHashSet<>();
        final Set<String> usedPromoCodes = new HashSet<>();
        final Map<Integer, String> regValues = new HashMap<>();
        final List<JsonObject> gifts = new ArrayList<>(), invites = new ArrayList<>(), history = new ArrayList<>();
    }

    final JsonObject data;
    final Map<Integer, Client> clients = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, String> loginCodes = new HashMap<>(), regCodes = new HashMap<>(), lastCodes = new HashMap<>();
    final List<JsonObject> orders = new ArrayList<>(), feedback = new ArrayList<>();
    private final Random random = new SecureRandom();
    private int nextClientId = 1, nextDocId = 1, nextOrderId = 1, nextOrderItemId = 1, nextInviteId = 1, nextGiftId = 1001;

    Store(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            Client c = newClient(norm(str(u, "PhoneMobile")));
            for (String k : EDITABLE) if (u.has(k) && !k.equals("PhoneMobile")) c.profile.add(k, u.get(k).deepCopy());
            c.balance = num(u, "Balance", 0);
            if (u.has("PromoCode")) c.promoCode = str(u, "PromoCode");
            if (u.has("RefPhone")) { // a friend: referred by an earlier user, as if that user's promo code had been entered
                c.refClientId = byPhone(norm(str(u, "RefPhone"))).id;
                c.refBonus = num(data.getAsJsonObject("settings"), "ReferralBonus", 0);
            }
            if (u.has("Favourites")) for (JsonElement f : u.getAsJsonArray("Favourites")) c.favourites.add(f.getAsInt());
            if (u.has("Gifts")) for (JsonElement g : u.getAsJsonArray("Gifts")) c.gifts.add(find(list("personalGifts"), "Id", g.getAsInt()).deepCopy());
            if (u.has("History")) for (JsonElement h : u.getAsJsonArray("History")) {
                JsonObject doc = h.getAsJsonObject().deepCopy();
                doc.addProperty("DocumentId", nextDocId++);
                JsonObject shop = shop(inum(doc, "SubjectId", 0), null);
                if (shop != null) {
                    doc.addProperty("Subject", str(shop, "SubjectName"));
                    doc.addProperty("SubjectFullAdress", str(shop, "FullAddress"));
                }
                c.history.add(doc);
            }
        }
    }

    // ---- auth and registration ----

    Object startLogin(Req r) {
        String phone = requirePhone(r.q("phoneMobile"));
        if (byPhone(phone) == null) throw new ApiError(400, "CardNotFound");
        String code = newCode(phone, "вход");
        loginCodes.put(phone, code);
        return code;
    }

    Object login(Req r) {
        String phone = requirePhone(r.bs("Login"));
        Client c = byPhone(phone);
        if (c == null) throw new ApiError(400, "CardNotFound");
        String code = loginCodes.get(phone);
        if (code == null || !code.equals(r.bs("ConfirmCode"))) throw new ApiError(400, "Неверный код из СМС");
        loginCodes.remove(phone);
        return loginResponse(c, newSession(c));
    }

    Object sendConfirmCode(Req r) {
        String phone = requirePhone(r.q("phoneMobile"));
        if (byPhone(phone) != null) throw new ApiError(400, "Этот номер уже зарегистрирован");
        regCodes.put(phone, newCode(phone, "регистрация"));
        return "ok";
    }

    Object checkConfirmCode(Req r) {
        String phone = requirePhone(r.q("phoneMobile"));
        String code = regCodes.get(phone);
        if (code == null || !code.equals(r.q("code"))) throw new ApiError(400, "Неверный код из СМС");
        return "ok";
    }

    Object register(Req r) {
        String raw = r.bs("CardNum") != null ? r.bs("CardNum") : r.bs("PhoneMobile");
        String phone = requirePhone(raw);
        if (byPhone(phone) != null) throw new ApiError(400, "Этот номер уже зарегистрирован");
        String code = regCodes.get(phone);
        if (code == null || !code.equals(r.bs("PhoneConfirmCode"))) throw new ApiError(400, "Телефон не подтверждён");
        regCodes.remove(phone);
        Client c = newClient(phone);
        for (String k : new String[]{"FirstName", "LastName", "SurName", "Email"})
            if (r.bs(k) != null) c.profile.addProperty(k, r.bs(k));
        int gender = (int) num(r.body, "GenderId", 0);
        c.profile.addProperty("GenderId", gender > 0 ? gender : 3);
        if (r.bs("Birthday") != null) c.profile.addProperty("Birthday", isoBirthday(r.bs("Birthday")));
        String city = r.bs("City") != null ? r.bs("City") : setting("DefaultCity");
        c.profile.addProperty("City", city);
        c.profile.addProperty("CityGeo", city);
        System.out.println("[backend] зарегистрирован клиент " + c.id + " +" + phone);
        return loginResponse(c, newSession(c));
    }

    Object getUser(Req r) {
        String token = token(r);
        return loginResponse(clients.get(sessions.get(token)), token);
    }

    Object logout(Req r) {
        for (String t : r.tokens()) sessions.remove(t);
        return true;
    }

    Object logoutAllDevices(Req r) {
        Client c = me(r);
        sessions.values().removeIf(id -> id == c.id);
        return true;
    }

    Object removeClient(Req r) {
        if (!"458793".equals(r.q("api_key"))) throw new ApiError(403, "Неверный ключ");
        Client c = byPhone(requirePhone(r.q("phoneMobile")));
        if (c == null) throw new ApiError(400, "CardNotFound");
        clients.remove(c.id);
        sessions.values().removeIf(id -> id == c.id);
        return "ok";
    }

    // ---- profile ----

    Object getProfileInfo(Req r) {
        return profile(me(r));
    }

    Object setProfileInfo(Req r) {
        Client c = me(r);
        JsonObject b = r.body;
        // The profile edit form sends the single name field as LastName alone: it holds the whole name.
        boolean nameOnly = field(b, "LastName") != null && field(b, "FirstName") == null;
        for (String k : EDITABLE) {
            JsonElement v = field(b, k);
            if (v == null || !v.isJsonPrimitive()) continue;
            if (k.equals("GenderId") && v.getAsInt() == 0) continue;
            if (k.equals("PhoneMobile")) {
                String phone = norm(v.getAsString());
                Client other = byPhone(phone);
                if (other != null && other != c) throw new ApiError(400, "Этот номер уже зарегистрирован");
                if (!phone.isEmpty()) c.phone = phone;
                continue;
            }
            if (k.equals("Birthday")) v = new JsonPrimitive(isoBirthday(v.getAsString()));
            c.profile.add(k, v);
        }
        if (nameOnly) {
            c.profile.add("FirstName", c.profile.remove("LastName"));
            c.profile.remove("SurName");
        }
        c.editDate = now();
        return profile(c);
    }

    Object getAdditionalRegFields(Req r) {
        Client c = me(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : list("additionalFields")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            String value = c.regValues.get(inum(f, "Id", 0));
            if (value != null) f.addProperty("CurrentValue", value);
            if (f.has("Children")) for (JsonElement ch : f.getAsJsonArray("Children")) {
                JsonObject child = ch.getAsJsonObject();
                child.addProperty("Selected", String.valueOf(inum(child, "Id", 0)).equals(value));
            }
            out.add(f);
        }
        return out;
    }

    Object setAdditionalRegFields(Req r) {
        Client c = me(r);
        JsonElement values = field(r.body, "RegValues");
        if (values != null && values.isJsonArray()) for (JsonElement e : values.getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject();
            int id = inum(v, "Id", 0);
            if (find(list("additionalFields"), "Id", id) == null) throw new ApiError(400, "Поле " + id + " не найдено");
            c.regValues.put(id, str(v, "Value"));
        }
        return "ok";
    }

    // ---- shops and cities ----

    Object getSubjects(Req r) {
        Client c = meOrNull(r);
        JsonArray out = new JsonArray();
        for (JsonElement e : list("shops")) out.add(shop(inum(e.getAsJsonObject(), "SubjectId", 0), c));
        return out;
    }

    Object getSubjectsForClient(Req r) {
        int cityId = r.qInt("CityId", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : (JsonArray) getSubjects(r))
            if (cityId <= 0 || inum(e.getAsJsonObject(), "CityId", 0) == cityId) out.add(e);
        return out;
    }

    Object getCities(Req r) {
        JsonArray shops = (JsonArray) getSubjects(r), out = new JsonArray();
        for (JsonElement e : list("cities")) {
            JsonObject city = e.getAsJsonObject().deepCopy();
            JsonArray subjects = new JsonArray();
            for (JsonElement s : shops) if (inum(s.getAsJsonObject(), "CityId", 0) == inum(city, "Id", 0)) subjects.add(s);
            city.add("Subjects", subjects);
            out.add(city);
        }
        return out;
    }

    Object getSubjectsGroups(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("subjectGroups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            JsonArray subjects = new JsonArray();
            for (JsonElement id : g.getAsJsonArray("Subjects")) subjects.add(shop(id.getAsInt(), null));
            g.add("Subjects", subjects);
            out.add(g);
        }
        return out;
    }

    // ---- favourite shops and pushes ----

    Object writePush(Req r) {
        Client c = me(r);
        c.pushToken = r.q("PushToken");
        System.out.println("[backend] push token of client " + c.id + ": " + c.pushToken);
        return "ok";
    }

    Object getClientSubjects(Req r) {
        return clientSubjects(me(r));
    }

    Object addSubjectToClient(Req r) {
        Client c = me(r);
        c.favourites.add(requireShop(r.qInt("SubjectId", 0)));
        return clientSubjects(c);
    }

    Object removeSubjectFromClient(Req r) {
        Client c = me(r);
        c.favourites.remove(r.qInt("SubjectId", 0));
        return clientSubjects(c);
    }

    Object getPushForClient(Req r) {
        Client c = me(r);
        boolean all = "true".equalsIgnoreCase(r.q("Force"));
        JsonArray out = new JsonArray();
        for (JsonElement e : list("geoPushes")) {
            JsonObject p = e.getAsJsonObject();
            if (!all && !c.favourites.contains(inum(p, "SubjectId", 0))) continue;
            out.add(obj("Id", p.get("Id"), "SubjectId", p.get("SubjectId"), "MobileContentId", p.get("MobileContentId"),
                    "StartDate", p.get("StartDate"), "EndDate", p.get("EndDate"),
                    "PushMessage", obj("Title", p.get("Title"), "Body", p.get("Body"))));
        }
        return out;
    }

    Object sendPush(Req r) {
        System.out.println("[backend] push: " + r.q("Title") + " / " + r.q("Message") + " / " + r.q("Link")
                + (r.q("Topic") != null ? " → topic " + r.q("Topic") : ""));
        return "ok";
    }

    // ---- catalogue and orders ----

    Object getGroups(Req r) {
        int shopId = r.qInt("subjectId", 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : list("catalogGroups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            if (shopId > 0) {
                Set<String> present = new HashSet<>();
                for (JsonElement i : list("catalogItems")) {
                    JsonObject item = i.getAsJsonObject();
                    if (inum(item, "GroupId", 0) == inum(g, "Id", 0) && inShop(item, shopId))
                        present.add(str(item, "SubCategory").toLowerCase());
                }
                if (present.isEmpty()) continue;
                JsonArray subs = new JsonArray();
                for (JsonElement s : g.getAsJsonArray("SubCategories"))
                    if (present.contains(s.getAsString().toLowerCase())) subs.add(s);
                g.add("SubCategories", subs);
            }
            out.add(g);
        }
        return out;
    }

    Object getGroupItems(Req r) {
        int groupId = r.qInt("groupId", 0), shopId = r.qInt("subjectId", 0);
        String sub = r.q("subCategory");
        JsonArray out = new JsonArray();
        for (JsonElement e : list("catalogItems")) {
            JsonObject item = e.getAsJsonObject();
            if ((groupId <= 0 || inum(item, "GroupId", 0) == groupId) && (shopId <= 0 || inShop(item, shopId))
                    && (sub == null || sub.equalsIgnoreCase(str(item, "SubCategory"))))
                out.add(catalogItem(item, shopId));
        }
        return out;
    }

    Object getCatalog(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list("catalogItems")) out.add(catalogItem(e.getAsJsonObject(), 0));
        return out;
    }

    Object createOrder(Req r) {
        Client c = me(r);
        int shopId = requireShop((int) num(r.body, "SubjectId", 0));
        JsonElement items = field(r.body, "Items");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) throw new ApiError(400, "В заказе нет товаров");
        JsonArray orderItems = new JsonArray(), details = new JsonArray();
        double total = 0;
        for (JsonElement e : items.getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = find(list("catalogItems"), "Id", inum(line, "CatalogItemId", 0));
            if (item == null || !inShop(item, shopId)) throw new ApiError(400, "Товар " + inum(line, "CatalogItemId", 0) + " недоступен в этом магазине");
            double qty = num(line, "Quantity", 0), max = num(item, "MaxCount", Double.MAX_VALUE);
            if (qty <= 0) throw new ApiError(400, "Неверное количество товара «" + str(item, "Name") + "»");
            if (qty > max) throw new ApiError(400, "Недостаточно товара «" + str(item, "Name") + "»: доступно " + (int) max);
            double sum = num(item, "Price", 0) * qty;
            total += sum;
            orderItems.add(obj("Id", nextOrderItemId++, "CatalogItemId", inum(item, "Id", 0), "CatalogItem", catalogItem(item, shopId),
                    "Quantity", qty, "TotalPrice", sum));
            details.add(obj("ProductCode", String.valueOf(inum(item, "Id", 0)), "ProductName", str(item, "Name"), "Quantity", qty,
                    "ReturnQuantity", 0.0, "TotalPrice", sum, "TotalPriceDiscounted", sum, "AddBonus", 0.0, "RemoveBonus", 0.0));
        }
        String created = now();
        int id = nextOrderId++;
        String orderDate = r.bs("OrderDate");
        JsonObject order = obj("Id", id, "ClientId", c.id, "Items", orderItems, "TotalPrice", total, "SubjectId", shopId,
                "Subject", shop(shopId, c), "CreationDate", created, "OrderDate", orderDate != null ? orderDate : created,
                "Messages", r.bs("Description"), "StatusId", 1, "Status", obj("Id", 1, "Description", "Новый"), "Discount", 0);
        orders.add(order);
        JsonObject doc = addDoc(c, 1, "Заказ №" + id, 0, 0);
        doc.addProperty("SubjectId", shopId);
        doc.addProperty("Subject", str(order.getAsJsonObject("Subject"), "SubjectName"));
        doc.addProperty("SubjectFullAdress", str(order.getAsJsonObject("Subject"), "FullAddress"));
        doc.addProperty("DocumentCode", String.valueOf(id));
        doc.addProperty("TotalSum", total);
        doc.addProperty("TotalSumDiscounted", total);
        doc.add("DocumentDetails", details);
        return order;
    }

    Object getClientOrders(Req r) {
        Client c = me(r);
        JsonArray out = new JsonArray();
        for (JsonObject o : orders) if (inum(o, "ClientId", 0) == c.id) out.add(o);
        return out;
    }

    Object docHistory(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject d : me(r).history) out.add(d);
        return out;
    }

    Object emptyList(Req r) {
        return new JsonArray();
    }

    // ---- gifts, points, promo codes, reposts ----

    Object getClientGifts(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject g : me(r).gifts) out.add(g);
        return out;
    }

    Object giftShop(Req r) {
        return list("gifts");
    }

    Object buyGift(Req r) {
        Client c = me(r);
        JsonObject gift = find(list("gifts"), "Id", r.qInt("GiftId", 0));
        if (gift == null) throw new ApiError(400, "Подарок не найден");
        double price = num(gift, "Price", 0);
        if (c.balance < price) throw new ApiError(400, "NoMoney");
        c.balance -= price;
        JsonObject owned = gift.deepCopy();
        owned.addProperty("Id", nextGiftId++);
        owned.addProperty("SegmentId", 1);
        owned.addProperty("Price", 0);
        c.gifts.add(owned);
        addDoc(c, 8, "Подарок «" + str(gift, "Name") + "»", 0, price);
        return owned;
    }

    Object giftImage(Req r) {
        JsonObject gift = find(list("gifts"), "Id", r.qInt("GiftId", 0));
        if (gift == null) throw new ApiError(400, "Подарок не найден");
        return obj("Id", gift.get("Id"), "PicturePath", gift.get("PicturePath"));
    }

    Object enterPromoCode(Req r) {
        Client c = me(r);
        String code = r.bs("PromoCode");
        Client inviter = null;
        for (Client o : clients.values()) if (o.promoCode.equalsIgnoreCase(code == null ? "" : code.trim())) inviter = o;
        if (inviter == null) throw new ApiError(400, "Промокод не найден");
        if (inviter == c) throw new ApiError(400, "Нельзя ввести свой промокод");
        if (c.refClientId != 0) throw new ApiError(400, "Промокод друга уже введён");
        c.refClientId = inviter.id;
        c.refBonus = num(data.getAsJsonObject("settings"), "ReferralBonus", 0);
        inviter.balance += c.refBonus;
        addDoc(inviter, 7, "Приглашённый друг: " + fullName(c), c.refBonus, 0);
        for (JsonObject inv : inviter.invites)
            if (norm(str(inv, "RecipientPhone")).equals(c.phone)) inv.addProperty("Accepted", true);
        return "ok";
    }

    Object activatePromoCode(Req r) {
        Client c = me(r);
        String code = r.q("promoCode") == null ? "" : r.q("promoCode").trim();
        JsonObject promo = null;
        for (JsonElement e : list("promoCodes")) if (str(e.getAsJsonObject(), "Code").equalsIgnoreCase(code)) promo = e.getAsJsonObject();
        if (promo == null) throw new ApiError(404, null);
        String key = str(promo, "Code").toUpperCase();
        if (!c.usedPromoCodes.add(key)) throw new ApiError(400, "Промокод уже активирован");
        double bonus = num(promo, "Bonus", 0);
        c.balance += bonus;
        addDoc(c, 5, str(promo, "Description"), bonus, 0);
        return "ok";
    }

    Object canRepost(Req r) {
        return !me(r).reposted;
    }

    Object repost(Req r) {
        Client c = me(r);
        if (c.reposted) return 0.0;
        c.reposted = true;
        double bonus = num(data.getAsJsonObject("settings"), "RepostBonus", 0);
        c.balance += bonus;
        addDoc(c, 5, "Репост новости", bonus, 0);
        return bonus;
    }

    // ---- friends and invites ----

    Object getFriends(Req r) {
        Client c = me(r);
        int of = r.qInt("clientId", c.id);
        JsonArray out = new JsonArray();
        for (Client f : clients.values()) if (f.refClientId == of) out.add(friend(f));
        return out;
    }

    Object deleteFromFriends(Req r) {
        Client c = me(r);
        Client f = clients.get(r.qInt("clientId", 0));
        if (f == null || f.refClientId != c.id) throw new ApiError(400, "Друг не найден");
        f.refClientId = 0;
        return EMPTY;
    }

    Object setAvatarForFriend(Req r) {
        Client c = me(r);
        Client f = byPhone(norm(r.bs("PhoneMobile")));
        if (f == null || f.refClientId != c.id) throw new ApiError(400, "Друг не найден");
        f.avatarId = (int) num(r.body, "AvatarId", 0);
        return friend(f);
    }

    Object sendInvite(Req r) {
        Client c = me(r);
        String phone = requirePhone(r.bs("RecipientPhone"));
        String name = r.bs("RecipientName");
        JsonObject invite = null;
        for (JsonObject inv : c.invites)
            if (norm(str(inv, "RecipientPhone")).equals(phone) && inv.get("IsActive").getAsBoolean()) invite = inv;
        if (invite == null) {
            invite = obj("id", nextInviteId++, "RecipientPhone", "+" + phone, "Accepted", false, "IsActive", true);
            c.invites.add(invite);
        }
        invite.addProperty("RecipientName", name);
        invite.addProperty("SendDate", now());
        invite.addProperty("SendText", (name == null ? "" : name + ", ") + "приглашаю в бонусную программу. Мой промокод: " + c.promoCode);
        return c.promoCode;
    }

    Object getInvites(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject inv : me(r).invites) out.add(inv);
        return out;
    }

    Object removeInvite(Req r) {
        Client c = me(r);
        String phone = norm(r.bs("RecipientPhone"));
        boolean found = false;
        for (JsonObject inv : c.invites)
            if (norm(str(inv, "RecipientPhone")).equals(phone) && inv.get("IsActive").getAsBoolean()) {
                inv.addProperty("IsActive", false);
                found = true;
            }
        if (!found) throw new ApiError(400, "Приглашение не найдено");
        return "ok";
    }

    // ---- content and feedback ----

    Object getAllNews(Req r) {
        return list("news");
    }

    Object getNews(Req r) {
        JsonObject news = find(list("news"), "Id", r.qInt("newsId", 0));
        if (news == null) throw new ApiError(400, "Новость не найдена");
        return news.get("ChildrenConentFields");
    }

    Object getPromos(Req r) {
        return list("promos");
    }

    Object loyaltyInfo(Req r) {
        return list("loyalty");
    }

    Object feedbackThemes(Req r) {
        return list("feedbackThemes");
    }

    Object clientFeedback(Req r) {
        int theme = (int) num(r.body, "FeedbackThemeId", 0);
        if (find(list("feedbackThemes"), "Id", theme) == null) throw new ApiError(400, "Выберите тему отзыва");
        JsonObject stored = r.body.deepCopy();
        Client c = meOrNull(r);
        if (c != null) stored.addProperty("SessionClientId", c.id);
        stored.addProperty("ReceivedDate", now());
        feedback.add(stored);
        System.out.println("[backend] отзыв: " + stored);
        return EMPTY;
    }

    // ---- model builders ----

    JsonObject loginResponse(Client c, String token) {
        JsonArray gifts = new JsonArray();
        for (JsonObject g : c.gifts) gifts.add(g);
        return obj("Client", user(c), "Token", token, "EpirationDate", LocalDateTime.now().plusDays(30).format(ISO),
                "ClientGifts", gifts, "ApiAccessTokenId", c.id);
    }

    JsonObject user(Client c) {
        return obj("AccountId", c.id, "FullName", fullName(c), "Gender", GENDERS[Math.max(0, Math.min(3, inum(c.profile, "GenderId", 3)))],
                "Birthday", c.profile.get("Birthday"), "PhoneMobile", "+" + c.phone, "Balance", c.balance,
                "Email", c.profile.get("Email"), "Cards", array(card(c)));
    }

    JsonObject card(Client c) {
        return obj("CardCode", c.phone, "Discount", 0.0, "AccountId", c.id, "Blocked", false, "CardId", c.id, "Balance", c.balance,
                "AccumulateOnly", false, "BonusProgramName", "Бонусная программа", "BonusProgramId", 1, "CardStatusId", 1,
                "StartDate", c.creationDate);
    }

    JsonObject profile(Client c) {
        int gender = inum(c.profile, "GenderId", 3);
        JsonArray genders = new JsonArray();
        for (int g = 1; g <= 2; g++) genders.add(obj("Selected", g == gender, "Value", String.valueOf(g), "Text", GENDERS[g]));
        JsonObject p = obj("ClientId", c.id, "Cards", array(card(c)), "Vip", false, "HasAuto", false, "Balance", c.balance,
                "ClientChecked", true, "IsNew", false, "IsRegisteredOnPortal", false, "GenderId", gender,
                "CustomerFormGenderSelectList", genders, "ClientChildrenList", new JsonArray(), "CustomerFormRegSourceList", new JsonArray(),
                "CustomerForm", new JsonArray(), "PromoCode", c.promoCode, "SavedSuccessfully", true, "CreationDate", c.creationDate,
                "EditDate", c.editDate, "RefClientId", c.refClientId, "PhoneConfirmed", true, "EmailConfirmed", false);
        for (Map.Entry<String, JsonElement> e : c.profile.entrySet()) p.add(e.getKey(), e.getValue().deepCopy());
        p.addProperty("PhoneMobile", "+" + c.phone);
        if (!p.has("CityGeo")) p.addProperty("CityGeo", setting("DefaultCity"));
        return p;
    }

    JsonObject friend(Client f) {
        double his = 0;
        for (Client o : clients.values()) if (o.refClientId == f.id) his += o.refBonus;
        return obj("ClientId", f.id, "AvatarId", f.avatarId, "FirstName", f.profile.get("FirstName"), "LastName", f.profile.get("LastName"),
                "SurName", f.profile.get("SurName"), "PhoneMobile", "+" + f.phone, "GotBonuses", f.refBonus,
                "HisFriendsGotBonuses", his, "RefClientId", f.refClientId);
    }

    /** A shop as ContactModel, with Favorite for the given client (null: false); null if there is no such shop. */
    JsonObject shop(int id, Client c) {
        JsonObject s = find(list("shops"), "SubjectId", id);
        if (s == null) return null;
        s = s.deepCopy();
        JsonObject city = find(list("cities"), "Id", inum(s, "CityId", 0));
        if (city != null) s.add("CityName", city.get("Name"));
        s.addProperty("Favorite", c != null && c.favourites.contains(id));
        return s;
    }

    JsonArray clientSubjects(Client c) {
        JsonArray out = new JsonArray();
        for (int id : c.favourites) {
            JsonObject s = shop(id, c);
            if (s == null) continue;
            out.add(obj("SubjetId", id, "CoordinatesLatitude", s.get("CoordinatesLatitude"), "CoordinatesLongitude", s.get("CoordinatesLongitude"),
                    "IsActive", true, "Readius", num(data.getAsJsonObject("settings"), "GeoPushRadius", 150), "PushTopik", "shop_" + id));
        }
        return out;
    }

    JsonObject catalogItem(JsonObject item, int shopId) {
        JsonObject out = item.deepCopy();
        out.remove("Subjects");
        out.remove("MaxCount");
        JsonObject s = shop(shopId, null);
        out.addProperty("SubjectId", shopId);
        if (s != null) {
            out.add("SubjectName", s.get("SubjectName"));
            out.add("SubjectCode", s.get("SubjectCode"));
        }
        return out;
    }

    JsonObject addDoc(Client c, int type, String description, double add, double remove) {
        String[] names = {"", "Продажа", "", "Корректировка", "", "Начисление бонусов", "Списание бонусов", "Бонус за друга", "Покупка подарка"};
        String date = now();
        JsonObject doc = obj("DocumentId", nextDocId++, "DocumentDate", date, "CreateDate", date, "DocumentTypeId", type,
                "DocumentTypeName", type < names.length ? names[type] : "", "Description", description, "AddBonus", add, "RemoveBonus", remove,
                "TotalSum", 0.0, "CardsString", c.phone);
        c.history.add(doc);
        return doc;
    }

    // ---- state helpers ----

    Client newClient(String phone) {
        Client c = new Client();
        c.id = nextClientId++;
        c.phone = phone;
        c.creationDate = c.editDate = now();
        do c.promoCode = randomCode(); while (byPromo(c.promoCode) != null);
        clients.put(c.id, c);
        return c;
    }

    String newSession(Client c) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, c.id);
        return token;
    }

    String newCode(String phone, String purpose) {
        String code = String.format("%05d", random.nextInt(100000));
        lastCodes.put(phone, code);
        System.out.println("[backend] СМС на +" + phone + " (" + purpose + "): код " + code);
        return code;
    }

    private String randomCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(abc.charAt(random.nextInt(abc.length())));
        return sb.toString();
    }

    /** The first of the request's tokens that has a session; 401 otherwise. */
    String token(Req r) {
        for (String t : r.tokens()) if (sessions.containsKey(t)) return t;
        throw new ApiError(401, r.tokens().isEmpty() ? "Требуется вход: нет токена" : "Сессия не найдена, войдите заново");
    }

    Client me(Req r) {
        return clients.get(sessions.get(token(r)));
    }

    Client meOrNull(Req r) {
        for (String t : r.tokens()) if (sessions.containsKey(t)) return clients.get(sessions.get(t));
        return null;
    }

    Client byPhone(String phone) {
        for (Client c : clients.values()) if (c.phone.equals(phone)) return c;
        return null;
    }

    Client byPromo(String code) {
        for (Client c : clients.values()) if (code.equalsIgnoreCase(c.promoCode)) return c;
        return null;
    }

    int requireShop(int id) {
        if (shop(id, null) == null) throw new ApiError(400, "Магазин не найден");
        return id;
    }

    static boolean inShop(JsonObject item, int shopId) {
        for (JsonElement e : item.getAsJsonArray("Subjects")) if (e.getAsInt() == shopId) return true;
        return false;
    }

    String fullName(Client c) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[]{"FirstName", "LastName", "SurName"}) {
            String v = str(c.profile, k);
            if (v != null && !v.isBlank()) sb.append(sb.length() > 0 ? " " : "").append(v.trim());
        }
        return sb.toString();
    }

    JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    String setting(String name) {
        return str(data.getAsJsonObject("settings"), name);
    }

    static String now() {
        return LocalDateTime.now().format(ISO);
    }

    /** Digits only, Russian numbers as 7XXXXXXXXXX. */
    static String norm(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        if (d.length() == 11 && d.startsWith("8")) d = "7" + d.substring(1);
        if (d.length() == 10) d = "7" + d;
        return d;
    }

    static String requirePhone(String raw) {
        String phone = norm(raw);
        if (phone.isEmpty()) throw new ApiError(400, "Не указан номер телефона");
        return phone;
    }

    /** The app sends birthdays as d.M.yyyy; they are kept and returned as yyyy-MM-dd'T'00:00:00. */
    static String isoBirthday(String s) {
        try {
            return LocalDate.parse(s.trim(), BIRTHDAY_IN).atStartOfDay().format(ISO);
        } catch (RuntimeException e) {
            return s;
        }
    }

    // ---- JSON helpers ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], v instanceof JsonElement ? ((JsonElement) v).deepCopy() : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray array(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    /** Case-insensitive field lookup; JSON null counts as absent. */
    static JsonElement field(JsonObject o, String name) {
        if (o == null) return null;
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isJsonNull()) return e.getValue();
        return null;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = field(o, name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static double num(JsonObject o, String name, double def) {
        JsonElement e = field(o, name);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsDouble() : def;
        } catch (NumberFormatException ex) {
            throw new ApiError(400, "Неверное значение " + name);
        }
    }

    static int inum(JsonObject o, String name, int def) {
        return (int) num(o, name, def);
    }

    static JsonObject find(JsonArray a, String key, int id) {
        for (JsonElement e : a) if (inum(e.getAsJsonObject(), key, Integer.MIN_VALUE) == id) return e.getAsJsonObject();
        return null;
    }
}
