/*
 * Stands in for the app's PHP backend (Config.URL, ".../yome_dev/yomeoperation.php?action=<name>"), which
 * can't be had. A small in-memory server on a loopback port: it answers every action the app posts
 * (form-encoded, as Volley's StringRequest sends them) from what was sent and what it holds, keeps the
 * GCM pushes it would send in a queue per device token, and writes a creator's answer to a join request
 * into Firebase, where the app listens. Data: backend-cabs.json and backend-exit-reasons.json on the class
 * path. start() gives the base URL to put in Config.URL (system property "yome.url").
 */
package backend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branezo.yome.GcmService;
import com.branezo.yome.mylib.AppCompactNoticationActivity;
import com.firebase.client.Firebase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Backend {

    public static final String PATH = "/yome_dev/yomeoperation.php";
    /** The "from" extra of every delivered push (GCM's sender). */
    public static final String PUSH_FROM = "yome-backend";
    /** Two rides are on the same route when both their starts and their ends lie this close. */
    static final double MATCH_RADIUS_KM = 5.0;

    // Ride states.
    static final String OPEN = "open", STARTED = "started", ENDED = "ended", CANCELLED = "cancelled";
    // Join states.
    static final int WAITING = 0, ACCEPTED = 1, REJECTED = 2, LEFT = 3, REMOVED = 4;

    static final class User {
        String id, token, fbId, name, email, gender, bio, profile, gallery, deviceToken, deviceName;
        final List<Float> ratings = new ArrayList<>();
    }

    static final class Ride {
        String id, userId, fromLocation, toLocation, fromLatLong, toLatLong, date;
        String state = OPEN;
        String service, serviceType;
    }

    static final class Join {
        String id, rideId, userId, sessionRideId, fromLocation, toLocation, fromLatLong, toLatLong, date;
        int status = WAITING;
        boolean ended;
        String exitReason;
    }

    private static HttpServer server;
    private static String baseUrl;

    private static int lastId;
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Ride> rides = new LinkedHashMap<>();
    private static final Map<String, Join> joins = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private static final List<String> feedbacks = new ArrayList<>();
    private static JSONArray cabs;
    private static JSONArray reasons;

    private Backend() {
    }

    /**
     * Starts the server on 127.0.0.1 at a free port, with no data, and returns the base URL that
     * Config.URL takes ("http://127.0.0.1:PORT/yome_dev/yomeoperation.php?action="). While it runs, a
     * second call returns the same URL and keeps the data.
     */
    public static synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            cabs = resource("backend-cabs.json").getJSONArray("cabs");
            reasons = resource("backend-exit-reasons.json").getJSONArray("reasons");
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?action=";
        return baseUrl;
    }

    /** Stops the server and forgets its data and queued pushes. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        baseUrl = null;
        lastId = 0;
        users.clear();
        rides.clear();
        joins.clear();
        pushes.clear();
        feedbacks.clear();
    }

    /** Takes (and removes) the pushes queued for a device, oldest first. */
    public static synchronized List<Map<String, String>> takePushes(String deviceToken) {
        List<Map<String, String>> queued = pushes.remove(deviceToken);
        return queued == null ? new ArrayList<Map<String, String>>() : queued;
    }

    /**
     * Delivers the device's queued pushes as GCM does: starts GcmService once per push with the push
     * as intent extras and "from" set. Returns how many were delivered.
     */
    public static int deliverPushes(Context ctx, String deviceToken) {
        List<Map<String, String>> queued = takePushes(deviceToken);
        for (Map<String, String> push : queued) {
            Bundle data = new Bundle();
            for (Map.Entry<String, String> e : push.entrySet()) {
                data.putString(e.getKey(), e.getValue());
            }
            Intent intent = new Intent(ctx, GcmService.class);
            intent.putExtras(data);
            intent.putExtra("from", PUSH_FROM);
            ctx.startService(intent);
        }
        return queued.size();
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), query);
        Map<String, String> params = new HashMap<>(query);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String action = query.get("action");
        String reply;
        try {
            reply = answer(action == null ? "" : action, params).toString();
        } catch (Exception e) {
            e.printStackTrace();
            reply = "{\"status\":\"false\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static JSONObject resource(String name) throws IOException, JSONException {
        InputStream in = Backend.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException("missing class path resource " + name);
        }
        return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- actions

    static synchronized JSONObject answer(String action, Map<String, String> p) throws JSONException {
        switch (action) {
            case "registerUserTest":
                return registerUser(p);
            case "updateProfile":
                return updateProfile(p);
            case "createMyRideA":
                return createRide(p);
            case "getRideCreatorA":
                return getRideCreators(p);
            case "joinMyRide":
                return joinRide(p);
            case "getJoinerById":
                return getJoinerById(p);
            case "acceptRejectJoiner":
                return acceptRejectJoiner(p);
            case "removeJoiner":
                return removeJoiner(p);
            case "getCorider":
            case "getMyCorider":
                return getCoriders(p);
            case "checkRideExistTest":
                return checkRideExist(p);
            case "notifyCreator":
                return notifyCreator(p);
            case "getReasonToExit":
                return getReasonToExit();
            case "setExitRide":
                return setExitRide(p);
            case "setCancelRide":
                return setCancelRide(p);
            case "getCabList":
                return getCabList();
            case "getCabPriceMyTest":
                return getCabPrice(p);
            case "getMyCabPrice":
                return getMyCabPrice(p);
            case "setEndRide":
                return setEndRide(p);
            case "setUserRating":
                return setUserRating(p);
            case "sendFeedBack":
                feedbacks.add(get(p, "message"));
                return status(true);
            default:
                return status(false);
        }
    }

    /** user_name, user_email, user_fb_id, user_gender, user_biodata, user_profile, param_gallery, device_token, device_name. */
    private static JSONObject registerUser(Map<String, String> p) throws JSONException {
        String fbId = get(p, "user_fb_id");
        if (fbId.isEmpty()) {
            return status(false);
        }
        User user = null;
        for (User u : users.values()) {
            if (u.fbId.equals(fbId)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.id = newId();
            user.token = UUID.randomUUID().toString();
            user.fbId = fbId;
            users.put(user.id, user);
        }
        user.name = get(p, "user_name");
        user.email = get(p, "user_email");
        user.gender = get(p, "user_gender");
        user.bio = get(p, "user_biodata");
        user.profile = get(p, "user_profile");
        user.gallery = get(p, "param_gallery");
        user.deviceToken = get(p, "device_token");
        user.deviceName = get(p, "device_name");
        return status(true).put("my_token", user.token).put("token", user.id);
    }

    /**
     * user_biodata, image_path, user_profile. The app sends no user id, so the user is the one named by
     * user_id or my_user_token if present, else the one whose profile or gallery holds the sent
     * profile URL (the app only swaps the profile with a gallery photo).
     */
    private static JSONObject updateProfile(Map<String, String> p) throws JSONException {
        User user = sender(p);
        String profile = get(p, "user_profile");
        // The app sends no user id here: the sender is the user whose photos (or Facebook picture) it sends.
        for (String image : (profile + "#" + get(p, "image_path")).split("#")) {
            for (User u : users.values()) {
                if (user == null && !image.isEmpty() && (u.profile.equals(image) || !u.fbId.isEmpty() && image.contains("/" + u.fbId + "/")
                        || ("#" + u.gallery + "#").contains("#" + image + "#"))) {
                    user = u;
                }
            }
        }
        if (user == null) {
            return status(false);
        }
        user.bio = get(p, "user_biodata");
        user.gallery = get(p, "image_path");
        user.profile = profile;
        return status(true);
    }

    /** user_id, from_location, to_location, from_lat_long, to_lat_long, ride_date (my_user_token). */
    private static JSONObject createRide(Map<String, String> p) throws JSONException {
        User user = sender(p);
        if (user == null) {
            return status(false);
        }
        for (Ride old : rides.values()) {
            if (old.userId.equals(user.id) && OPEN.equals(old.state)) {
                cancel(old);
            }
        }
        Ride ride = new Ride();
        ride.id = newId();
        ride.userId = user.id;
        ride.fromLocation = get(p, "from_location");
        ride.toLocation = get(p, "to_location");
        ride.fromLatLong = get(p, "from_lat_long");
        ride.toLatLong = get(p, "to_lat_long");
        ride.date = get(p, "ride_date");
        rides.put(ride.id, ride);

        List<String> told = new ArrayList<>();
        for (Ride other : rides.values()) {
            if (OPEN.equals(other.state) && !other.userId.equals(user.id) && !told.contains(other.userId)
                    && !riding(other.userId)) {
                told.add(other.userId);
                push(users.get(other.userId), "new_creator",
                        "message", user.name + " offers a ride to " + ride.toLocation);
            }
        }
        return status(true).put("token", ride.id);
    }

    /** my_user_token, from_lat_long, to_lat_long: other users' open rides on my route. */
    private static JSONObject getRideCreators(Map<String, String> p) throws JSONException {
        User me = byToken(get(p, "my_user_token"));
        String from = get(p, "from_lat_long");
        String to = get(p, "to_lat_long");
        double myDistance = distance(from, to);
        JSONArray list = new JSONArray();
        for (Ride ride : rides.values()) {
            User creator = users.get(ride.userId);
            if (!OPEN.equals(ride.state) || creator == null || (me != null && me.id.equals(creator.id))
                    || riding(creator.id)
                    || !(km(ride.fromLatLong, from) <= MATCH_RADIUS_KM)
                    || !(km(ride.toLatLong, to) <= MATCH_RADIUS_KM)) {
                continue;
            }
            List<Join> riders = accepted(ride);
            JSONObject entry = person(creator)
                    .put("ride_creator_id", ride.id)
                    .put("from_location", ride.fromLocation)
                    .put("to_location", ride.toLocation)
                    .put("from_lat_long", ride.fromLatLong)
                    .put("to_lat_long", ride.toLatLong)
                    .put("ride_date", ride.date)
                    .put("started_ride", "0")
                    .put("ended_ride", "0")
                    .put("ride_distance", kmText(distance(ride.fromLatLong, ride.toLatLong)))
                    .put("joiner_dis", kmText(myDistance))
                    .put("save_upto", saving(ride, riders, myDistance));

            Join mine = me == null ? null : latestJoin(me.id, ride.id);
            String joined = "-1";
            if (mine != null && mine.status != LEFT) {
                joined = mine.status == REMOVED ? "2" : String.valueOf(mine.status);
                entry.put("joiner_id", mine.id);
            }
            entry.put("ride_joined", joined);

            JSONArray coriders = new JSONArray();
            for (Join j : riders) {
                coriders.put(corider(j));
            }
            entry.put("my_coriders", new JSONObject().put("corider", coriders).put("my_corider_count", coriders.length()));
            list.put(new JSONObject().put("creator", entry));
        }
        return status(true).put("no_of_creators", list.length()).put("my_creators", list);
    }

    /**
     * user_id, ride_creator_id, from_location, to_location, from_lat_long, to_lat_long, ride_date,
     * ride_session_id, my_user_token. Pushes "joiner" to the ride's creator; "false" when the ride is gone.
     */
    private static JSONObject joinRide(Map<String, String> p) throws JSONException {
        Ride ride = rides.get(get(p, "ride_creator_id"));
        User user = sender(p);
        if (ride == null || !OPEN.equals(ride.state) || user == null || user.id.equals(ride.userId)) {
            return status(false);
        }
        Join join = latestJoin(user.id, ride.id);
        if (join != null && join.status == WAITING) {
            return status(true).put("token", join.id);
        }
        join = new Join();
        join.id = newId();
        join.rideId = ride.id;
        join.userId = user.id;
        join.sessionRideId = get(p, "ride_session_id");
        join.fromLocation = get(p, "from_location");
        join.toLocation = get(p, "to_location");
        join.fromLatLong = get(p, "from_lat_long");
        join.toLatLong = get(p, "to_lat_long");
        join.date = get(p, "ride_date");
        joins.put(join.id, join);
        push(users.get(ride.userId), "joiner",
                "joiner_id", join.id,
                "message", user.name + " wants to join your ride");
        return status(true).put("token", join.id);
    }

    /** ride_joiner_id (my_user_token). */
    private static JSONObject getJoinerById(Map<String, String> p) throws JSONException {
        Join join = joins.get(get(p, "ride_joiner_id"));
        if (join == null) {
            return status(false);
        }
        JSONObject joiner = corider(join).put("joiner_dist", kmText(distance(join.fromLatLong, join.toLatLong)));
        return status(true).put("latest_joiner", joiner);
    }

    /**
     * my_user_token, ride_creator_id, ride_joiner_id, ride_joined ("1" accept, "2" reject). Writes the
     * answer into Firebase for the joiner; an accepted joiner is announced to the other co-riders.
     */
    private static JSONObject acceptRejectJoiner(Map<String, String> p) throws JSONException {
        Join join = joins.get(get(p, "ride_joiner_id"));
        String decision = get(p, "ride_joined");
        if (join == null || !join.rideId.equals(get(p, "ride_creator_id"))
                || !(decision.equals("1") || decision.equals("2"))) {
            return status(false);
        }
        int answer = decision.equals("1") ? ACCEPTED : REJECTED;
        if (join.status == answer) {
            return status(true);
        }
        Ride ride = rides.get(join.rideId);
        if (join.status != WAITING || !OPEN.equals(ride.state)) {
            return status(false);
        }
        User creator = users.get(ride.userId);
        User joiner = users.get(join.userId);

        Map<String, Object> value = new HashMap<>();
        value.put("name", creator.name);
        value.put("creator_id", ride.id);
        value.put("requested_status", answer == ACCEPTED);
        value.put("joiner_id", join.id);
        new Firebase(firebaseUrl()).child("ride-request").child("user-id-" + join.userId)
                .child("requested-creator").push().setValue(value);
        join.status = answer;

        if (answer == ACCEPTED) {
            // Now on this ride: the joiner's requests to other rides are dropped.
            for (Join other : joins.values()) {
                if (other != join && other.userId.equals(join.userId) && other.status == WAITING) {
                    other.status = LEFT;
                }
            }
            for (Join other : accepted(ride)) {
                if (other != join) {
                    push(users.get(other.userId), "new_joiner",
                            "joined_status", "1",
                            "joiner_id", join.id,
                            "message", joiner.name + " joined your ride");
                }
            }
        }
        return status(true);
    }

    /** ride_creator_id, ride_joiner_id: the creator removes a co-rider. */
    private static JSONObject removeJoiner(Map<String, String> p) throws JSONException {
        Join join = joins.get(get(p, "ride_joiner_id"));
        if (join == null || !join.rideId.equals(get(p, "ride_creator_id"))
                || !(join.status == WAITING || join.status == ACCEPTED)) {
            return status(false);
        }
        boolean wasRiding = join.status == ACCEPTED;
        join.status = REMOVED;
        Ride ride = rides.get(join.rideId);
        User creator = users.get(ride.userId);
        if (wasRiding) {
            push(users.get(join.userId), "ride_canceled",
                    "message", creator.name + " removed you from the ride");
            for (Join other : accepted(ride)) {
                push(users.get(other.userId), "new_joiner",
                        "joined_status", "0",
                        "joiner_id", join.id,
                        "message", users.get(join.userId).name + " left the ride");
            }
        }
        return status(true);
    }

    /** ride_creator_id (ride_joiner_id, left out of the list): the ride's accepted co-riders. */
    private static JSONObject getCoriders(Map<String, String> p) throws JSONException {
        Ride ride = rides.get(get(p, "ride_creator_id"));
        JSONArray list = new JSONArray();
        if (ride != null) {
            for (Join j : accepted(ride)) {
                if (!j.id.equals(get(p, "ride_joiner_id"))) {
                    list.put(corider(j));
                }
            }
        }
        return status(ride != null).put("my_corider_count", list.length()).put("corider", list);
    }

    /** ride_creator_id, ride_joiner_id, isCreator: a cancelled ride does not stand; has_rided 1 once the creator has started the ride. */
    private static JSONObject checkRideExist(Map<String, String> p) throws JSONException {
        Ride ride = rides.get(get(p, "ride_creator_id"));
        return status(ride != null && !CANCELLED.equals(ride.state)).put("has_rided", hasRided(ride));
    }

    /** ride_creator_id, ride_joiner_id: asks the creator to start; has_rided as above. */
    private static JSONObject notifyCreator(Map<String, String> p) throws JSONException {
        Ride ride = rides.get(get(p, "ride_creator_id"));
        if (ride == null) {
            return status(false).put("has_rided", 0);
        }
        if (OPEN.equals(ride.state)) {
            Join join = joins.get(get(p, "ride_joiner_id"));
            User joiner = join == null ? null : users.get(join.userId);
            push(users.get(ride.userId), "notify_creator",
                    "message", (joiner == null ? "Your co-rider" : joiner.name) + " is waiting for you to start the ride");
        }
        return status(true).put("has_rided", hasRided(ride));
    }

    /** Eight reasons under the keys "0" to "7", each {reason_id, reason}. */
    private static JSONObject getReasonToExit() throws JSONException {
        JSONObject reply = status(true);
        for (int i = 0; i < reasons.length(); i++) {
            JSONObject r = reasons.getJSONObject(i);
            reply.put(String.valueOf(i), new JSONObject().put("reason_id", r.getString("reason_id")).put("reason", r.getString("reason")));
        }
        return reply;
    }

    /** ride_creator_id, ride_joiner_id, user_id, reason_id: a co-rider leaves; status is a JSON boolean. */
    private static JSONObject setExitRide(Map<String, String> p) throws JSONException {
        Join join = joins.get(get(p, "ride_joiner_id"));
        if (join == null || !(join.status == WAITING || join.status == ACCEPTED)) {
            join = activeJoin(get(p, "user_id"));
        }
        if (join == null) {
            return new JSONObject().put("status", false);
        }
        boolean wasRiding = join.status == ACCEPTED;
        join.status = LEFT;
        join.exitReason = get(p, "reason_id");
        if (wasRiding) {
            Ride ride = rides.get(join.rideId);
            List<User> told = new ArrayList<>();
            told.add(users.get(ride.userId));
            for (Join other : accepted(ride)) {
                told.add(users.get(other.userId));
            }
            for (User u : told) {
                push(u, "new_joiner",
                        "joined_status", "0",
                        "joiner_id", join.id,
                        "message", users.get(join.userId).name + " left the ride");
            }
        }
        return new JSONObject().put("status", true);
    }

    /** ride_creator_id, remove_joiner: the creator cancels; co-riders get "ride_canceled". */
    private static JSONObject setCancelRide(Map<String, String> p) throws JSONException {
        Ride ride = rides.get(get(p, "ride_creator_id"));
        if (ride == null || !(OPEN.equals(ride.state) || STARTED.equals(ride.state))) {
            return status(false);
        }
        cancel(ride);
        return status(true);
    }

    /** lat, long: the cab services and their types from backend-cabs.json. */
    private static JSONObject getCabList() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < cabs.length(); i++) {
            JSONObject cab = cabs.getJSONObject(i);
            JSONArray types = new JSONArray();
            JSONArray rates = cab.getJSONArray("types");
            for (int t = 0; t < rates.length(); t++) {
                types.put(rates.getJSONObject(t).getString("type"));
            }
            list.put(new JSONObject().put("service", cab.getString("service")).put("service_type", types));
        }
        return status(true).put("cabs_list", list);
    }

    /**
     * lat, long, service, service_type, ride_creator_id: the creator starts the ride in that cab.
     * Replies total_cost and rider_details (one entry per co-rider with cost_to_pay); each co-rider gets
     * "ride_cost" the first time, or when the cab changes.
     */
    private static JSONObject getCabPrice(Map<String, String> p) throws JSONException {
        Ride ride = rides.get(get(p, "ride_creator_id"));
        String service = get(p, "service");
        String type = get(p, "service_type");
        if (ride == null || !(OPEN.equals(ride.state) || STARTED.equals(ride.state)) || rate(service, type) == null) {
            return status(false);
        }
        boolean tell = OPEN.equals(ride.state) || !service.equals(ride.service) || !type.equals(ride.serviceType);
        ride.state = STARTED;
        ride.service = service;
        ride.serviceType = type;
        List<Join> riders = accepted(ride);
        double[] fares = fares(ride, riders);
        String total = money(fares[0]);
        JSONArray details = new JSONArray();
        for (int i = 0; i < riders.size(); i++) {
            Join j = riders.get(i);
            String cost = money(fares[i + 2]);
            details.put(corider(j).put("cost_to_pay", cost).put("total_cost", total));
            if (tell) {
                push(users.get(j.userId), "ride_cost",
                        "cab_service", service,
                        "cost_to_pay", cost,
                        "total_cost", total,
                        "message", "Your share of the " + service + " " + type + " fare is " + cost);
            }
        }
        return status(true).put("total_cost", total).put("my_cost", money(fares[1])).put("rider_details", details);
    }

    /** ride_creator_id, user_id: the co-riders' fares (cost_to_pay, total_cost) once the creator started. */
    private static JSONObject getMyCabPrice(Map<String, String> p) throws JSONException {
        Ride ride = rides.get(get(p, "ride_creator_id"));
        JSONArray list = new JSONArray();
        if (ride == null || ride.service == null) {
            return status(false).put("corider", list);
        }
        List<Join> riders = accepted(ride);
        double[] fares = fares(ride, riders);
        for (int i = 0; i < riders.size(); i++) {
            list.put(corider(riders.get(i)).put("cost_to_pay", money(fares[i + 2])).put("total_cost", money(fares[0])));
        }
        return status(true).put("total_cost", money(fares[0])).put("corider", list);
    }

    /**
     * ride_creator_id, isJoiner, ride_joiner_id (user_id): "false" ends the creator's ride and all its
     * co-riders' trips; "true" ends that co-rider's trip, also when the creator has ended it already.
     */
    private static JSONObject setEndRide(Map<String, String> p) throws JSONException {
        if ("false".equals(get(p, "isJoiner"))) {
            Ride ride = rides.get(get(p, "ride_creator_id"));
            if (ride == null || !(OPEN.equals(ride.state) || STARTED.equals(ride.state))) {
                return status(false);
            }
            ride.state = ENDED;
            for (Join j : accepted(ride)) {
                endTrip(j);
            }
            return status(true);
        }
        Join join = joins.get(get(p, "ride_joiner_id"));
        if (join == null || join.status != ACCEPTED) {
            join = activeJoin(get(p, "user_id"));
        }
        if (join == null) {
            return status(false);
        }
        endTrip(join);
        return status(true);
    }

    /** to_user_id, from_user_id, rating_count ("4.0"), rating_reason, feed_back. */
    private static JSONObject setUserRating(Map<String, String> p) throws JSONException {
        User user = users.get(get(p, "to_user_id"));
        if (user == null) {
            return status(false);
        }
        float rating;
        try {
            rating = Float.parseFloat(get(p, "rating_count"));
        } catch (NumberFormatException e) {
            return status(false);
        }
        if (rating > 0) {
            user.ratings.add(rating);
        }
        return status(true);
    }

    // ---------------------------------------------------------------- state helpers

    private static String newId() {
        return String.valueOf(++lastId);
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static JSONObject status(boolean ok) throws JSONException {
        return new JSONObject().put("status", ok ? "true" : "false");
    }

    /** The user named by user_id, else by my_user_token. */
    private static User sender(Map<String, String> p) {
        User user = users.get(get(p, "user_id"));
        return user != null ? user : byToken(get(p, "my_user_token"));
    }

    private static User byToken(String token) {
        for (User u : users.values()) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    private static Join latestJoin(String userId, String rideId) {
        Join found = null;
        for (Join j : joins.values()) {
            if (j.userId.equals(userId) && j.rideId.equals(rideId)) {
                found = j;
            }
        }
        return found;
    }

    /** The user's accepted, not yet ended trip on a ride that still goes. */
    private static Join activeJoin(String userId) {
        for (Join j : joins.values()) {
            Ride ride = rides.get(j.rideId);
            if (j.userId.equals(userId) && j.status == ACCEPTED && !j.ended
                    && (OPEN.equals(ride.state) || STARTED.equals(ride.state))) {
                return j;
            }
        }
        return null;
    }

    /** True while the user rides along in someone else's ride (their own ride is then not offered). */
    private static boolean riding(String userId) {
        return activeJoin(userId) != null;
    }

    private static List<Join> accepted(Ride ride) {
        List<Join> list = new ArrayList<>();
        for (Join j : joins.values()) {
            if (j.rideId.equals(ride.id) && j.status == ACCEPTED) {
                list.add(j);
            }
        }
        return list;
    }

    private static int hasRided(Ride ride) {
        return ride != null && (STARTED.equals(ride.state) || ENDED.equals(ride.state)) ? 1 : 0;
    }

    private static void cancel(Ride ride) {
        ride.state = CANCELLED;
        User creator = users.get(ride.userId);
        for (Join j : joins.values()) {
            if (!j.rideId.equals(ride.id)) {
                continue;
            }
            if (j.status == WAITING) {
                j.status = REJECTED;
            } else if (j.status == ACCEPTED && !j.ended) {
                push(users.get(j.userId), "ride_canceled",
                        "message", creator.name + " cancelled the ride");
            }
        }
    }

    /** A co-rider's trip ends; the ride they had offered themselves ends with it. */
    private static void endTrip(Join join) {
        join.ended = true;
        Ride own = rides.get(join.sessionRideId);
        if (own != null && own.userId.equals(join.userId) && OPEN.equals(own.state)) {
            own.state = ENDED;
        }
    }

    private static void push(User to, String section, String... keysAndValues) {
        if (to == null || to.deviceToken == null || to.deviceToken.isEmpty()) {
            return;
        }
        Map<String, String> push = new LinkedHashMap<>();
        push.put("section", section);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            push.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        List<Map<String, String>> queue = pushes.get(to.deviceToken);
        if (queue == null) {
            queue = new ArrayList<>();
            pushes.put(to.deviceToken, queue);
        }
        queue.add(push);
    }

    /** The app's Firebase root (a private constant of the activity that listens). */
    private static String firebaseUrl() {
        try {
            Field field = AppCompactNoticationActivity.class.getDeclaredField("FIREBASE_URL");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- replies

    /** A user's public fields, as the app reads them. */
    private static JSONObject person(User u) throws JSONException {
        String rating = average(u);
        return new JSONObject()
                .put("user_id", u.id)
                .put("user_name", u.name)
                .put("user_profile", u.profile)
                .put("user_biodata", u.bio)
                .put("user_gender", u.gender)
                .put("image_path", u.gallery)
                .put("rating", rating)
                .put("ratings", rating);
    }

    /** A co-rider entry: the joiner's person fields and their part of the ride. */
    private static JSONObject corider(Join j) throws JSONException {
        Ride ride = rides.get(j.rideId);
        return person(users.get(j.userId))
                .put("ride_joiner_id", j.id)
                .put("ride_creator_id", j.rideId)
                .put("from_location", j.fromLocation)
                .put("to_location", j.toLocation)
                .put("from_lat_long", j.fromLatLong)
                .put("to_lat_long", j.toLatLong)
                .put("ride_date", j.date)
                .put("ride_distance", kmText(distance(j.fromLatLong, j.toLatLong)))
                .put("started_ride", String.valueOf(hasRided(ride)))
                .put("ended_ride", j.ended ? "1" : "0");
    }

    private static String average(User u) {
        float sum = 0;
        for (float r : u.ratings) {
            sum += r;
        }
        return String.format(Locale.US, "%.1f", u.ratings.isEmpty() ? 0f : sum / u.ratings.size());
    }

    /**
     * The fare of a ride in its chosen cab: base fare + per km times the longest rider's distance,
     * split by each rider's share of the summed distances. Returns {total, creator's share, then one
     * share per co-rider in the given order}.
     */
    private static double[] fares(Ride ride, List<Join> riders) {
        double[] rate = rate(ride.service, ride.serviceType);
        double[] distances = new double[riders.size() + 1];
        distances[0] = distance(ride.fromLatLong, ride.toLatLong);
        for (int i = 0; i < riders.size(); i++) {
            distances[i + 1] = distance(riders.get(i).fromLatLong, riders.get(i).toLatLong);
        }
        double longest = 0, sum = 0;
        for (double d : distances) {
            longest = Math.max(longest, d);
            sum += d;
        }
        double[] fares = new double[distances.length + 1];
        fares[0] = rate[0] + rate[1] * longest;
        for (int i = 0; i < distances.length; i++) {
            fares[i + 1] = sum > 0 ? fares[0] * distances[i] / sum : fares[0] / distances.length;
        }
        return fares;
    }

    /** {base_fare, per_km} of a cab type, or null when the table has no such cab. */
    private static double[] rate(String service, String type) {
        try {
            for (int i = 0; i < cabs.length(); i++) {
                JSONObject cab = cabs.getJSONObject(i);
                if (!cab.getString("service").equalsIgnoreCase(service)) {
                    continue;
                }
                JSONArray types = cab.getJSONArray("types");
                for (int t = 0; t < types.length(); t++) {
                    JSONObject r = types.getJSONObject(t);
                    if (r.getString("type").equalsIgnoreCase(type)) {
                        return new double[]{r.getDouble("base_fare"), r.getDouble("per_km")};
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** What a joiner saves by sharing this ride, in percent: 1 - longest / summed distances. */
    private static String saving(Ride ride, List<Join> riders, double myDistance) {
        double longest = Math.max(distance(ride.fromLatLong, ride.toLatLong), myDistance);
        double sum = distance(ride.fromLatLong, ride.toLatLong) + myDistance;
        for (Join j : riders) {
            double d = distance(j.fromLatLong, j.toLatLong);
            longest = Math.max(longest, d);
            sum += d;
        }
        long percent = sum > 0 ? Math.round(100 * (1 - longest / sum)) : 0;
        return percent + "%";
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String kmText(double km) {
        return String.format(Locale.US, "%.1f km", km);
    }

    /** Great-circle distance of a trip in km, 0 when a point can't be read. */
    private static double distance(String from, String to) {
        double d = km(from, to);
        return Double.isNaN(d) ? 0 : d;
    }

    /** Great-circle distance between two "lat,long" strings in km; NaN when one can't be read. */
    static double km(String a, String b) {
        double[] p = latLong(a);
        double[] q = latLong(b);
        if (p == null || q == null) {
            return Double.NaN;
        }
        double dLat = Math.toRadians(q[0] - p[0]);
        double dLng = Math.toRadians(q[1] - p[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double[] latLong(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
