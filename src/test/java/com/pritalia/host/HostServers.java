package com.pritalia.host;

import stubs.backend.BackendServer;
import stubs.engagement.EngagementServer;

/**
 * Starts and stops the stand-in servers of stubs/ on this machine, for the host.
 */
public class HostServers {

    private static EngagementServer engagement;

    public static void start() throws Exception {
        engagement = new EngagementServer();
        engagement.start();
        BackendServer.start("stubs/data/backend", 8090);
    }

    public static void stop() {
        if (engagement != null) engagement.stop();
        BackendServer.stop();
    }
}
