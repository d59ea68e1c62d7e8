package com.pritalia.host;

/**
 * Starts and stops the stand-in servers of stubs/ on this machine, for the host and the tests.
 */
public class HostServers {

    public static void start() throws Exception {
    }

    public static void stop() {
    }
}
