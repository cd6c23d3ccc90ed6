/*
 * Tests the welcome screen: the privacy consent, the choice between login and the main screen by
 * the token's age, and how the cached launch ad is dropped, fetched, shown with a countdown and
 * reused. setUp makes every test a later launch, with storage granted, launch time 0 and no ad
 * cache file. nextScreen moves the main clock forward in 200 ms steps until some activity has been
 * started.
 */
package com.lorrera.recruit.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrera.recruit.R;
import com.lorrera.recruit.utils.AppPaths;
import com.lorrera.recruit.utils.FileUtils;
import com.lorrera.recruit.utils.UserSession;
import com.lorrera.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Milliseconds in a day, used to age the token.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Rule
    public Backend backend = new Backend();

    /** A later launch: storage already granted, no ad cached yet. */
    @Before
    public void setUp() {
        // Granting storage in advance keeps a permission prompt from holding up the launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserSession.setLaunchTime(0);
        // Deleting the cache file makes every test start with no ad stored.
        new File(AppPaths.welcomeAdvCacheFile).delete();
    }

    private static WelcomeActivity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** The screen the welcome screen opens once its delays have run (the clock moves on too). */
    private static String nextScreen(WelcomeActivity welcome) {
        Backend.await(() -> {
            // Each poll moves the clock 200 ms, so delayed posts such as the countdown get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(welcome).peekNextStartedActivity() != null;
        });
        // Takes the intent off the queue, so later checks on the same screen see only newer
        // starts.
        return shadowOf(welcome).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void privacyDeclinedFinishesAndAgreedGoesOnToTheAd() {
        WelcomeActivity declined = launch();
        // Refusing finishes the screen and stores no consent.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse).performClick();
        assertTrue(declined.isFinishing());
        assertFalse(UserSession.isPrivacyAgreed());

        WelcomeActivity agreed = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        assertTrue(UserSession.isPrivacyAgreed());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Agreeing closes the dialog, and backend.last is given the ad fetch that follows.
        backend.last("get_open_advise");
        assertFalse(agreed.isFinishing());
    }

    @Test
    public void noTokenOrAnOldOneOpensLoginAndAFreshOneTheMainScreen() {
        UserSession.setPrivacyAgreed(true);
        assertEquals(LoginActivity.class.getName(), nextScreen(launch()));

        UserSession.setToken("t1");
        // A token 14 days old still opens the main screen; at 16 days the login screen opens and
        // the token is cleared to an empty string.
        UserSession.setTokenTime(System.currentTimeMillis() - 14 * DAY);
        assertEquals(MainActivity.class.getName(), nextScreen(launch()));

        UserSession.setTokenTime(System.currentTimeMillis() - 16 * DAY);
        assertEquals(LoginActivity.class.getName(), nextScreen(launch()));
        assertEquals("", UserSession.getToken());
    }

    @Test
    public void anExpiredCachedAdIsDroppedAndTheAdsAreFetchedAgain() {
        UserSession.setPrivacyAgreed(true);
        // end_time is in seconds, so one minute in the past makes the cached ad expired.
        long ended = System.currentTimeMillis() / 1000 - 60;
        String expired = "[{'imgurl':'x','end_time':'" + ended + "'}]";
        // The single quotes are swapped for double quotes so the file holds real JSON.
        FileUtils.writeFile(AppPaths.welcomeAdvCacheFile, expired.replace('\'', '"'));
        // The fetched list holds only expired ads too: the welcome screen goes on after one fetch.
        backend.answer("get_open_advise", "{'success':true,'data':" + expired + "}");
        assertEquals(LoginActivity.class.getName(), nextScreen(launch()));
        // The screen fetches once, and the cache is rewritten as an empty array because no ad is
        // still running.
        assertEquals(1, backend.calls().stream().filter(call -> "get_open_advise".equals(call.api)).count());
        assertEquals("[]", FileUtils.readFile(AppPaths.welcomeAdvCacheFile));
    }

    @Test
    public void theFetchedAdShowsItsCountdownThenTheMainScreenAndIsCachedForTheNextLaunch() {
        UserSession.setPrivacyAgreed(true);
        UserSession.setToken("t1");
        UserSession.setTokenTime(System.currentTimeMillis());
        // An end time one hour ahead keeps the fetched ad running.
        long endTime = System.currentTimeMillis() / 1000 + 3600;
        backend.answer("ad_img", "image");
        // imgurl points at the backend's ad_img answer through the lorrera.base.url system
        // property.
        backend.answer("get_open_advise", "{'success':true,'data':[{'imgurl':'" + System.getProperty("lorrera.base.url")
                + "ad_img','end_time':'" + endTime + "','click_url':'','show_top':'0'}]}");

        WelcomeActivity welcome = launch();
        ImageView ad = welcome.findViewById(R.id.iv_advertisement);
        TextView skip = welcome.findViewById(R.id.tv_time);
        Backend.await(() -> ad.getVisibility() == View.VISIBLE);
        // The skip label counts down from 3; when it shows 1, no screen has been started yet.
        Backend.await(() -> "3 跳过".contentEquals(skip.getText()));
        Backend.await(() -> "1 跳过".contentEquals(skip.getText()));
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        Backend.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // Requests made before the second launch; only the ones after it are checked.
        int requests = backend.calls().size();
        WelcomeActivity again = launch();
        Backend.await(() -> again.findViewById(R.id.iv_advertisement).getVisibility() == View.VISIBLE);
        // Tapping the skip label opens the main screen at once.
        again.findViewById(R.id.tv_time).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // No ad fetch is sent on the second launch, because the cached ad is used instead.
        for (int i = requests; i < backend.calls().size(); i++) {
            assertFalse("get_open_advise".equals(backend.calls().get(i).api));
        }
    }
}
