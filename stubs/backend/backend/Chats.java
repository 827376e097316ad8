/*
 * Stand-in for the app's backend, written from the app's calls (Socketio_Class, Chat_Activity,
 * Matches_Fragment, Messages_Fragment and the call screens). The Socket.IO side: the app emits
 * "req" with {"en": name, "data": {...}} and reads "res" with a top-level "en".
 */
package backend;

import backend.Store.Chat;
import backend.Store.Msg;
import backend.Store.User;

import com.corundumstudio.socketio.SocketIOClient;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Chats {

    private final Store db;
    /** Socket session to the user it speaks for. */
    private final Map<UUID, User> bound = new ConcurrentHashMap<>();

    Chats(Store db) {
        this.db = db;
    }

    void disconnected(SocketIOClient c) {
        User u = bound.remove(c.getSessionId());
        if (u != null) {
            u.sockets.remove(c);
        }
    }

    /** Handles one "req". Requests with a wrong user or token, or a foreign chat, are ignored. */
    void request(SocketIOClient c, Map<?, ?> req) {
        String en = String.valueOf(req.get("en"));
        Map<?, ?> d = req.get("data") instanceof Map<?, ?> m ? m : Map.of();
        if (en.equals("CALL_DATA")) {
            callData(c, d);
            return;
        }
        User me = db.auth(d.get("user_id"), d.get("user_token"));
        if (me == null) {
            System.err.println("backend: refused " + en + ": wrong user or token");
            return;
        }
        bind(c, me);
        Chat chat = db.chat(d.get("chat_id"));
        if (chat != null && !chat.has(me.id)) {
            chat = null;
        }
        switch (en) {
            case "SIU":
                if (d.get("device_token") != null) {
                    me.f.put("push_token", String.valueOf(d.get("device_token")));
                }
                break;
            case "JCR":
                if (chat != null) {
                    c.sendEvent("res", event("JCR", Map.of("chat_id", String.valueOf(chat.id))));
                }
                break;
            case "LM":
                if (chat != null) {
                    history(c, me, chat, d);
                }
                break;
            case "SM":
                if (chat != null) {
                    send(me, chat, d);
                }
                break;
            case "UMRS":
                if (chat != null) {
                    int id = (int) Math.min(Store.num(String.valueOf(d.get("id"))), chat.lastId());
                    chat.readUpTo.merge(me.id, id, Math::max);
                }
                break;
            case "CC":
                create(c, me, db.user(String.valueOf(d.get("chat_created_to"))));
                break;
            case "CALLING":
                if (chat != null) {
                    ring(me, chat, d);
                }
                break;
            default:
                System.err.println("backend: unknown event " + en);
        }
    }

    private void bind(SocketIOClient c, User me) {
        User before = bound.put(c.getSessionId(), me);
        if (before != null && before != me) {
            before.sockets.remove(c);
        }
        me.sockets.add(c);
    }

    private static Map<String, Object> event(String en, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("en", en);
        m.put("sc", 1);
        m.put("Message", "success");
        m.put("data", data);
        return m;
    }

    private void emit(User u, Map<String, Object> event) {
        if (u != null) {
            for (SocketIOClient s : u.sockets) {
                s.sendEvent("res", event);
            }
        }
    }

    /** LM: the messages after last_id (all when is_new is not "1"), newest first as Chat_Activity reverses them. */
    private void history(SocketIOClient c, User me, Chat chat, Map<?, ?> d) {
        double after = "1".equals(String.valueOf(d.get("is_new"))) ? Store.num(String.valueOf(d.get("last_id"))) : 0;
        List<Map<String, Object>> list = chat.visible(me.id).stream().filter(m -> m.id > after)
                .sorted((a, b) -> b.id - a.id).map(db::message).toList();
        Map<String, Object> e = event("LM", list);
        e.put("file_base_url", db.fileBaseUrl());
        c.sendEvent("res", e);
    }

    /** SM: stores the message and sends it as RM to every socket of both members. */
    private void send(User me, Chat chat, Map<?, ?> d) {
        int type = (int) Store.num(String.valueOf(d.get("message_type")));
        String text = d.get("message") == null ? "" : String.valueOf(d.get("message"));
        String files = d.get("message_files") == null ? "" : String.valueOf(d.get("message_files"));
        if (type < 1 || type > 8 || type == 1 && text.isBlank() || type >= 2 && type <= 4 && files.isEmpty()) {
            System.err.println("backend: refused SM of type " + type);
            return;
        }
        Msg m = new Msg();
        m.id = db.next();
        m.chat = chat.id;
        m.by = me.id;
        int to = (int) Store.num(String.valueOf(d.get("message_to")));
        m.to = chat.has(to) ? to : chat.other(me.id);
        m.type = type;
        m.text = text;
        m.files = files;
        m.localKey = d.get("message_local_key") == null ? "m" + m.id : String.valueOf(d.get("message_local_key"));
        m.at = Instant.now();
        chat.msgs.add(m);
        chat.readUpTo.merge(me.id, m.id, Math::max);
        chat.hidden.clear();
        Map<String, Object> e = event("RM", db.message(m));
        e.put("file_base_url", db.fileBaseUrl());
        emit(me, e);
        emit(db.users.get(chat.other(me.id)), e);
    }

    /** CC: finds the chat of the two users, or creates it, and answers the sender only. */
    private void create(SocketIOClient c, User me, User to) {
        if (to == null || to == me) {
            System.err.println("backend: refused CC: no such partner");
            return;
        }
        Chat chat = db.chats.values().stream().filter(x -> x.has(me.id) && x.has(to.id)).findFirst().orElse(null);
        if (chat == null) {
            chat = new Chat();
            chat.id = db.next();
            chat.by = me.id;
            chat.to = to.id;
            chat.at = Instant.now();
            db.chats.put(chat.id, chat);
        }
        chat.hidden.remove(me.id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("chat_id", String.valueOf(chat.id));
        data.put("chat_created_by", String.valueOf(chat.by));
        data.put("chat_created_to", String.valueOf(chat.to));
        c.sendEvent("res", event("CC", data));
    }

    /** CALLING: RINGING to every socket of the called member only. */
    private void ring(User me, Chat chat, Map<?, ?> d) {
        User callee = db.users.get(chat.other(me.id));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("message_type", String.valueOf(d.get("message_type")));
        data.put("chat_id", String.valueOf(chat.id));
        data.put("message_to", String.valueOf(chat.other(me.id)));
        data.put("message_by", String.valueOf(me.id));
        data.put("message_by_username", Store.name(me));
        emit(callee, event("RINGING", data));
    }

    /** CALL_DATA carries no user: the sender is the user of the socket; the answer goes to the other member only. */
    private void callData(SocketIOClient c, Map<?, ?> d) {
        User me = bound.get(c.getSessionId());
        Chat chat = db.chat(d.get("chat_id"));
        if (me == null || chat == null || !chat.has(me.id)) {
            System.err.println("backend: refused CALL_DATA from an unknown socket or chat");
            return;
        }
        Object answer = d.get("call_data") instanceof Map<?, ?> cd ? cd.get("answer") : d.get("answer");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("chat_id", String.valueOf(chat.id));
        data.put("answer", String.valueOf(answer));
        data.put("message_by", String.valueOf(me.id));
        emit(db.users.get(chat.other(me.id)), event("CALL_DATA", data));
    }
}
