/*
 * Stand-in server: the Econocheck API (api/v1), answered from the server's state.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static standin.StandInServer.find;
import static standin.StandInServer.objects;

class EconocheckRoutes {

    static void register(StandInServer server) {
        EconocheckRoutes routes = new EconocheckRoutes();
        server.route("POST", "/v1/user/authorize", routes::authorize);
        server.route("POST", "/v1/user/authorize/identity", routes::authorize);
        server.route("GET", "/v1/user/question", routes::question);
        server.route("GET", "/v1/user/question/cycle", routes::cycleQuestion);
        server.route("POST", "/v1/user/question/answer", routes::answerQuestion);
        server.route("POST", "/v1/user/password/validate", routes::validatePassword);
        server.route("POST", "/v1/user/password/reset", routes::resetPassword);
        server.route("POST", "/v1/user/username/reset", routes::resetUsername);
        server.route("POST", "/v1/user/logout", routes::logout);
        server.route("GET", "/v1/user/session", routes::sessionExpired);
        server.route("GET", "/v1/menu", routes::menu);
        server.route("GET", "/v1/savings/message", routes::savingsMessage);
        server.route("GET", "/v1/savings/credentials", routes::userView);
        server.route("GET", "/v1/location/zipcode", routes::zipcodeLocation);
        server.route("GET", "/v1/brands/{id}/{image}", routes::brandImage);
    }

    static JsonObject data(StandInServer.Call call) {
        return call.state().getAsJsonObject("econocheck");
    }

    //-------------------------------- Sign-in -----------------------------------------------------
    private Object authorize(StandInServer.Call call) {
        String username = call.required("username", "Please enter your username.");
        JsonObject user = find(data(call).getAsJsonArray("users"), "username", username);
        if (user == null) throw new StandInServer.Failure("We don't know the username " + username + ".");
        if (user.get("locked").getAsBoolean()) throw new StandInServer.Failure("This account is locked. Please call for assistance.");
        JsonObject signIn = new JsonObject();
        signIn.addProperty("stage", "question");
        signIn.add("questionID", user.getAsJsonArray("questions").get(0).getAsJsonObject().get("questionID"));
        user.add("signIn", signIn);
        return userView(call, user);
    }

    private Object question(StandInServer.Call call) {
        JsonObject user = user(call);
        return questionView(user, signIn(user).get("questionID").getAsString());
    }

    /** The question after the one given, in the user's order. */
    private Object cycleQuestion(StandInServer.Call call) {
        JsonObject user = user(call);
        JsonObject signIn = signIn(user);
        JsonArray questions = user.getAsJsonArray("questions");
        int index = objects(questions).indexOf(find(questions, "questionID", call.required("questionID", "Which question?")));
        JsonObject next = questions.get((index + 1) % questions.size()).getAsJsonObject();
        signIn.add("questionID", next.get("questionID"));
        return questionView(user, next.get("questionID").getAsString());
    }

    private Object answerQuestion(StandInServer.Call call) {
        JsonObject user = user(call);
        JsonObject signIn = signIn(user);
        String asked = signIn.get("questionID").getAsString();
        if (!"question".equals(signIn.get("stage").getAsString()) || !asked.equals(call.query("questionID"))) {
            throw new StandInServer.Failure("Please answer the question shown.");
        }
        String answer = find(user.getAsJsonArray("questions"), "questionID", asked).get("answer").getAsString();
        if (!answer.equalsIgnoreCase(call.required("answer", "Please enter your answer.").trim())) {
            throw new StandInServer.Failure("That answer doesn't match our records.");
        }
        signIn.addProperty("stage", "password");
        return new JsonPrimitive("true");
    }

    /** Three wrong passwords in a row lock the account; the right one opens a session. */
    private Object validatePassword(StandInServer.Call call) {
        JsonObject user = user(call);
        if (!"password".equals(signIn(user).get("stage").getAsString())) {
            throw new StandInServer.Failure("Please answer your security question first.");
        }
        if (user.get("locked").getAsBoolean()) throw new StandInServer.Failure("This account is locked. Please call for assistance.");
        if (!user.get("password").getAsString().equals(call.query("password"))) {
            int failed = user.get("failedPasswords").getAsInt() + 1;
            user.addProperty("failedPasswords", failed);
            if (failed >= 3) {
                user.addProperty("locked", true);
                throw new StandInServer.Failure("That password is not correct. Your account is now locked.");
            }
            throw new StandInServer.Failure("That password is not correct.");
        }
        user.addProperty("failedPasswords", 0);
        user.remove("signIn");
        endSessions(call, user);
        JsonObject session = new JsonObject();
        session.add("customerId", user.get("customerId"));
        session.addProperty("status", "live");
        data(call).getAsJsonArray("sessions").add(session);
        return new JsonPrimitive("true");
    }

    private Object resetPassword(StandInServer.Call call) {
        JsonObject user = user(call);
        return send(call, user, "Reset your password", "Follow the link in this email to choose a new password.");
    }

    private Object resetUsername(StandInServer.Call call) {
        String email = call.required("email", "Please enter your email.");
        String zipcode = call.required("zipcode", "Please enter your zipcode.");
        for (JsonObject user : objects(data(call).getAsJsonArray("users"))) {
            if (user.get("email").getAsString().equalsIgnoreCase(email) && user.get("zipcode").getAsString().equals(zipcode)) {
                return send(call, user, "Your username", "Your username is " + user.get("username").getAsString() + ".");
            }
        }
        throw new StandInServer.Failure("No account matches that email and zipcode.");
    }

    private Object logout(StandInServer.Call call) {
        endSessions(call, user(call));
        return new JsonPrimitive("true");
    }

    /** "true" when the user has no live session. */
    private Object sessionExpired(StandInServer.Call call) {
        JsonObject user = user(call);
        for (JsonObject session : sessionsOf(call, user)) {
            if ("live".equals(session.get("status").getAsString())) return new JsonPrimitive("false");
        }
        return new JsonPrimitive("true");
    }

    //-------------------------------- Menu, savings and location ----------------------------------
    private Object menu(StandInServer.Call call) {
        user(call);
        return data(call).getAsJsonArray("menu");
    }

    private Object savingsMessage(StandInServer.Call call) {
        JsonObject brand = brand(call, user(call));
        JsonObject message = data(call).getAsJsonObject("savingsMessage").deepCopy();
        message.add("clientName", brand.get("name"));
        message.addProperty("clientLogo", brandImageURL(call, brand, "logo.png"));
        return message;
    }

    /** The answer to a sign-in and the savings credentials: the user's keys and brand. */
    private Object userView(StandInServer.Call call) {
        return userView(call, user(call));
    }

    private Object zipcodeLocation(StandInServer.Call call) {
        String zipcode = call.required("zipcode", "Please enter a zipcode.");
        JsonObject place = find(data(call).getAsJsonArray("zipcodes"), "zipcode", zipcode);
        if (place == null) throw new StandInServer.Failure("We couldn't find the zipcode " + zipcode + ".");
        JsonObject location = new JsonObject();
        location.add("latitude", place.get("latitude"));
        location.add("longitude", place.get("longitude"));
        return location;
    }

    /** A brand's logo or icon: a band of its colour. */
    private Object brandImage(StandInServer.Call call) {
        JsonObject brand = find(data(call).getAsJsonArray("brands"), "brandId", call.param("id"));
        if (brand == null) throw new StandInServer.Failure("Unknown brand.");
        boolean icon = "icon.png".equals(call.param("image"));
        BufferedImage image = new BufferedImage(icon ? 48 : 160, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color((int) Long.parseLong(brand.get("color").getAsString().substring(1), 16), true));
        graphics.fillRoundRect(0, 0, image.getWidth(), 48, 16, 16);
        graphics.setColor(Color.WHITE);
        graphics.fillOval(8, 8, 32, 32);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new StandInServer.Failure(e.getMessage());
        }
        return new StandInServer.Page("image/png", png.toByteArray());
    }

    //-------------------------------- Views of the state ------------------------------------------
    /** The user named by the credential headers: X-Customer-Id with its keys. */
    static JsonObject user(StandInServer.Call call) {
        JsonObject user = find(data(call).getAsJsonArray("users"), "customerId", String.valueOf(call.headers.get("x-customer-id")));
        if (user == null
                || !user.get("apiKey").getAsString().equals(call.headers.get("x-api-key"))
                || !user.get("userId").getAsString().equals(call.headers.get("x-user-id"))
                || !user.get("userKey").getAsString().equals(call.headers.get("x-user-key"))) {
            throw new StandInServer.Failure("Please sign in to continue.");
        }
        return user;
    }

    private static JsonObject signIn(JsonObject user) {
        if (!user.has("signIn")) throw new StandInServer.Failure("Please start signing in again.");
        return user.getAsJsonObject("signIn");
    }

    private static JsonObject questionView(JsonObject user, String questionID) {
        JsonObject view = new JsonObject();
        view.addProperty("questionID", questionID);
        view.add("question", find(user.getAsJsonArray("questions"), "questionID", questionID).get("question"));
        return view;
    }

    private static JsonObject userView(StandInServer.Call call, JsonObject user) {
        JsonObject brand = brand(call, user);
        JsonObject view = new JsonObject();
        for (String key : new String[]{"customerId", "apiKey", "userId", "userKey"}) {
            view.add(key, user.get(key));
        }
        String credential = user.get("userId").getAsString() + ":" + user.get("userKey").getAsString();
        view.addProperty("authentication", Base64.getEncoder().encodeToString(credential.getBytes(StandardCharsets.UTF_8)));
        view.addProperty("brandLogo", brandImageURL(call, brand, "logo.png"));
        view.addProperty("brandIcon", brandImageURL(call, brand, "icon.png"));
        view.add("brandURL", brand.get("url"));
        return view;
    }

    private static JsonObject brand(StandInServer.Call call, JsonObject user) {
        return find(data(call).getAsJsonArray("brands"), "brandId", user.get("brandId").getAsString());
    }

    private static String brandImageURL(StandInServer.Call call, JsonObject brand, String image) {
        return "http://" + call.headers.get("host") + "/v1/brands/" + brand.get("brandId").getAsString() + "/" + image;
    }

    static List<JsonObject> sessionsOf(StandInServer.Call call, JsonObject user) {
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonObject session : objects(data(call).getAsJsonArray("sessions"))) {
            if (session.get("customerId").equals(user.get("customerId"))) sessions.add(session);
        }
        return sessions;
    }

    private static void endSessions(StandInServer.Call call, JsonObject user) {
        for (JsonObject session : sessionsOf(call, user)) {
            session.addProperty("status", "ended");
        }
    }

    /** Records an email to the user and answers where it went. */
    private static JsonPrimitive send(StandInServer.Call call, JsonObject user, String subject, String body) {
        JsonObject email = new JsonObject();
        email.add("to", user.get("email"));
        email.addProperty("subject", subject);
        email.addProperty("body", body);
        data(call).getAsJsonArray("outbox").add(email);
        return new JsonPrimitive("We sent an email to " + user.get("email").getAsString() + ".");
    }
}
