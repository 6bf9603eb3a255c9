package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Stand-in for a Xiaomi push command result (the MiPush SDK is not served here).
 */
public class MiPushCommandMessage {

    private String command;
    private List<String> commandArguments;
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    // Set by the push service before it hands the result on.
    public void setCommand(String command) {
        this.command = command;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }
}
