/*
 * Runs as a JUnit test so that Robolectric can host the app, and ends once the login screen has
 * been set up.
 */
package com.jaldalio.worldgpstracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as its users start it, under Robolectric (the host): launches TitleActivity with
 * MainApplication and goes on with it to the login screen, the app pointed at the service given by
 * -Dservice. Not one of the tests: run it with mvn test -Dtest=Start (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // The property must end with a slash, because pointAt appends service/ and GEO/ to it.
        // Without -Dservice, port 8080 on this machine is used.
        AppHost.pointAt(System.getProperty("service", "http://127.0.0.1:8080/"));
        LoginActivity login = AppHost.start();
        // The printed siteUrl shows which service the app was pointed at.
        System.out.println(login.getClass().getSimpleName() + " is on screen; service: " + AppHost.app().siteUrl);
    }
}
