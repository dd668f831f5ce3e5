// Stand-in for Flurry SDK's event base class (com.flurry.sdk.is): an event known by its name.
package com.flurry.sdk;

public class is {
    public final String name;

    public is(String name) {
        this.name = name;
    }
}
