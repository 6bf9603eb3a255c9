package com.calvetor.stubs;

/**
 * The server stand-in's paths for the Account area's jobs.
 */
class AccountRoutes {

    /** Adds this area's paths. */
    static void register(CloudServer server) {
    }

    /** Adds this area's devices and records to the fixture after a reset. */
    static void seed(CloudServer server) {
    }
}
