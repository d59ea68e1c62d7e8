package com.pritalia.host;

import stubs.backend.BackendServer;
import stubs.chat.ChatServer;
import stubs.engagement.EngagementServer;

/**
 * Starts and stops the stand-in servers of stubs/ on this machine, for the host.
 */
public class HostServers {

    private static EngagementServer engagement;
    private static ChatServer chat;

    public static void start() throws Exception {
        engagement = new EngagementServer();
        engagement.start();
        BackendServer.start("stubs/data/backend", 8090);
        // the keys of the assets' config.json
        chat = new ChatServer("pritalia-chat", "pritalia-chat-secret");
        chat.start(8092);
    }

    public static EngagementServer engagement() {
        return engagement;
    }

    public static void stop() {
        if (engagement != null) engagement.stop();
        if (chat != null) chat.stop();
        BackendServer.stop();
    }
}
