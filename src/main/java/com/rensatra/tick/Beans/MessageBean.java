package com.rensatra.tick.Beans;

/**
 * A broker message as the message window shows it.
 */
public class MessageBean {
    String time;
    String message;

    public MessageBean(String time, String message) {
        this.time = time;
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}
