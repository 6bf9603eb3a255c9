/*
 * Generic envelope that pairs an int message_code with a payload of type T. To build T, Gson needs
 * the full parameterized type, for example from a TypeToken.
 */
package com.calvetor.model;

public class Message<T> {
    T message_info;
    int message_code;

    public int getMessage_code() {
        return message_code;
    }

    public T getMessage_info() {
        return message_info;
    }

    public void setMessage_code(int message_code) {
        this.message_code = message_code;
    }

    public void setMessage_info(T message_info) {
        this.message_info = message_info;
    }
}
