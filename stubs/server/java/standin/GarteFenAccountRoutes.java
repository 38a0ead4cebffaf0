/*
 * Stand-in server: the GarteFen API's account part (api/v2.3): the user's chats with stores, the
 * profile and its picture, notification preferences, feedback and merchant suggestions, referral
 * codes and the user's own share code, answered from the server's state.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static standin.GarteFenRoutes.data;
import static standin.StandInServer.find;
import static standin.StandInServer.objects;

class GarteFenAccountRoutes {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US);

    static void register(StandInServer server) {
        GarteFenAccountRoutes routes = new GarteFenAccountRoutes();
        routes.encryptSeedMessages(server.state.getAsJsonObject("garteFen"));
        server.route("GET", "/v2.3/user/messages", routes::chats);
        server.route("GET", "/v2.3/user/messages/{id}", routes::chat);
        server.route("POST", "/v2.3/user/messages/{id}", routes::respond);
        server.route("POST", "/v2.3/user/messages/stores/{storeId}", routes::startChat);
        server.route("GET", "/v2.3/user/profile", routes::profile);
        server.route("POST", "/v2.3/user/profile", routes::updateProfile);
        server.route("GET", "/v2.3/user/profile/image/{userId}", routes::profileImage);
        server.route("GET", "/v2.3/user/preferences", routes::preferences);
        server.route("POST", "/v2.3/user/preferences", routes::updatePreference);
        server.route("POST", "/v2.3/user/feedback", call -> routes.keep(call, "feedback", "userFeedback", "Please provide feedback."));
        server.route("POST", "/v2.3/user/suggestion", call -> routes.keep(call, "suggestions", "userSuggestion", "Please provide a merchant name."));
        server.route("POST", "/v2.3/user/referral", routes::applyReferral);
        server.route("GET", "/v2.3/generate/link/app", routes::shareApp);
        server.route("GET", "/v2.3/generate/qr/{code}", routes::qrCode);
    }

    //-------------------------------- Chats -------------------------------------------------------
    /**
     * The seed writes chat messages as plain "text"; they are kept as the app keeps them,
     * encrypted with the user's key, as if sent and replied to.
     */
    private void encryptSeedMessages(JsonObject garteFen) {
        for (JsonObject chat : objects(garteFen.getAsJsonArray("chats"))) {
            String key = find(garteFen.getAsJsonArray("users"), "userId", chat.get("fromId").getAsString()).get("userAPIKey").getAsString();
            for (JsonObject message : objects(chat.getAsJsonArray("messages"))) {
                if (message.has("text")) message.addProperty("message", encrypt(key, message.remove("text").getAsString()));
            }
        }
    }

    private Object chats(StandInServer.Call call) {
        String userId = call.garteFenUser().get("userId").getAsString();
        List<JsonObject> chats = objects(data(call).getAsJsonArray("chats"));
        chats.removeIf(chat -> !chat.get("fromId").getAsString().equals(userId));
        chats.sort(Comparator.comparing((JsonObject chat) -> last(chat).get("creationDate").getAsString()).reversed());
        JsonArray views = new JsonArray();
        for (JsonObject chat : chats) views.add(chatView(call, chat));
        return views;
    }

    /** The chat with its messages in order, each with its day; the user has now seen it. */
    private Object chat(StandInServer.Call call) {
        JsonObject chat = usersChat(call);
        chat.addProperty("fromViewedSinceModified", true);
        JsonObject view = chatView(call, chat);
        JsonArray messages = new JsonArray();
        int index = 0;
        for (JsonObject message : objects(chat.getAsJsonArray("messages"))) {
            LocalDateTime date = LocalDateTime.parse(message.get("creationDate").getAsString(), DATE);
            JsonObject item = new JsonObject();
            item.add("message", message.get("message"));
            item.add("fromId", message.get("fromId"));
            item.addProperty("creationDateFormatted", DAY.format(date));
            item.addProperty("chatMessageIndex", index++);
            item.addProperty("timeIndex", date.toLocalDate().toEpochDay());
            messages.add(item);
        }
        view.add("chatMessages", messages);
        return view;
    }

    private Object respond(StandInServer.Call call) {
        JsonObject chat = usersChat(call);
        addMessage(chat, call.garteFenUser(), call.required("message", "Please include a message."));
        return new JsonPrimitive("true");
    }

    /** A first message to a store starts the user's chat with it, or adds to the one there is. */
    private Object startChat(StandInServer.Call call) {
        JsonObject user = call.garteFenUser();
        String storeId = call.param("storeId");
        if (find(data(call).getAsJsonArray("stores"), "storeId", storeId) == null) {
            throw new StandInServer.Failure("This store no longer exists.");
        }
        String message = call.required("message", "Please include a message.");
        JsonObject chat = null;
        int lastId = 7000;
        for (JsonObject each : objects(data(call).getAsJsonArray("chats"))) {
            lastId = Math.max(lastId, each.get("chatId").getAsInt());
            if (each.get("fromId").equals(user.get("userId")) && each.get("toId").getAsString().equals(storeId)) chat = each;
        }
        if (chat == null) {
            chat = new JsonObject();
            chat.addProperty("chatId", Integer.toString(lastId + 1));
            chat.add("fromId", user.get("userId"));
            chat.addProperty("toId", storeId);
            chat.addProperty("initatedByMood", false);
            chat.add("messages", new JsonArray());
            data(call).getAsJsonArray("chats").add(chat);
        }
        addMessage(chat, user, message);
        return new JsonPrimitive("true");
    }

    private JsonObject usersChat(StandInServer.Call call) {
        JsonObject chat = find(data(call).getAsJsonArray("chats"), "chatId", call.param("id"));
        if (chat == null || !chat.get("fromId").equals(call.garteFenUser().get("userId"))) {
            throw new StandInServer.Failure("This conversation is not available.");
        }
        return chat;
    }

    /** The user's message, kept as sent; the store has not seen it yet. */
    private static void addMessage(JsonObject chat, JsonObject user, String message) {
        JsonObject item = new JsonObject();
        item.add("fromId", user.get("userId"));
        item.addProperty("message", message);
        item.addProperty("creationDate", DATE.format(LocalDateTime.now()));
        chat.getAsJsonArray("messages").add(item);
        chat.addProperty("fromViewedSinceModified", true);
        chat.addProperty("toViewedSinceModified", false);
    }

    private static JsonObject last(JsonObject chat) {
        JsonArray messages = chat.getAsJsonArray("messages");
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    /** A chat as the app's RSChat reads it: the user, the store and the last message. */
    static JsonObject chatView(StandInServer.Call call, JsonObject chat) {
        JsonObject store = find(data(call).getAsJsonArray("stores"), "storeId", chat.get("toId").getAsString());
        JsonObject profile = find(data(call).getAsJsonArray("profiles"), "userId", chat.get("fromId").getAsString());
        JsonObject last = last(chat);
        boolean lastByUser = last.get("fromId").equals(chat.get("fromId"));
        JsonObject view = new JsonObject();
        view.add("chatId", chat.get("chatId"));
        view.add("fromId", chat.get("fromId"));
        view.addProperty("fromName", profile != null && profile.has("nickname") ? profile.get("nickname").getAsString() : "You");
        view.add("toId", chat.get("toId"));
        view.add("toName", store.get("storeName"));
        if (store.has("storeThumbImageURL")) view.add("toImage", store.get("storeThumbImageURL"));
        view.add("lastMessage", last.get("message"));
        view.add("lastMessageBy", last.get("fromId"));
        view.addProperty("lastMessageByName", lastByUser ? view.get("fromName").getAsString() : view.get("toName").getAsString());
        view.addProperty("timeSinceLastMessage", since(LocalDateTime.parse(last.get("creationDate").getAsString(), DATE)));
        view.addProperty("initialMood", 0);
        for (String flag : new String[]{"fromViewedSinceModified", "toViewedSinceModified", "initatedByMood"}) {
            view.addProperty(flag, chat.has(flag) && chat.get(flag).getAsBoolean());
        }
        return view;
    }

    private static String since(LocalDateTime date) {
        Duration ago = Duration.between(date, LocalDateTime.now());
        if (ago.toMinutes() < 1) return "Just now";
        if (ago.toHours() < 1) return ago.toMinutes() + " min ago";
        if (ago.toDays() < 1) return ago.toHours() + " h ago";
        if (ago.toDays() < 7) return ago.toDays() == 1 ? "Yesterday" : ago.toDays() + " days ago";
        return DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).format(date);
    }

    /**
     * Chat text as RSApplication.encryptMessage writes it: AES/CBC/PKCS5Padding keyed by the
     * SHA-256 of the user's API key, base64 of the IV followed by the cipher text.
     */
    static String encrypt(String userAPIKey, String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(userAPIKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot encrypt", e);
        }
    }

    //-------------------------------- Profile and preferences -------------------------------------
    private JsonObject usersEntry(StandInServer.Call call, String key) {
        String userId = call.garteFenUser().get("userId").getAsString();
        JsonObject entry = find(data(call).getAsJsonArray(key), "userId", userId);
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("userId", userId);
            data(call).getAsJsonArray(key).add(entry);
        }
        return entry;
    }

    /** The profile; its picture is the uploaded one, or a plain one until there is. */
    private Object profile(StandInServer.Call call) {
        JsonObject profile = usersEntry(call, "profiles").deepCopy();
        profile.remove("image");
        JsonElement version = profile.has("imageVersion") ? profile.remove("imageVersion") : new JsonPrimitive(0);
        profile.addProperty("imageUrl", "http://" + call.headers.get("host") + "/v2.3/user/profile/image/"
                + profile.get("userId").getAsString() + "?v=" + version.getAsString());
        return profile;
    }

    /** The multipart upload: the nickname in the query and the picture in part "profileImage". */
    private Object updateProfile(StandInServer.Call call) {
        JsonObject profile = usersEntry(call, "profiles");
        if (call.query("nickname") != null) profile.addProperty("nickname", call.query("nickname"));
        byte[] image = part(call, "profileImage");
        if (image != null) {
            profile.addProperty("image", Base64.getEncoder().encodeToString(image));
            profile.addProperty("imageVersion", profile.has("imageVersion") ? profile.get("imageVersion").getAsInt() + 1 : 1);
        }
        profile.addProperty("lastModifiedDate", DATE.format(LocalDateTime.now()));
        return new JsonPrimitive("true");
    }

    private static byte[] part(StandInServer.Call call, String name) {
        String type = call.headers.get("content-type");
        if (type == null || !type.contains("boundary=")) return null;
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        int header = body.indexOf("name=\"" + name + "\"");
        if (header < 0) return null;
        int start = body.indexOf("\r\n\r\n", header) + 4;
        int end = body.indexOf(new String(boundary, StandardCharsets.ISO_8859_1), start);
        return Arrays.copyOfRange(call.body, start, end);
    }

    private Object profileImage(StandInServer.Call call) {
        JsonObject profile = find(data(call).getAsJsonArray("profiles"), "userId", call.param("userId"));
        if (profile != null && profile.has("image")) {
            return new StandInServer.Page("image/jpeg", Base64.getDecoder().decode(profile.get("image").getAsString()));
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.LIGHT_GRAY);
        graphics.fillRect(0, 0, 64, 64);
        graphics.setColor(Color.GRAY);
        graphics.fillOval(20, 10, 24, 24);
        graphics.fillOval(10, 38, 44, 40);
        return png(image);
    }

    /** Each preference as a JSON-encoded string, the form the app reads. */
    private Object preferences(StandInServer.Call call) {
        JsonObject values = usersEntry(call, "preferences");
        JsonArray preferences = new JsonArray();
        for (String name : values.keySet()) {
            if (name.equals("userId")) continue;
            JsonObject preference = new JsonObject();
            preference.addProperty("preferenceName", name);
            preference.add("preferenceValue", values.get(name));
            preferences.add(preference.toString());
        }
        return preferences;
    }

    private Object updatePreference(StandInServer.Call call) {
        String name = call.required("preferenceName", "Unknown preference.");
        String value = call.required("preferenceValue", "A preference needs a value.");
        if (!Arrays.asList("notificationsStore", "notificationsCouponExpiration", "notificationsNetworkUpdates").contains(name)) {
            throw new StandInServer.Failure("Unknown preference.");
        }
        if (!value.equals("true") && !value.equals("false")) throw new StandInServer.Failure("A preference is true or false.");
        usersEntry(call, "preferences").addProperty(name, value);
        return new JsonPrimitive("true");
    }

    //-------------------------------- Feedback and suggestions ------------------------------------
    /** Keeps the user's text (feedback or a merchant suggestion) with its date. */
    private Object keep(StandInServer.Call call, String key, String parameter, String message) {
        JsonObject item = new JsonObject();
        item.add("userId", call.garteFenUser().get("userId"));
        item.addProperty("text", call.required(parameter, message));
        item.addProperty("creationDate", DATE.format(LocalDateTime.now()));
        data(call).getAsJsonArray(key).add(item);
        return new JsonPrimitive("true");
    }

    //-------------------------------- Referral and sharing ----------------------------------------
    /** A valid code grants its coupons, once per user. */
    private Object applyReferral(StandInServer.Call call) {
        JsonElement userId = call.garteFenUser().get("userId");
        String shareKey = call.required("shareKey", "Please enter a referral code.");
        JsonObject code = null;
        for (JsonObject each : objects(data(call).getAsJsonArray("referralCodes"))) {
            if (each.get("shareKey").getAsString().equalsIgnoreCase(shareKey)) code = each;
        }
        if (code == null) throw new StandInServer.Failure("That referral code is not valid.");
        if (code.getAsJsonArray("redeemedBy").contains(userId)) {
            throw new StandInServer.Failure("You have already used this referral code.");
        }
        code.getAsJsonArray("redeemedBy").add(userId);
        JsonObject referral = new JsonObject();
        referral.add("redeemMessageTitle", code.get("redeemMessageTitle"));
        referral.add("redeemUserMessage", code.get("redeemUserMessage"));
        JsonArray coupons = new JsonArray();
        for (JsonElement couponId : code.getAsJsonArray("couponIds")) {
            coupons.add(find(data(call).getAsJsonArray("coupons"), "couponId", couponId.getAsString()));
        }
        referral.add("coupons", coupons);
        return referral;
    }

    /** The user's own code, link and message, and the QR image of the link. */
    private Object shareApp(StandInServer.Call call) {
        JsonObject share = find(data(call).getAsJsonArray("shares"), "userId", call.garteFenUser().get("userId").getAsString());
        if (share == null) throw new StandInServer.Failure("Sharing is not available for this account.");
        JsonObject view = share.deepCopy();
        view.remove("userId");
        view.addProperty("shareQRCode", "http://" + call.headers.get("host") + "/v2.3/generate/qr/" + share.get("shareReferralCode").getAsString());
        return view;
    }

    private Object qrCode(StandInServer.Call call) {
        JsonObject share = find(data(call).getAsJsonArray("shares"), "shareReferralCode", call.param("code"));
        if (share == null) throw new StandInServer.Failure("Unknown share code.");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(share.get("shareURL").getAsString(), BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            return png(image);
        } catch (WriterException e) {
            throw new StandInServer.Failure("Cannot make the QR code.");
        }
    }

    private static StandInServer.Page png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new StandInServer.Failure("Cannot make the image.");
        }
        return new StandInServer.Page("image/png", out.toByteArray());
    }
}
