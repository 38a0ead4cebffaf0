/*
 * Stand-in server: the Econocheck API (api/v1), answered from the server's state.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;

import static standin.StandInServer.find;
import static standin.StandInServer.objects;

class EconocheckRoutes {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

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
        server.route("GET", "/v1/location/search", routes::searchLocation);
        server.route("GET", "/v1/images/{kind}/{id}", routes::image);
        server.route("GET", "/v1/deals", routes::deals);
        server.route("GET", "/v1/deals/{id}", routes::deal);
        server.route("POST", "/v1/deals/{id}/redeem", routes::redeem);
        server.route("GET", "/v1/health/categories", routes::healthCategories);
        server.route("GET", "/v1/health/providers", routes::providers);
        server.route("GET", "/v1/identity/dashboard", routes::dashboard);
        server.route("GET", "/v1/identity/alerts", routes::alerts);
        server.route("GET", "/v1/identity/alerts/{id}", routes::viewAlert);
        server.route("GET", "/v1/identity/report", routes::creditReportLink);
        server.route("POST", "/v1/identity/report", routes::orderCreditReport);
        server.route("GET", "/v1/identity/reports/{id}", routes::creditReportPage);
        server.route("GET", "/v1/identity/pages/{id}", routes::identityPage);
        server.route("GET", "/v1/identity/contact", routes::contactPage);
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
        if (!user.get("password").getAsString().equals(call.field("password"))) {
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
        return new JsonPrimitive(Boolean.toString(!hasLiveSession(call, user(call))));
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
        message.addProperty("clientLogo", imageURL(call, "logo", brand.get("brandId").getAsString()));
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
        return coordinates(place);
    }

    /** Finds the coordinates of a place: an address the server knows, else the query's zipcode. */
    private Object searchLocation(StandInServer.Call call) {
        String query = call.required("query", "Please enter an address.");
        List<JsonObject> places = objects(data(call).getAsJsonArray("deals"));
        places.addAll(objects(data(call).getAsJsonArray("providers")));
        for (JsonObject place : places) {
            if (query.contains(place.get("address").getAsString() + " " + place.get("city").getAsString())) return coordinates(place);
        }
        String[] words = query.trim().split("[ ,]+");
        JsonObject zipcode = find(data(call).getAsJsonArray("zipcodes"), "zipcode", words[words.length - 1]);
        if (zipcode == null) throw new StandInServer.Failure("We couldn't find " + query + ".");
        return coordinates(zipcode);
    }

    /**
     * The pictures the app shows: a brand's logo or icon in its colour, a merchant's or bureau's
     * logo, and the barcode of a redemption code.
     */
    private Object image(StandInServer.Call call) {
        String kind = call.param("kind");
        String id = call.param("id");
        JsonObject brand = find(data(call).getAsJsonArray("brands"), "brandId", id);
        int color = brand != null ? (int) Long.parseLong(brand.get("color").getAsString().substring(1), 16) : 0xFF000000 | id.hashCode();
        BufferedImage image = new BufferedImage("logo".equals(kind) || "barcode".equals(kind) ? 160 : 48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        if ("barcode".equals(kind)) {
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, 160, 48);
            graphics.setColor(Color.BLACK);
            int x = 4;
            for (char c : id.toCharArray()) {
                for (int bit = 0; bit < 4 && x < 156; bit++, x += 3) {
                    if (((c >> bit) & 1) == 1) graphics.fillRect(x, 4, 2, 40);
                }
            }
        } else {
            graphics.setColor(new Color(color, true));
            graphics.fillRoundRect(0, 0, image.getWidth(), 48, 16, 16);
            graphics.setColor(Color.WHITE);
            graphics.fillOval(8, 8, 32, 32);
        }
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new StandInServer.Failure(e.getMessage());
        }
        return new StandInServer.Page("image/png", png.toByteArray());
    }

    //-------------------------------- Deals -------------------------------------------------------
    /** The deals of a category ("Nearby": of every category) within the distance, nearest first. */
    private Object deals(StandInServer.Call call) {
        user(call);
        String category = call.required("category", "Which deals?");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject deal : objects(data(call).getAsJsonArray("deals"))) {
            if (("Nearby".equals(category) || deal.get("category").getAsString().equals(category)) && isNear(call, deal)) {
                found.add(dealView(call, deal));
            }
        }
        if (found.isEmpty()) {
            return action(("Nearby".equals(category) ? "No deals" : "No " + category + " deals") + " within " + call.query("distance") + " miles.");
        }
        return nearestFirst(found, "distance");
    }

    private Object deal(StandInServer.Call call) {
        user(call);
        return dealView(call, deal(call, call.param("id")));
    }

    /** Issues a code for the deal, recorded for the user. */
    private Object redeem(StandInServer.Call call) {
        JsonObject user = user(call);
        JsonObject deal = deal(call, call.param("id"));
        if (!deal.get("redeemable").getAsBoolean()) throw new StandInServer.Failure("This deal can't be redeemed in the app.");
        JsonArray redemptions = data(call).getAsJsonArray("redemptions");
        String code = deal.get("discountID").getAsString().replace("-", "") + String.format(Locale.US, "-%04d", redemptions.size() + 1);
        JsonObject redemption = new JsonObject();
        redemption.addProperty("redemptionId", "RD-" + (redemptions.size() + 1));
        redemption.add("customerId", user.get("customerId"));
        redemption.add("discountId", deal.get("discountID"));
        redemption.addProperty("promotCode", code);
        redemption.addProperty("expires", LocalDate.now().plusDays(1).format(DATE));
        redemptions.add(redemption);

        JsonObject view = redemption.deepCopy();
        view.remove("customerId");
        view.addProperty("barcodeLink", imageURL(call, "barcode", code));
        view.addProperty("merchantLogo", imageURL(call, "merchant", deal.get("discountID").getAsString()));
        view.add("merchantHotline", deal.get("phone"));
        view.add("couponTitle", deal.get("offerText"));
        view.add("couponDescription", deal.get("qualifier"));
        view.add("validThrough", deal.get("validThrough"));
        return view;
    }

    //-------------------------------- Health ------------------------------------------------------
    private Object healthCategories(StandInServer.Call call) {
        user(call);
        return data(call).getAsJsonArray("healthCategories");
    }

    /** The providers of a category within the distance, nearest first. */
    private Object providers(StandInServer.Call call) {
        user(call);
        JsonObject category = find(data(call).getAsJsonArray("healthCategories"), "key", call.required("category", "Which providers?"));
        if (category == null) throw new StandInServer.Failure("Unknown provider category.");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject provider : objects(data(call).getAsJsonArray("providers"))) {
            if (provider.get("category").equals(category.get("key")) && isNear(call, provider)) {
                JsonObject view = provider.deepCopy();
                double miles = miles(call, provider);
                view.addProperty("miles", String.format(Locale.US, "%.1f", miles));
                view.addProperty("kilometers", String.format(Locale.US, "%.1f", miles * 1.609344));
                found.add(view);
            }
        }
        if (found.isEmpty()) {
            return action("No " + category.get("value").getAsString() + " providers within " + call.query("distance") + " miles.");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("latitude", call.query("latitude"));
        answer.addProperty("longitude", call.query("longitude"));
        answer.add("providers", nearestFirst(found, "miles"));
        return answer;
    }

    //-------------------------------- Identity ----------------------------------------------------
    /** The dashboard from the user's latest credit report; a score of "0" before the first. */
    private Object dashboard(StandInServer.Call call) {
        JsonObject identity = identity(call);
        if (!identity.get("enrolled").getAsBoolean()) return notEnrolled();
        JsonObject view = new JsonObject();
        view.addProperty("cfmStatus", true);
        view.addProperty("authenticated", "true");
        view.add("bureauName", identity.get("bureau"));
        view.addProperty("bureauLogo", imageURL(call, "bureau", identity.get("bureau").getAsString()));
        int unviewed = 0;
        for (JsonObject alert : objects(identity.getAsJsonArray("alerts"))) {
            if (!"Viewed".equals(alert.get("status").getAsString())) unviewed++;
        }
        view.addProperty("alertCount", Integer.toString(unviewed));
        boolean available = identity.get("reportsAvailable").getAsInt() > 0;
        view.addProperty("reportAvailable", available);
        JsonObject report = latestReport(identity);
        if (report == null) {
            view.addProperty("score", "0");
            view.addProperty("rating", "");
            return view;
        }
        int score = report.get("score").getAsInt();
        String[] ratings = {"Poor", "Fair", "Good", "Very Good", "Excellent"};
        int band = score < 580 ? 0 : score < 640 ? 1 : score < 700 ? 2 : score < 750 ? 3 : 4;
        LocalDate pulled = LocalDate.parse(report.get("pulled").getAsString());
        view.add("creditReportId", report.get("creditReportId"));
        view.add("score", report.get("score"));
        view.addProperty("rating", ratings[band]);
        view.addProperty("scoreGrade", "EDCBA".substring(band, band + 1));
        view.addProperty("scoreDate", pulled.format(DATE));
        view.add("factors", report.get("factors"));
        view.addProperty("lastReportPulledDate", pulled.format(DATE));
        view.addProperty("nextReportAvailable", available ? "Now" : pulled.plusDays(30).format(DATE));
        return view;
    }

    private Object alerts(StandInServer.Call call) {
        JsonObject identity = identity(call);
        if (!identity.get("enrolled").getAsBoolean()) return notEnrolled();
        JsonArray alerts = new JsonArray();
        for (JsonObject alert : objects(identity.getAsJsonArray("alerts"))) {
            JsonObject view = alert.deepCopy();
            view.remove("text");
            view.add("bureau", identity.get("bureau"));
            alerts.add(view);
        }
        return alerts;
    }

    /** An alert's text; the alert counts as viewed after. */
    private Object viewAlert(StandInServer.Call call) {
        JsonObject alert = find(identity(call).getAsJsonArray("alerts"), "alertId", call.param("id"));
        if (alert == null) throw new StandInServer.Failure("This alert no longer exists.");
        alert.addProperty("status", "Viewed");
        return alert.get("text");
    }

    /** The address of a report's page, with a token that opens it without headers. */
    private Object creditReportLink(StandInServer.Call call) {
        JsonObject user = user(call);
        String id = call.required("creditReportId", "Which report?");
        if (find(identity(call).getAsJsonArray("reports"), "creditReportId", id) == null) {
            throw new StandInServer.Failure("We couldn't find that credit report.");
        }
        JsonObject link = new JsonObject();
        link.addProperty("token", UUID.randomUUID().toString());
        link.add("customerId", user.get("customerId"));
        link.addProperty("creditReportId", id);
        data(call).getAsJsonArray("reportLinks").add(link);
        return new JsonPrimitive("http://" + call.headers.get("host") + "/v1/identity/reports/" + id + "?token=" + link.get("token").getAsString());
    }

    /** Pulls a new report at the bureau's current score, if the user has one left. */
    private Object orderCreditReport(StandInServer.Call call) {
        JsonObject identity = identity(call);
        int left = identity.get("reportsAvailable").getAsInt();
        if (left <= 0) throw new StandInServer.Failure("You have no new credit report available yet.");
        JsonArray reports = identity.getAsJsonArray("reports");
        JsonObject report = new JsonObject();
        report.addProperty("creditReportId", "CR-" + (reports.size() + 1));
        report.addProperty("pulled", LocalDate.now().toString());
        report.add("score", identity.get("currentScore"));
        report.add("factors", latestReport(identity) == null ? new JsonPrimitive("") : latestReport(identity).get("factors"));
        reports.add(report);
        identity.addProperty("reportsAvailable", left - 1);
        return new JsonPrimitive("Your new credit report is ready.");
    }

    private Object creditReportPage(StandInServer.Call call) {
        JsonObject link = find(data(call).getAsJsonArray("reportLinks"), "token", String.valueOf(call.query("token")));
        if (link == null || !link.get("creditReportId").getAsString().equals(call.param("id"))) {
            return page("Credit report", "<p>This link is not valid. Open the report from the app again.</p>");
        }
        JsonObject identity = find(data(call).getAsJsonArray("users"), "customerId", link.get("customerId").getAsString()).getAsJsonObject("identity");
        JsonObject report = find(identity.getAsJsonArray("reports"), "creditReportId", call.param("id"));
        return page("Credit report " + call.param("id"), "<p>" + identity.get("bureau").getAsString() + ", pulled "
                + LocalDate.parse(report.get("pulled").getAsString()).format(DATE) + "</p><p>Score: " + report.get("score").getAsString()
                + "</p><p>Factors: " + report.get("factors").getAsString() + "</p>");
    }

    /** Monitoring (3), recovery (2) and credit card (4), for the user of the credential headers. */
    private Object identityPage(StandInServer.Call call) {
        JsonObject identity;
        try {
            identity = identity(call);
        } catch (StandInServer.Failure failure) {
            return page("Please sign in", "<p>" + failure.getMessage() + "</p>");
        }
        StringBuilder items = new StringBuilder();
        switch (call.param("id")) {
            case "3":
                for (JsonElement item : identity.getAsJsonArray("monitored")) items.append("<li>").append(item.getAsString()).append("</li>");
                return page("Identity monitoring", "<p>We watch these for you:</p><ul>" + items + "</ul>");
            case "2":
                return page("Identity recovery", "<p>Your recovery specialist is " + identity.get("recoverySpecialist").getAsString()
                        + ". Call " + identity.get("recoveryPhone").getAsString() + " if your identity is stolen.</p>");
            case "4":
                for (JsonObject card : objects(identity.getAsJsonArray("cards"))) {
                    items.append("<li>").append(card.get("card").getAsString()).append(" ending ").append(card.get("last4").getAsString()).append("</li>");
                }
                return page("Credit card protection", "<p>Cards registered:</p><ul>" + items + "</ul>");
            default:
                return page("Not found", "<p>There is no such page.</p>");
        }
    }

    private Object contactPage(StandInServer.Call call) {
        JsonObject brand;
        try {
            identity(call);
            brand = brand(call, user(call));
        } catch (StandInServer.Failure failure) {
            return page("Please sign in", "<p>" + failure.getMessage() + "</p>");
        }
        return page("Contact us", "<p>" + brand.get("name").getAsString() + ": call " + brand.get("phone").getAsString()
                + " or write to " + brand.get("email").getAsString() + ".</p>");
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

    /** The identity services of the user of the credential headers, while the session is live. */
    private static JsonObject identity(StandInServer.Call call) {
        JsonObject user = user(call);
        if (!hasLiveSession(call, user)) {
            throw new StandInServer.Failure("Your session has expired. Please sign in again.");
        }
        return user.getAsJsonObject("identity");
    }

    private static StandInServer.Page notEnrolled() {
        return action("Identity monitoring is not part of your plan. Call us to add it.");
    }

    private static JsonObject latestReport(JsonObject identity) {
        JsonArray reports = identity.getAsJsonArray("reports");
        return reports.size() == 0 ? null : reports.get(reports.size() - 1).getAsJsonObject();
    }

    /** The ACTION reply: a message the screen shows in place of its list. */
    private static StandInServer.Page action(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("status", "ACTION");
        response.addProperty("userMessage", message);
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", "ACTION");
        envelope.add("response", response);
        return new StandInServer.Page("application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static StandInServer.Page page(String title, String body) {
        return StandInServer.Page.html("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static JsonObject deal(StandInServer.Call call, String id) {
        JsonObject deal = find(data(call).getAsJsonArray("deals"), "discountID", id);
        if (deal == null) throw new StandInServer.Failure("This deal is no longer available.");
        return deal;
    }

    private static JsonObject dealView(StandInServer.Call call, JsonObject deal) {
        JsonObject view = deal.deepCopy();
        view.addProperty("distance", String.format(Locale.US, "%.1f", miles(call, deal)));
        view.addProperty("logoLink", imageURL(call, "merchant", deal.get("discountID").getAsString()));
        view.addProperty("favorite", false);
        return view;
    }

    private static JsonObject coordinates(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("latitude", place.get("latitude"));
        location.add("longitude", place.get("longitude"));
        return location;
    }

    /** Miles from the request's latitude and longitude to the place, on the earth's surface. */
    private static double miles(StandInServer.Call call, JsonObject place) {
        double lat1 = Math.toRadians(Double.parseDouble(call.required("latitude", "Where are you?")));
        double lat2 = Math.toRadians(place.get("latitude").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(place.get("longitude").getAsDouble() - Double.parseDouble(call.required("longitude", "Where are you?")));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    private static boolean isNear(StandInServer.Call call, JsonObject place) {
        return miles(call, place) <= Double.parseDouble(call.required("distance", "How far?"));
    }

    private static JsonArray nearestFirst(List<JsonObject> places, String distanceKey) {
        places.sort(Comparator.comparingDouble(place -> place.get(distanceKey).getAsDouble()));
        JsonArray sorted = new JsonArray();
        places.forEach(sorted::add);
        return sorted;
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
        view.addProperty("brandLogo", imageURL(call, "logo", brand.get("brandId").getAsString()));
        view.addProperty("brandIcon", imageURL(call, "icon", brand.get("brandId").getAsString()));
        view.add("brandURL", brand.get("url"));
        return view;
    }

    private static JsonObject brand(StandInServer.Call call, JsonObject user) {
        return find(data(call).getAsJsonArray("brands"), "brandId", user.get("brandId").getAsString());
    }

    static String imageURL(StandInServer.Call call, String kind, String id) {
        return "http://" + call.headers.get("host") + "/v1/images/" + kind + "/" + id.replace(" ", "-");
    }

    private static List<JsonObject> sessionsOf(StandInServer.Call call, JsonObject user) {
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonObject session : objects(data(call).getAsJsonArray("sessions"))) {
            if (session.get("customerId").equals(user.get("customerId"))) sessions.add(session);
        }
        return sessions;
    }

    private static boolean hasLiveSession(StandInServer.Call call, JsonObject user) {
        for (JsonObject session : sessionsOf(call, user)) {
            if ("live".equals(session.get("status").getAsString())) return true;
        }
        return false;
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
