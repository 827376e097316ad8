package com.tellevo.meet.people.dating.Event;

import org.json.JSONObject;

/**
 * EventBus event posted for every "res" message of the socket; type is the message's "en".
 */
public class SocketEvent {

    private final JSONObject jsonObject;
    private final String type;

    public SocketEvent(JSONObject jsonObject, String type) {
        this.jsonObject = jsonObject;
        this.type = type;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getType() {
        return type;
    }
}
