/*
 * Stand-in for the app's backend, written from the app's calls (Network/ApiService, BaseActivity,
 * BaseFragment, Socketio_Class and the screens that read the replies). This file holds the state,
 * all in memory, and the JSON shapes the app reads: MainUser, UsersInfo, Image, Feed, Match, Chat,
 * LastMessageInfo, Notification and MessageData.
 */
package backend;

import com.corundumstudio.socketio.SocketIOClient;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds the backend's state in memory and turns it into the string-keyed maps that are sent back
 * as JSON replies. Users, chats, matches, notifications, reports and uploaded files are kept in
 * plain collections, and next() hands out numbers from one shared counter that also names saved
 * uploads and numbers notifications. Lookups by id parse leniently and give null on a missing or
 * malformed id, and auth also needs a non-empty token equal to the one given. A chat tracks, per
 * member, the message id up to which that member cleared the chat and the id up to which that
 * member read it, so the same chat can give each member a different row and unread count. For
 * example, with messages 1 to 5, a clearedUpTo of 3 and a readUpTo of 4, that member sees messages
 * 4 and 5 and has at most one unread. Lists are cut into pages of ten, and a bad or low page
 * number is treated as page 1.
 */
final class Store {

    /** Dates of the REST lists, read by the app as UTC. */
    static final DateTimeFormatter LIST_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    /** Dates of socket messages, read by the app as UTC with a literal Z. */
    static final DateTimeFormatter MESSAGE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final int PAGE_SIZE = 10;
    /** The profile tab's photo slots: the add tile and nine photos. */
    static final int MAX_PHOTOS = 9;
    /** Profile keys a user may set at sign-up and through update_profile. */
    static final List<String> PROFILE = List.of("first_name", "last_name", "email", "gender", "bio", "birth_date",
            "relationship", "education", "work", "country_code", "phone", "city", "state", "country", "lat", "long",
            "looking_for", "age_range", "distance");

    static final class User {
        int id;
        String token;
        String uniqueId;
        final Map<String, String> f = new LinkedHashMap<>();
        final List<Photo> images = new ArrayList<>();
        /** Target user id to the last swipe on that user. */
        final Map<Integer, Swipe> swipes = new HashMap<>();
        final Set<Integer> reported = new LinkedHashSet<>();
        final Set<SocketIOClient> sockets = new LinkedHashSet<>();
    }

    record Photo(int id, String file) {}

    record Swipe(String action, long seq) {}

    record Match(int id, int a, int b, Instant at) {}

    record Note(int id, int to, int by, int type, String text, Instant at) {}

    record Upload(String name, byte[] bytes, String type) {}

    static final class Msg {
        int id, chat, by, to, type;
        String text, files, localKey;
        Instant at;
    }

    static final class Chat {
        int id, by, to;
        Instant at;
        final List<Msg> msgs = new ArrayList<>();
        /** Per member: messages up to this id are cleared for that member. */
        final Map<Integer, Integer> clearedUpTo = new HashMap<>();
        /** Per member: messages up to this id are read by that member. */
        final Map<Integer, Integer> readUpTo = new HashMap<>();
        /** Members who deleted the chat; a new message shows it again. */
        final Set<Integer> hidden = new LinkedHashSet<>();

        boolean has(int user) {
            return by == user || to == user;
        }

        int other(int user) {
            return by == user ? to : by;
        }

        int lastId() {
            return msgs.isEmpty() ? 0 : msgs.get(msgs.size() - 1).id;
        }

        List<Msg> visible(int user) {
            int cleared = clearedUpTo.getOrDefault(user, 0);
            return msgs.stream().filter(m -> m.id > cleared).toList();
        }
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Chat> chats = new LinkedHashMap<>();
    final List<Match> matches = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<Map<String, String>> reports = new ArrayList<>();
    final Map<String, Upload> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;
    final String base;

    Store(String base) {
        this.base = base;
    }

    int next() {
        return ++seq;
    }

    String fileBaseUrl() {
        return base + "/uploads/";
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    String newUniqueId() {
        String abc = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 7; i++) {
                s.append(abc.charAt(random.nextInt(abc.length())));
            }
            String id = s.toString();
            if (users.values().stream().noneMatch(u -> u.uniqueId.equals(id))) {
                return id;
            }
        }
    }

    /** Stores an upload under a fresh name without slashes and returns that name. */
    String saveFile(String prefix, Upload up) {
        String ext = "";
        int dot = up.name() == null ? -1 : up.name().lastIndexOf('.');
        if (dot >= 0 && up.name().substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            ext = up.name().substring(dot).toLowerCase();
        }
        String name = prefix + "_" + next() + "_" + UUID.randomUUID().toString().substring(0, 8) + ext;
        files.put(name, up);
        return name;
    }

    User user(String id) {
        try {
            return id == null ? null : users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The user whose id and token both match, or null. */
    User auth(Object id, Object token) {
        User u = user(id == null ? null : String.valueOf(id));
        return u != null && !u.token.isEmpty() && u.token.equals(String.valueOf(token)) ? u : null;
    }

    Chat chat(Object id) {
        try {
            return id == null ? null : chats.get(Integer.parseInt(String.valueOf(id).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String name(User u) {
        return u == null ? "" : (u.f.get("first_name") + " " + u.f.get("last_name")).trim();
    }

    /** Whole years since birth_date ("yyyy-MM-dd", parts may lack the leading zero), or -1. */
    static int age(User u) {
        try {
            String[] p = u.f.get("birth_date").split("-");
            LocalDate birth = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            return Period.between(birth, LocalDate.now(ZoneOffset.UTC)).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Great-circle distance in km between the lat/long of two users. */
    static double km(User a, User b) {
        double lat1 = Math.toRadians(num(a.f.get("lat"))), lat2 = Math.toRadians(num(b.f.get("lat")));
        double dLat = lat2 - lat1, dLon = Math.toRadians(num(b.f.get("long")) - num(a.f.get("long")));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static <T> List<T> page(List<T> all, String page) {
        int p;
        try {
            p = Math.max(1, Integer.parseInt(page.trim()));
        } catch (RuntimeException e) {
            p = 1;
        }
        int from = Math.min(all.size(), (p - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    String socketId(User u) {
        return u.sockets.isEmpty() ? "" : u.sockets.iterator().next().getSessionId().toString();
    }

    List<Map<String, Object>> images(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Photo p : u.images) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("photo_id", String.valueOf(p.id()));
            m.put("url", fileBaseUrl() + p.file());
            list.add(m);
        }
        return list;
    }

    /** MainUser: the signed-in user, with token and private fields. */
    Map<String, Object> self(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", String.valueOf(u.id));
        m.put("user_token", u.token);
        m.put("user_unique_id", u.uniqueId);
        m.putAll(u.f);
        m.put("age", String.valueOf(age(u)));
        m.put("socket_id", socketId(u));
        m.put("images", images(u));
        return m;
    }

    /** UsersInfo: another user's public profile. */
    Map<String, Object> info(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", String.valueOf(u.id));
        m.put("user_unique_id", u.uniqueId);
        for (String k : List.of("first_name", "last_name", "gender", "bio", "birth_date", "relationship", "education",
                "work", "city", "state", "country")) {
            m.put(k, u.f.get(k));
        }
        m.put("age", String.valueOf(age(u)));
        m.put("socket_id", socketId(u));
        m.put("images", images(u));
        return m;
    }

    /** Feed: a card of the feed or a row of like_me_list, seen by viewer. */
    Map<String, Object> card(User u, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(u.id));
        for (String k : List.of("first_name", "last_name", "gender", "bio", "city")) {
            m.put(k, u.f.get(k));
        }
        m.put("age", String.valueOf(age(u)));
        m.put("distance", String.valueOf(Math.round(km(viewer, u))));
        m.put("images", images(u));
        return m;
    }

    /** MessageData as the socket events carry it. */
    Map<String, Object> message(Msg msg) {
        User by = users.get(msg.by), to = users.get(msg.to);
        Chat c = chats.get(msg.chat);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", msg.id);
        m.put("chat_id", msg.chat);
        m.put("message_by", msg.by);
        m.put("message_to", msg.to);
        m.put("message_by_username", name(by));
        m.put("message_to_username", name(to));
        m.put("message", msg.text);
        m.put("message_files", msg.files);
        m.put("message_type", msg.type);
        m.put("message_id", String.valueOf(msg.id));
        m.put("message_local_key", msg.localKey);
        m.put("localtime", LIST_DATE.format(msg.at));
        m.put("status", c != null && c.readUpTo.getOrDefault(msg.to, 0) >= msg.id ? 1 : 0);
        m.put("message_deleted_by", 0);
        m.put("created_date", MESSAGE_DATE.format(msg.at));
        return m;
    }

    /** Chat: a row of chat_list for user me. */
    Map<String, Object> chatRow(Chat c, User me) {
        List<Msg> seen = c.visible(me.id);
        int read = c.readUpTo.getOrDefault(me.id, 0);
        long unread = seen.stream().filter(m -> m.to == me.id && m.by != me.id && m.id > read).count();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("chat_id", String.valueOf(c.id));
        m.put("chat_created_by", String.valueOf(c.by));
        m.put("chat_created_to", String.valueOf(c.to));
        m.put("chat_req_accept", "1");
        m.put("chat_created_time", LIST_DATE.format(c.at));
        m.put("user_info", info(users.get(c.other(me.id))));
        Map<String, Object> last = null;
        if (!seen.isEmpty()) {
            Msg l = seen.get(seen.size() - 1);
            last = new LinkedHashMap<>();
            last.put("id", String.valueOf(l.id));
            last.put("message_by", String.valueOf(l.by));
            last.put("message_to", String.valueOf(l.to));
            last.put("message", l.text);
            last.put("message_files", l.files);
            last.put("message_type", String.valueOf(l.type));
            last.put("created_date", LIST_DATE.format(l.at));
        }
        m.put("last_message_info", last);
        m.put("unread_counter", unread);
        m.put("unread_count", String.valueOf(unread));
        return m;
    }

    /** Latest activity of a chat as seen by user, for ordering chat_list. */
    Instant activity(Chat c, int user) {
        List<Msg> seen = c.visible(user);
        return seen.isEmpty() ? c.at : seen.get(seen.size() - 1).at;
    }

    void notify(User to, User by, int type, String text) {
        notes.add(new Note(next(), to.id, by.id, type, text, Instant.now()));
    }

    Map<String, Object> noteRow(Note n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("noti_id", String.valueOf(n.id()));
        m.put("noti_type", String.valueOf(n.type()));
        m.put("noti_msg", n.text());
        m.put("noti_date", LIST_DATE.format(n.at()));
        m.put("noti_send_by", String.valueOf(n.by()));
        m.put("noti_send_to", String.valueOf(n.to()));
        User by = users.get(n.by());
        m.put("first_name", by.f.get("first_name"));
        m.put("last_name", by.f.get("last_name"));
        m.put("images", images(by));
        return m;
    }
}
