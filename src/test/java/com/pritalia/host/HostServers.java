/*
 * Keeps one engagement server and one chat server for the whole run and starts them together with
 * the back end, which reads its data folder and listens on port 8090, while chat listens on port
 * 8092.
 */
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

    /** Starts them, or again after a stop: the engagement and chat stand-ins keep what they had, the back end starts from its data. */
    public static void start() throws Exception {
        // They are created only on the first start, so a later start reuses the same objects and
        // their contents.
        if (engagement == null) {
            engagement = new EngagementServer();
            // the keys of the assets' config.json
            chat = new ChatServer("pritalia-chat", "pritalia-chat-secret");
        }
        engagement.start();
        BackendServer.start("stubs/data/backend", 8090);
        chat.start(8092);
    }

    /**
     * Returns null until start has run once.
     */
    public static EngagementServer engagement() {
        return engagement;
    }

    public static void stop() {
        // The null checks let stop run before any start, while the back end is always stopped
        // through its static call.
        if (engagement != null) engagement.stop();
        if (chat != null) chat.stop();
        BackendServer.stop();
    }
}
