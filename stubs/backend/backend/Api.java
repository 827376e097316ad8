/*
 * Stand-in for the app's backend, written from the app's calls (Network/ApiService and the screens
 * that send and read each request). The 20 REST endpoints under /dating_app/v1/: each takes the
 * request keys as strings and returns the ResponseData of the envelope, or throws Refused.
 */
package backend;

import backend.Store.Chat;
import backend.Store.Match;
import backend.Store.Note;
import backend.Store.Photo;
import backend.Store.Swipe;
import backend.Store.Upload;
import backend.Store.User;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Api {

    /** A refused request: HTTP 200 with this ResponseCode, and the text as ResponseMsg and ResponseData. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refused(String text) {
            this(0, text);
        }

        Refused(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** Formats the app sends (Setting_Activity, Birthday_Activity, Gender_Activity). */
    private static final Map<String, Pattern> RULES = Map.of(
            "gender", Pattern.compile("[12]"),
            "looking_for", Pattern.compile("[123]"),
            "age_range", Pattern.compile("\\d{1,3}-\\d{1,3}"),
            "distance", Pattern.compile("\\d{1,5}"),
            "lat", Pattern.compile("-?\\d{1,2}(\\.\\d+)?"),
            "long", Pattern.compile("-?\\d{1,3}(\\.\\d+)?"),
            "birth_date", Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}"),
            "phone", Pattern.compile("\\d+"));

    private final Store db;

    Api(Store db) {
        this.db = db;
    }

    /** Runs one endpoint. files holds the uploaded parts (img[] or files[]). */
    Object call(String name, Map<String, String> in, List<Upload> files) {
        switch (name) {
            case "signup":
                return signUp(in, false);
            case "login_by_thirdparty":
                return signUp(in, true);
            case "check_phone_exist":
                return checkPhone(in);
            default:
                break;
        }
        User me = db.auth(in.get("user_id"), in.get("user_token"));
        if (me == null) {
            throw new Refused("Invalid user or token, please sign in again");
        }
        switch (name) {
            case "update_profile":
                return updateProfile(me, in);
            case "upload_image":
                return uploadImage(me, files);
            case "delete_user_photo":
                return deletePhoto(me, in.getOrDefault("photo_id", ""));
            case "user_info":
                return db.info(other(in.get("id")));
            case "user_info_by_unique_id":
                return db.users.values().stream().filter(u -> u.uniqueId.equals(in.get("user_unique_id")))
                        .findFirst().map(db::info).orElse(null);
            case "feed":
                return info(feed(me));
            case "like_dislike":
                return likeDislike(me, other(in.get("id")), in.getOrDefault("action", ""));
            case "like_me_list":
                return info(Store.page(likeMe(me), in.get("page")));
            case "matches_list":
                return info(Store.page(matches(me), in.get("page")));
            case "chat_list":
                return info(Store.page(chats(me), in.get("page")));
            case "notification_list":
                return info(Store.page(notifications(me), in.get("page")));
            case "user_reporting":
                return report(me, in);
            case "delete_chat":
            case "clear_chat":
                return clearChat(me, in.get("chat_id"), name.equals("delete_chat"));
            case "upload_chat_file":
                if (files.isEmpty()) {
                    throw new Refused("No file sent");
                }
                return List.of(db.saveFile("c" + me.id, files.get(0)));
            case "logout":
                me.token = "";
                return "Logged out";
            case "delete_account":
                db.users.remove(me.id);
                return "Account deleted";
            default:
                throw new Refused("Unknown request " + name);
        }
    }

    private static Map<String, Object> info(List<?> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("info", rows);
        return m;
    }

    private User other(String id) {
        User u = db.user(id);
        if (u == null) {
            throw new Refused("User not found");
        }
        return u;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** The profile keys present in the request, checked against RULES; phone numbers as digits. */
    private Map<String, String> profile(Map<String, String> in, User me) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : Store.PROFILE) {
            String v = in.get(k);
            if (v == null) {
                continue;
            }
            v = k.equals("phone") || k.equals("country_code") ? digits(v) : v.trim();
            Pattern rule = RULES.get(k);
            if (rule != null && !rule.matcher(v).matches()) {
                throw new Refused("Invalid " + k.replace('_', ' '));
            }
            f.put(k, v);
        }
        if (f.containsKey("age_range")) {
            String[] r = f.get("age_range").split("-");
            if (Integer.parseInt(r[0]) > Integer.parseInt(r[1])) {
                throw new Refused("Invalid age range");
            }
        }
        String cc = f.getOrDefault("country_code", me == null ? "" : me.f.get("country_code"));
        String phone = f.getOrDefault("phone", me == null ? "" : me.f.get("phone"));
        if (!phone.isEmpty() && byPhone(cc, phone) != null && byPhone(cc, phone) != me) {
            throw new Refused("This phone number is already registered");
        }
        return f;
    }

    private User byPhone(String cc, String phone) {
        return db.users.values().stream()
                .filter(u -> u.f.get("phone").equals(phone) && u.f.get("country_code").equals(cc))
                .findFirst().orElse(null);
    }

    /** Gives a signed-out user a fresh token and returns its MainUser. */
    private Map<String, Object> signIn(User u) {
        if (u.token.isEmpty()) {
            u.token = db.newToken();
        }
        return db.self(u);
    }

    private Object signUp(Map<String, String> in, boolean thirdParty) {
        String thirdId = in.getOrDefault("thirdparty_id", "");
        if (thirdParty) {
            if (thirdId.isEmpty()) {
                throw new Refused("Missing third-party id");
            }
            for (User u : db.users.values()) {
                if (u.f.get("thirdparty_id").equals(thirdId)) {
                    return signIn(u);
                }
            }
        }
        Map<String, String> f = profile(in, null);
        if (!thirdParty && f.getOrDefault("phone", "").isEmpty()) {
            throw new Refused("Missing phone number");
        }
        for (String k : List.of("first_name", "gender", "birth_date")) {
            if (f.getOrDefault(k, "").isEmpty()) {
                throw new Refused("Missing " + k.replace('_', ' '));
            }
        }
        User u = new User();
        u.id = db.next();
        u.token = db.newToken();
        u.uniqueId = db.newUniqueId();
        for (String k : Store.PROFILE) {
            u.f.put(k, "");
        }
        u.f.put("looking_for", f.get("gender").equals("1") ? "2" : "1");
        u.f.put("age_range", "18-50");
        u.f.put("distance", "100");
        u.f.put("lat", "0");
        u.f.put("long", "0");
        u.f.putAll(f);
        u.f.put("thirdparty_id", thirdId);
        u.f.put("login_through", in.getOrDefault("login_through", thirdParty ? "2" : "1"));
        u.f.put("device_token", in.getOrDefault("device_token", ""));
        db.users.put(u.id, u);
        return db.self(u);
    }

    private Object checkPhone(Map<String, String> in) {
        String phone = digits(in.get("phone"));
        if (phone.isEmpty()) {
            throw new Refused("Missing phone number");
        }
        User u = byPhone(digits(in.get("country_code")), phone);
        if (u == null) {
            throw new Refused(2, "Phone number not registered");
        }
        return signIn(u);
    }

    private Object updateProfile(User me, Map<String, String> in) {
        me.f.putAll(profile(in, me));
        if (in.containsKey("device_token")) {
            me.f.put("device_token", in.get("device_token"));
        }
        return db.self(me);
    }

    private Object uploadImage(User me, List<Upload> files) {
        if (files.isEmpty()) {
            throw new Refused("No image sent");
        }
        if (me.images.size() + files.size() > Store.MAX_PHOTOS) {
            throw new Refused("A profile holds at most " + Store.MAX_PHOTOS + " photos");
        }
        for (Upload up : files) {
            me.images.add(new Photo(db.next(), db.saveFile("p" + me.id, up)));
        }
        return db.self(me);
    }

    private Object deletePhoto(User me, String photoId) {
        if (!me.images.removeIf(p -> String.valueOf(p.id()).equals(photoId.trim()))) {
            throw new Refused("Photo not found");
        }
        return db.self(me);
    }

    /** Users the viewer has not swiped or reported, of the wanted gender, age and distance. */
    private List<Map<String, Object>> feed(User me) {
        String want = me.f.get("looking_for");
        String[] range = me.f.get("age_range").split("-");
        int min = Integer.parseInt(range[0]), max = Integer.parseInt(range[1]);
        double distance = Integer.parseInt(me.f.get("distance"));
        List<Map<String, Object>> cards = new ArrayList<>();
        for (User u : db.users.values()) {
            int age = Store.age(u);
            if (u != me && !me.swipes.containsKey(u.id) && !me.reported.contains(u.id)
                    && (want.equals("3") || want.equals(u.f.get("gender")))
                    && age >= min && age <= max && Store.km(me, u) <= distance
                    && cards.size() < Store.PAGE_SIZE) {
                cards.add(db.card(u, me));
            }
        }
        return cards;
    }

    private Object likeDislike(User me, User target, String action) {
        if (!action.equals("1") && !action.equals("2")) {
            throw new Refused("Invalid action");
        }
        if (target == me) {
            throw new Refused("You cannot swipe yourself");
        }
        Swipe before = me.swipes.put(target.id, new Swipe(action, db.next()));
        boolean match = false;
        if (action.equals("1") && (before == null || !before.action().equals("1"))) {
            db.notify(target, me, 2, Store.name(me) + " liked your profile.");
            Swipe back = target.swipes.get(me.id);
            match = back != null && back.action().equals("1") && db.matches.stream()
                    .noneMatch(m -> m.a() == me.id && m.b() == target.id || m.a() == target.id && m.b() == me.id);
            if (match) {
                db.matches.add(new Match(db.next(), target.id, me.id, Instant.now()));
                db.notify(target, me, 1, "You and " + Store.name(me) + " are a match.");
                db.notify(me, target, 1, "You and " + Store.name(target) + " are a match.");
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(target.id));
        m.put("action", action);
        m.put("is_match", match ? "1" : "0");
        return m;
    }

    /** Users who liked me, newest like first. */
    private List<Map<String, Object>> likeMe(User me) {
        return db.users.values().stream()
                .filter(u -> u.swipes.containsKey(me.id) && u.swipes.get(me.id).action().equals("1"))
                .sorted(Comparator.comparingLong((User u) -> u.swipes.get(me.id).seq()).reversed())
                .map(u -> db.card(u, me)).toList();
    }

    /** My matches with users who still exist, newest first. */
    private List<Map<String, Object>> matches(User me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Match m : db.matches) {
            User other = m.a() == me.id ? db.users.get(m.b()) : m.b() == me.id ? db.users.get(m.a()) : null;
            if (other != null) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("matches_id", String.valueOf(m.id()));
                row.put("user_id", String.valueOf(me.id));
                row.put("other_id", String.valueOf(other.id));
                row.put("created_date", Store.LIST_DATE.format(m.at()));
                row.put("user_info", db.info(other));
                rows.add(0, row);
            }
        }
        return rows;
    }

    /** My chats that I have not deleted, with users who still exist, latest activity first. */
    private List<Map<String, Object>> chats(User me) {
        return db.chats.values().stream()
                .filter(c -> c.has(me.id) && !c.hidden.contains(me.id) && db.users.containsKey(c.other(me.id)))
                .sorted(Comparator.comparing((Chat c) -> db.activity(c, me.id)).reversed())
                .map(c -> db.chatRow(c, me)).toList();
    }

    private List<Map<String, Object>> notifications(User me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Note n : db.notes) {
            if (n.to() == me.id && db.users.containsKey(n.by())) {
                rows.add(0, db.noteRow(n));
            }
        }
        return rows;
    }

    private Object report(User me, Map<String, String> in) {
        String text = in.getOrDefault("reporting_text", "").trim();
        if (text.isEmpty()) {
            throw new Refused("Tell us the reason of the report");
        }
        String about = in.getOrDefault("reporting_for", "");
        if (!about.isEmpty()) {
            User u = other(about);
            if (u == me) {
                throw new Refused("You cannot report yourself");
            }
            me.reported.add(u.id);
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("reported_by", String.valueOf(me.id));
        r.put("reporting_for", about);
        r.put("reporting_text", text);
        r.put("date", Store.LIST_DATE.format(Instant.now()));
        db.reports.add(r);
        return "Reported";
    }

    private Object clearChat(User me, String chatId, boolean delete) {
        Chat c = db.chat(chatId);
        if (c == null || !c.has(me.id)) {
            throw new Refused("Chat not found");
        }
        c.clearedUpTo.put(me.id, c.lastId());
        c.readUpTo.put(me.id, Math.max(c.readUpTo.getOrDefault(me.id, 0), c.lastId()));
        if (delete) {
            c.hidden.add(me.id);
            return "Chat deleted";
        }
        return "Chat cleared";
    }
}
