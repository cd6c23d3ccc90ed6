/*
 * Walks the app screen by screen, starting from the welcome screen. Each round lets the main
 * looper run, prints every visible text and any showing dialog, and drains the intents the
 * application recorded. It then builds the next screen from the one a finishing screen handed over
 * to. The base-URL property is set before any screen exists, and the backend is stopped in the
 * finally block even when a screen throws.
 */
package com.lorrera.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.huibo.activity.WelcomeActivity;
import com.lorrera.stub.backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The README's start command: runs the app from the launcher with the backend stand-in serving the
 * folder named by -Dlorrera.data, follows the screens it opens and prints what each one shows.
 * Not named *Test, so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is relative to the working directory when -Dlorrera.data is not given.
        File data = new File(System.getProperty("lorrera.data", "src/test/resources/start-data"));
        BackendStandIn backend = BackendStandIn.start(data);
        System.setProperty("lorrera.base.url", backend.getBaseUrl());
        System.out.println("backend: " + backend.getBaseUrl() + " serving " + data.getAbsolutePath());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // A screen that closes hands over to the screen it opened; the first that stays open is
            // the screen the app reached.
            for (int step = 0; step < 6 && screen != null; step++) {
                settle();
                print(screen);
                Intent next = shadowOf(app).getNextStartedActivity();
                Intent handOver = null;
                for (; next != null; next = shadowOf(app).getNextStartedActivity()) {
                    // Only the first intent with an explicit component counts, and only when the
                    // screen is finishing; action-only intents and any later ones are printed and
                    // dropped. Draining every intent keeps one screen's leftovers from being read
                    // as the next screen's.
                    if (handOver == null && screen.isFinishing() && next.getComponent() != null) {
                        handOver = next;
                    } else {
                        System.out.println("  (also opened " + (next.getComponent() == null ? next.getAction()
                                : next.getComponent().getClassName()) + ")");
                    }
                }
                // The new screen is built with the hand-over intent so its extras reach it;
                // asSubclass throws if the named class is not an Activity.
                screen = handOver == null ? null : Robolectric.buildActivity(
                        Class.forName(handOver.getComponent().getClassName()).asSubclass(Activity.class), handOver).setup().get();
            }
            System.out.println("requests: " + backend.getCalls());
        } finally {
            backend.stop();
        }
    }

    /** Lets replies, delayed steps and countdowns run for a few seconds. */
    private static void settle() throws InterruptedException {
        // Each run is 40 rounds of 100 ms looper time plus a 50 ms real sleep, giving 4 s of
        // looper time and about 2 s of wall time. The sleep gives requests on other threads time
        // to answer.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
        printTexts(screen.getWindow().getDecorView(), "  ");
        // Only the newest dialog is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog " + dialog.getClass().getSimpleName() + "]");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void printTexts(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
