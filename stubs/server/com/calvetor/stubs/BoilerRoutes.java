package com.calvetor.stubs;

/**
 * The server stand-in's paths for the Boiler area's jobs.
 */
class BoilerRoutes {

    /** Adds this area's paths. */
    static void register(CloudServer server) {
    }

    /** Adds this area's devices and records to the fixture after a reset. */
    static void seed(CloudServer server) {
    }
}
