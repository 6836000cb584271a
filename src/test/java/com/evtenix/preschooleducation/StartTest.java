/*
 * Checks the app's launch path: the launcher activity is resolved from the package manager and
 * started, nothing may start before the main looper advances two seconds, and the screen started
 * after that is followed. With no stored session that screen is the login screen; after login() it
 * is the main screen, and each of its four tab buttons must be visible.
 */
package com.evtenix.preschooleducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evtenix.preschooleducation.activity.LoginActivity;
import com.evtenix.preschooleducation.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app's start: the manifest's launcher, then the splash's choice after its 2 s. */
public class StartTest extends AppTestBase {

    /**
     * The launcher is found from the manifest instead of naming a splash class, so the test
     * follows whatever activity the manifest declares as launcher.
     */
    private Activity launchAndWait() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        // The choice must wait for the delay: an activity started at once fails here.
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return followStarted(splash);
    }

    @Test
    public void withoutTokenSplashLeadsToLogin() throws Exception {
        assertEquals(LoginActivity.class, launchAndWait().getClass());
    }

    @Test
    public void withStoredTokenSplashLeadsToMainWithFourTabs() throws Exception {
        login();
        Activity main = launchAndWait();
        assertEquals(MainActivity.class, main.getClass());
        for (int id : new int[]{R.id.rdo_home, R.id.rdo_publish, R.id.rdo_order, R.id.rdo_my}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }
}
