// Stand-in for the app's backend (page.php): a small local HTTP server that answers Loot Hub's
// form requests (field "method" plus fields, the same way on every path) from its own in-memory
// state, the Twitter REST calls twitter4j makes (under /twitter/), and the images data.json names
// (/media/), each a solid PNG of its own colour. Like the billing stand-in, it completes no payment:
// a card payment is answered "not paid" unless test code sets paid (PaymentSwitch, among the tests).
// The seed members (the default referrer 1586701, a free member, premium members with and without
// power-ups, a 10-to-win winner, an ambassador and their referred members), the games, the
// pre-generated links and the Twitter followers are listed in backend/data.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TWITTER_DATE =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    private static final int INVITES_PER_DAY = 10;
    private static final int POWER_UP_MEMBERS = 10;
    private static final int WINDOW_DAYS = 30;
    private static final int EXTRA_DAYS = 5;
    private static final String[] TEXT_KEYS = {
        "game_id", "gln_game_id", "category_id", "game_name", "is_featured", "created_date",
        "category_name", "description", "ios_download_link", "game_video_link"};
    private static final String[] IMAGE_KEYS = {
        "game_icon", "featured_graphic_link", "video_thumbnail_link", "game_banner_link"};
    private static final String NOT_PAID = "The payment was not completed.";

    /* Only test code in this package sets this; nothing in the app or the stand-ins does. */
    static boolean paid;

    private static final class Member {
        String id, email, password, firstName, lastName, imatrixId, userName, phone, country;
        String userType, referrer, shipCountry, shipState;
        int totalTokens, usedTokens;
        LocalDate joined;
        boolean celebrationShown, halfRocketShown;
    }

    private static final class Invite {
        String inviter, path;
        LocalDateTime at;
        boolean accepted;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String url;
    private final List<Member> members = new ArrayList<>();
    private final List<JSONObject> games = new ArrayList<>();
    private final Set<String> links = new HashSet<>();          // "<imatrix id>|<gln game id>"
    private final List<Invite> invites = new ArrayList<>();
    private final Map<String, JSONObject> twitterAccounts = new LinkedHashMap<>();
    private final List<String> directMessages = new ArrayList<>();
    private final List<String> mails = new ArrayList<>();
    private final Map<String, byte[]> images = new LinkedHashMap<>();    // path -> solid PNG
    private int inviteSeq;
    private long messageSeq = 900000000000000000L;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            load(new JSONObject(resource("backend/data.json")));
        } catch (JSONException e) {
            throw new IOException("backend/data.json: " + e.getMessage(), e);
        }
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public synchronized JSONObject member(String userNameOrEmail) {
        Member m = byLogin(userNameOrEmail);
        if (m == null) {
            return null;
        }
        try {
            JSONArray linked = new JSONArray();
            for (JSONObject g : games) {
                if (links.contains(m.imatrixId + "|" + g.getString("gln_game_id"))) {
                    linked.put(g.getString("gln_game_id"));
                }
            }
            JSONArray sent = new JSONArray();
            for (Invite i : invites) {
                if (i.inviter.equals(m.imatrixId)) {
                    sent.put(new JSONObject().put("invite_url", url + i.path));
                }
            }
            return new JSONObject().put("imatrix_id", m.imatrixId).put("user_type", m.userType)
                    .put("country", m.country).put("referrer_imatrix_id", m.referrer).put("links", linked)
                    .put("invites", sent).put("ship_country", m.shipCountry).put("ship_state", m.shipState);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<String> directMessages() {
        return new ArrayList<>(directMessages);
    }

    public synchronized List<String> mails() {
        return new ArrayList<>(mails);
    }

    // ---- seed data -----------------------------------------------------------------------

    private void load(JSONObject data) throws JSONException {
        JSONArray list = data.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Member m = addMember(o);
            JSONArray own = o.optJSONArray("links");
            for (int j = 0; own != null && j < own.length(); j++) {
                links.add(m.imatrixId + "|" + own.getString(j));
            }
            // Seeded invites are for today: a time of day, a count (5 minutes apart), accepted or live.
            JSONArray seeds = o.optJSONArray("invites_today");
            for (int j = 0; seeds != null && j < seeds.length(); j++) {
                JSONObject s = seeds.getJSONObject(j);
                LocalDateTime first = LocalDate.now().atTime(LocalTime.parse(s.getString("time")));
                for (int k = 0; k < s.optInt("count", 1); k++) {
                    LocalDateTime at = first.plusMinutes(5L * k);
                    LocalDateTime now = LocalDateTime.now().withNano(0);
                    newInvite(m, at.isAfter(now) ? now : at).accepted = s.optBoolean("accepted", false);
                }
            }
        }
        // Batches of referred members: user name <prefix><n>, e-mail <prefix><n>@example.com, next ids.
        JSONArray batches = data.getJSONArray("referred_batches");
        for (int i = 0; i < batches.length(); i++) {
            JSONObject b = batches.getJSONObject(i);
            for (int k = 1; k <= b.getInt("count"); k++) {
                addMember(new JSONObject(b.toString()).put("user_name", b.getString("prefix") + k));
            }
        }
        JSONArray gameList = data.getJSONArray("games");
        for (int i = 0; i < gameList.length(); i++) {
            JSONObject g = gameList.getJSONObject(i);
            games.add(g);
            for (String key : IMAGE_KEYS) {
                addImage(g.optString(key, ""));
            }
            JSONArray shots = g.getJSONArray("screen_shots");
            for (int j = 0; j < shots.length(); j++) {
                addImage(shots.getString(j));
            }
        }
        JSONArray accounts = data.getJSONArray("twitter");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            twitterAccounts.put(a.getString("id"), a);
            addImage(a.getString("picture"));
            JSONArray followers = a.getJSONArray("followers");
            for (int j = 0; j < followers.length(); j++) {
                addImage(followers.getJSONObject(j).getString("picture"));
            }
        }
    }

    /** A named image gets the next hue around the colour wheel, so no two look alike. */
    private void addImage(String path) {
        if (path.startsWith("/media/") && !images.containsKey(path)) {
            int rgb = java.awt.Color.HSBtoRGB(images.size() * 0.618034f % 1, 0.65f, 0.9f);
            images.put(path, solidPng(4, 4, rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF));
        }
    }

    /** Adds a member from a seed entry or a signup; missing ids are the next free numbers. */
    private Member addMember(JSONObject o) throws JSONException {
        Member m = new Member();
        m.id = o.optString("id", String.valueOf(maxNumber(true) + 1));
        m.imatrixId = o.optString("imatrix_id", String.valueOf(maxNumber(false) + 1));
        m.userName = o.getString("user_name");
        m.email = o.optString("email", m.userName + "@example.com");
        m.password = o.getString("password");
        m.firstName = o.optString("first_name", "Player");
        m.lastName = o.optString("last_name", m.userName);
        m.userType = o.optString("user_type", "f");
        m.totalTokens = o.optInt("total_tokens", 0);
        m.usedTokens = o.optInt("used_tokens", 0);
        m.joined = LocalDate.now().minusDays(o.optInt("joined_days_ago", 0));
        m.referrer = o.optString("referrer", "");
        m.phone = o.optString("phone", "");
        m.country = o.optString("country", "USA");
        members.add(m);
        return m;
    }

    private static String resource(String name) throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(name);
        in = in != null ? in : BackendServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("resource not found: " + name);
        }
        try (InputStream s = in) {
            return new String(s.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- HTTP ----------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/twitter/")) {
                twitter(ex, path.substring("/twitter/".length()), body);
            } else if ("POST".equals(verb)) {
                sendJson(ex, 200, api(parseForm(new String(body, StandardCharsets.UTF_8))));
            } else if ("GET".equals(verb) && images.containsKey(path)) {
                send(ex, 200, "image/png", images.get(path));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            try {
                sendJson(ex, 500, fail("Server error: " + e));
            } catch (IOException ignored) {
                // the answer had already been started; closing the exchange below ends it
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject o) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                form.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    // ---- page.php methods ----------------------------------------------------------------

    private synchronized JSONObject api(Map<String, String> f) throws JSONException {
        String method = f.getOrDefault("method", "");
        switch (method) {
            case "userLogin": {
                Member m = byLogin(f.get("email"));
                boolean ok = m != null && m.password.equals(f.getOrDefault("password", ""));
                return ok ? loginAnswer(m) : fail("Invalid user name or password");
            }
            case "userSignup":
                return signup(f);
            case "forgotPassword": {
                Member m = find(x -> x.email.equalsIgnoreCase(f.getOrDefault("email", "").trim()));
                if (m == null) {
                    return fail("Email not found");
                }
                mails.add(m.email);
                return ok("A reset link has been sent to " + m.email);
            }
            case "getGamesList": {
                Member m = byImatrix(f.getOrDefault("Imatrix_id", f.get("imatrix_id")));
                return m == null ? fail("Member not found").put("member_rank", "")
                        : ok("success").put("member_rank", m.userType).put("games_data", gamesFor(m));
            }
            case "getUserProfile": {
                Member m = find(x -> x.id.equals(f.getOrDefault("user_id", "").trim()));
                if (m == null) {
                    return fail("User not found");
                }
                Member r = byImatrix(m.referrer);
                JSONObject u = userData(m).put("country", m.country)
                        .put("referrer_name", r == null ? "" : r.firstName + " " + r.lastName);
                return ok("success").put("user_data", new JSONArray().put(u));
            }
            case "generateDeepLinks": {
                Member m = find(x -> x.userName.equalsIgnoreCase(f.getOrDefault("user_name", "").trim()));
                JSONObject g = game(f.getOrDefault("gln_game_id", ""));
                if (m == null || g == null) {
                    return fail(m == null ? "Unknown user" : "Unknown game");
                }
                links.add(m.imatrixId + "|" + g.getString("gln_game_id"));
                return ok("success").put("deep_link", linkUrl(m, g.getString("gln_game_id")));
            }
            case "ListInvites":
                return listInvites(byImatrix(f.get("imatrix_id")));
            case "SendInvite":
                return sendInvite(byImatrix(f.get("imatrix_id")));
            case "PowerUp":
                return powerUp(byImatrix(f.get("member_id")));
            case "upgradeMembership":
                return upgrade(f);
            default:
                return fail("Unknown method: " + method);
        }
    }

    private JSONObject signup(Map<String, String> f) throws JSONException {
        String email = f.getOrDefault("email", "").trim();
        String userName = f.getOrDefault("user_name", "").trim();
        if (email.isEmpty() || userName.isEmpty() || f.getOrDefault("password", "").isEmpty()) {
            return fail("Email, user name and password are required");
        }
        if (find(x -> x.email.equalsIgnoreCase(email)) != null) {
            return fail("Email already registered");
        }
        if (find(x -> x.userName.equalsIgnoreCase(userName)) != null) {
            return fail("User name already taken");
        }
        Member referrer = byImatrix(f.get("referrer_imatrix_id"));
        Member m = addMember(new JSONObject().put("user_name", userName).put("email", email)
                .put("password", f.get("password")).put("first_name", f.getOrDefault("first_name", ""))
                .put("last_name", f.getOrDefault("last_name", "")).put("phone", f.getOrDefault("phone", ""))
                .put("country", f.getOrDefault("country_code", ""))
                .put("referrer", referrer == null ? "" : referrer.imatrixId));
        if (referrer != null) {
            for (Invite i : todaysInvites(referrer)) {
                if (!i.accepted) {          // the oldest live invite of today is the one accepted
                    i.accepted = true;
                    break;
                }
            }
        }
        return loginAnswer(m);
    }

    private JSONObject listInvites(Member m) throws JSONException {
        if (m == null) {
            return fail("Member not found");
        }
        List<Invite> today = todaysInvites(m);
        int accepted = 0;
        JSONArray data = new JSONArray();
        for (Invite i : today.subList(0, Math.min(INVITES_PER_DAY, today.size()))) {
            accepted += i.accepted ? 1 : 0;
            data.put(new JSONObject().put("imatrix_id", i.inviter).put("datetime", STAMP.format(i.at))
                    .put("is_active", i.accepted ? "0" : "1").put("is_accepted", i.accepted ? "1" : "0")
                    .put("invite_url", url + i.path)
                    .put("expired", i.at.toLocalDate().isBefore(LocalDate.now()) ? 1 : 0));
        }
        LocalDateTime now = LocalDateTime.now().withNano(0);
        long left = Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).getSeconds();
        JSONObject time = new JSONObject().put("am_pm_timestamp", STAMP.format(now))
                .put("remaining_hours", String.valueOf(left / 3600))
                .put("remaining_minutes", String.valueOf(left % 3600 / 60))
                .put("remaining_seconds", String.valueOf(left % 60));
        return new JSONObject().put("flag", 1).put("winner", accepted >= INVITES_PER_DAY ? 1 : 0)
                .put("total_record", data.length()).put("message", "success").put("data", data)
                .put("server_time", time).put("user_site", url + "/site/" + m.userName);
    }

    private JSONObject sendInvite(Member m) throws JSONException {
        if (m == null) {
            return fail("Member not found");
        }
        if (todaysInvites(m).size() >= INVITES_PER_DAY) {
            return fail("You have already sent " + INVITES_PER_DAY + " invites today");
        }
        Invite i = newInvite(m, LocalDateTime.now().withNano(0));
        return ok("success").put("invite_url", url + i.path)
                .put("invite_url_message", m.firstName + " invites you to Loot Hub!");
    }

    private JSONObject powerUp(Member m) throws JSONException {
        if (m == null) {
            return fail("Member not found");
        }
        long premium = members.stream().filter(x -> x.referrer.equals(m.imatrixId) && !"f".equals(x.userType))
                .count();
        long days = ChronoUnit.DAYS.between(m.joined, LocalDate.now());
        boolean additional = days > WINDOW_DAYS && days <= WINDOW_DAYS + EXTRA_DAYS;
        boolean animation1 = premium >= POWER_UP_MEMBERS && !m.celebrationShown;
        boolean animation2 = additional && premium < POWER_UP_MEMBERS && !m.halfRocketShown;
        m.celebrationShown |= animation1;
        m.halfRocketShown |= animation2;
        return ok("success").put("premium_members", String.valueOf(premium))
                .put("days_pass", String.valueOf(days)).put("additional_days", String.valueOf(additional))
                .put("animation1", String.valueOf(animation1)).put("animation2", String.valueOf(animation2));
    }

    private JSONObject upgrade(Map<String, String> f) throws JSONException {
        Member m = byImatrix(f.get("imatrix_member_id"));
        String type = f.getOrDefault("type", "");
        String pack = f.getOrDefault("fun_pack", "");
        String payment = f.getOrDefault("payment_method", "");
        String reason = null;
        if (m == null) {
            reason = "Member not found";
        } else if (!("pre".equals(type) && pack.matches("10[12]") || "amb".equals(type) && pack.matches("10[345]"))) {
            reason = "Invalid fun pack for this membership";
        } else if ("a".equals(m.userType)) {
            reason = "You are already an ambassador";
        } else if ("p".equals(m.userType) && "pre".equals(type)) {
            reason = "You are already a premium member";
        } else if (blank(f, "ship_city") || blank(f, "ship_zip") || blank(f, "ship_street_address")
                || blank(f, "ship_country")) {
            reason = "Shipping address is incomplete";
        } else if ("card".equals(payment)) {
            reason = cardProblem(f);
        } else if (!"bank_draft".equals(payment)) {
            reason = "Invalid payment method";
        }
        if (reason == null && "card".equals(payment) && !paid) {
            reason = NOT_PAID;
        }
        if (reason != null) {
            return fail(reason).put("error_1", reason);
        }
        m.shipCountry = f.get("ship_country");
        m.shipState = f.getOrDefault("ship_state", "");
        if ("bank_draft".equals(payment)) {     // paid on the payment page, which is not served here
            return ok("success").put("ipayout_redirect", "yes").put("redirect", url + "/pay/" + m.imatrixId);
        }
        m.userType = "pre".equals(type) ? "p" : "a";
        return ok("success").put("ipayout_redirect", "no");
    }

    private static String cardProblem(Map<String, String> f) {
        String number = f.getOrDefault("card_number", "").replaceAll("[ -]", "");
        String month = f.getOrDefault("expiry_month", "").trim();
        String year = f.getOrDefault("expiry_year", "").trim();
        if (blank(f, "card_holder_name")) {
            return "Card holder name is required";
        }
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            return "Invalid card number";
        }
        if (!month.matches("0?[1-9]|1[0-2]")) {
            return "Invalid expiry month";
        }
        if (!year.matches("\\d{2}|\\d{4}")) {
            return "Invalid expiry year";
        }
        int y = year.length() == 2 ? 2000 + Integer.parseInt(year) : Integer.parseInt(year);
        LocalDate now = LocalDate.now();
        if (y < now.getYear() || y == now.getYear() && Integer.parseInt(month) < now.getMonthValue()) {
            return "Card has expired";
        }
        return f.getOrDefault("card_ccv_digits", "").trim().matches("\\d{3,4}") ? null : "Invalid CCV";
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }

    // ---- answers and lookups -------------------------------------------------------------

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("flag", 1).put("message", message);
    }

    /** flag 0 with the reason as "message" and as "error" (PowerUpActivity reads "error"). */
    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("flag", 0).put("message", message).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject loginAnswer(Member m) throws JSONException {
        return ok("success").put("user_data", userData(m)).put("games_data", gamesFor(m));
    }

    private JSONObject userData(Member m) throws JSONException {
        Member r = byImatrix(m.referrer);
        return new JSONObject().put("id", m.id).put("email", m.email).put("password", m.password)
                .put("first_name", m.firstName).put("last_name", m.lastName).put("imatrix_id", m.imatrixId)
                .put("user_name", m.userName).put("imatrix_total_tokens", String.valueOf(m.totalTokens))
                .put("imatrix_used_tokens", String.valueOf(m.usedTokens))
                .put("referrer_user_name", r == null ? "" : r.userName).put("referrer_id", r == null ? "" : r.id)
                .put("referrer_email", r == null ? "" : r.email).put("user_type", m.userType)
                .put("phone", m.phone);
    }

    private JSONArray gamesFor(Member m) throws JSONException {
        Member referrer = byImatrix(m.referrer);
        JSONArray list = new JSONArray();
        for (JSONObject g : games) {
            String gln = g.getString("gln_game_id");
            JSONObject o = new JSONObject();
            for (String key : TEXT_KEYS) {
                o.put(key, g.optString(key, ""));
            }
            for (String key : IMAGE_KEYS) {
                o.put(key, media(g.optString(key, "")));
            }
            JSONArray shots = new JSONArray();
            JSONArray paths = g.getJSONArray("screen_shots");
            for (int i = 0; i < paths.length(); i++) {
                shots.put(new JSONObject().put("screen_shot_link", media(paths.getString(i))));
            }
            o.put("screen_shots", shots);
            o.put("deep_link", links.contains(m.imatrixId + "|" + gln) ? linkUrl(m, gln) : "");
            o.put("referral_deep_link", referrer != null && links.contains(referrer.imatrixId + "|" + gln)
                    ? linkUrl(referrer, gln) : "");
            list.put(o);
        }
        return list;
    }

    private String media(String path) {
        return path.startsWith("/") ? url + path : path;
    }

    /** The link's query carries the data the app reads on launch (see the Branch stand-in). */
    private String linkUrl(Member m, String gln) {
        return url + "/link/" + m.userName + "/" + gln + "?referral=" + m.imatrixId + "_" + gln + "&game_id=" + gln;
    }

    private JSONObject game(String gln) {
        return games.stream().filter(g -> g.optString("gln_game_id").equals(gln.trim())).findFirst().orElse(null);
    }

    private Member find(Predicate<Member> test) {
        return members.stream().filter(test).findFirst().orElse(null);
    }

    private Member byLogin(String login) {
        String l = login == null ? "" : login.trim();
        return find(m -> m.email.equalsIgnoreCase(l) || m.userName.equalsIgnoreCase(l));
    }

    private Member byImatrix(String imatrixId) {
        String id = imatrixId == null ? "" : imatrixId.trim();
        return id.isEmpty() ? null : find(m -> m.imatrixId.equals(id));
    }

    private long maxNumber(boolean ids) {
        return members.stream().mapToLong(m -> Long.parseLong(ids ? m.id : m.imatrixId)).max().orElse(0);
    }

    private List<Invite> todaysInvites(Member m) {
        List<Invite> list = new ArrayList<>();
        for (Invite i : invites) {
            if (i.inviter.equals(m.imatrixId) && i.at.toLocalDate().equals(LocalDate.now())) {
                list.add(i);
            }
        }
        return list;
    }

    private Invite newInvite(Member m, LocalDateTime at) {
        Invite i = new Invite();
        i.inviter = m.imatrixId;
        i.at = at;
        i.path = "/invite/" + m.imatrixId + "/" + (++inviteSeq);
        invites.add(i);
        return i;
    }

    private static boolean blank(Map<String, String> f, String key) {
        return f.getOrDefault(key, "").trim().isEmpty();
    }

    // ---- Twitter REST, as twitter4j 4.0.7 calls it ---------------------------------------

    private void twitter(HttpExchange ex, String call, byte[] body) throws IOException, JSONException {
        int code = 200;
        JSONObject answer;
        synchronized (this) {
            // Every follower of the account comes back in a single page with all cursors 0, and
            // any count or cursor in the query is ignored, whereas Twitter's followers/list
            // returns at most the requested count (20 by default) per page and a non-zero
            // next_cursor while more followers remain. If both user_id and screen_name are given,
            // a screen_name match wins because the loop runs after the user_id lookup.
            if (call.equals("followers/list.json")) {
                String query = ex.getRequestURI().getRawQuery();
                Map<String, String> q = parseForm(query == null ? "" : query);
                JSONObject account = twitterAccounts.get(q.getOrDefault("user_id", ""));
                for (JSONObject a : twitterAccounts.values()) {
                    account = a.getString("screen_name").equalsIgnoreCase(q.getOrDefault("screen_name", ""))
                            ? a : account;
                }
                if (account == null) {
                    code = 404;
                    answer = twitterError(34, "Sorry, that page does not exist.");
                } else {
                    JSONArray users = new JSONArray();
                    JSONArray followers = account.getJSONArray("followers");
                    for (int i = 0; i < followers.length(); i++) {
                        users.put(twitterUser(followers.getJSONObject(i), 0));
                    }
                    answer = new JSONObject().put("users", users).put("next_cursor", 0).put("next_cursor_str", "0")
                            .put("previous_cursor", 0).put("previous_cursor_str", "0");
                }
            } else if (call.equals("account/verify_credentials.json")) {
                // The account is picked only by the numeric user id in front of the OAuth access
                // token, and no signature, nonce or timestamp is checked, unlike Twitter, which
                // answers 401 when the OAuth signature does not verify. A request without that
                // token prefix maps to id "0", which matches no seeded account unless data.json
                // lists one with that id.
                JSONObject account = twitterAccounts.get(tokenUserId(ex));
                code = account == null ? 401 : 200;
                answer = account == null ? twitterError(89, "Invalid or expired token.")
                        : twitterUser(account, account.getJSONArray("followers").length());
            } else if (call.equals("direct_messages/events/new.json") && "POST".equals(ex.getRequestMethod())) {
                JSONObject create = new JSONObject(new String(body, StandardCharsets.UTF_8))
                        .getJSONObject("event").getJSONObject("message_create");
                String recipient = create.getJSONObject("target").getString("recipient_id");
                String text = create.getJSONObject("message_data").getString("text");
                directMessages.add(recipient + ":" + text);
                JSONObject entities = new JSONObject().put("hashtags", new JSONArray())
                        .put("symbols", new JSONArray()).put("user_mentions", new JSONArray())
                        .put("urls", new JSONArray());
                JSONObject made = new JSONObject().put("target", new JSONObject().put("recipient_id", recipient))
                        .put("sender_id", tokenUserId(ex))
                        .put("message_data", new JSONObject().put("text", text).put("entities", entities));
                answer = new JSONObject().put("event", new JSONObject().put("type", "message_create")
                        .put("id", String.valueOf(++messageSeq))
                        .put("created_timestamp", String.valueOf(System.currentTimeMillis()))
                        .put("message_create", made));
            } else {
                // Any other Twitter call twitter4j might make gets 404 with error code 34 here,
                // including calls that Twitter itself would serve.
                code = 404;
                answer = twitterError(34, "Sorry, that page does not exist.");
            }
        }
        sendJson(ex, code, answer);
    }

    /**
     * Several fields are fixed rather than taken from the account: location and description are
     * empty, friends_count and statuses_count are 0, and created_at is two years before the moment
     * of the request, whereas Twitter returns each account's stored values. followers_count is
     * whatever the caller passes, which is 0 for each entry in a followers list, where Twitter
     * would give that follower's own count.
     */
    private JSONObject twitterUser(JSONObject f, int followers) throws JSONException {
        String id = f.getString("id");
        String picture = media(f.getString("picture"));
        return new JSONObject().put("id", Long.parseLong(id)).put("id_str", id).put("name", f.getString("name"))
                .put("screen_name", f.getString("screen_name")).put("location", "").put("description", "")
                .put("protected", false).put("verified", false).put("followers_count", followers)
                .put("friends_count", 0).put("statuses_count", 0).put("lang", "en")
                .put("created_at", TWITTER_DATE.format(ZonedDateTime.now().minusYears(2)))
                .put("profile_image_url", picture).put("profile_image_url_https", picture);
    }

    private static JSONObject twitterError(int code, String message) throws JSONException {
        return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code)
                .put("message", message)));
    }

    /** The user id in front of the OAuth access token ("1001-..."), as twitter4j signs it. */
    private static String tokenUserId(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = Pattern.compile("oauth_token=\"(\\d+)-").matcher(auth == null ? "" : auth);
        return m.find() ? m.group(1) : "0";
    }

    // ---- placeholder image ---------------------------------------------------------------

    private static byte[] solidPng(int width, int height, int r, int g, int b) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);                         // filter type "none" for each row
                    for (int x = 0; x < width; x++) {
                        z.write(new byte[] {(byte) r, (byte) g, (byte) b});
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                    .put(new byte[] {8, 2, 0, 0, 0}).array());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
