package com.jb.networkprotector;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;

import standin.StandIn;

/**
 * The host's part of the start, run by Robolectric before it creates the application: brings up
 * the stand-in servers (stubs/standin) and points the app's server settings at them.
 */
public class HostStart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            StandIn.start();
        } catch (IOException e) {
            throw new IllegalStateException("the stand-in servers did not start", e);
        }
    }
}
