package com.pritalia.host;

import stubs.engagement.EngagementServer;

/**
 * Starts and stops the stand-in servers of stubs/ on this machine, for the host.
 */
public class HostServers {

    private static EngagementServer engagement;

    public static void start() throws Exception {
        engagement = new EngagementServer();
        engagement.start();
    }

    public static void stop() {
        if (engagement != null) engagement.stop();
    }
}
