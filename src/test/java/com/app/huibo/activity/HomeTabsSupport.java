/*
 * Helpers for main-screen tab tests: start saves a token in the default shared preferences and,
 * once per Volley queue object, adds a finished-request listener that counts handled replies per
 * act value of the URL. clickAndWait uses those counts to wait for exactly one more reply after a
 * click. texts, withText and clickText walk the view tree depth-first to read or click what shows,
 * and rows builds row JSON for canned replies. The counts are static and outlive a single test,
 * cleared only when the primary queue changes, so callers compare against a count taken just
 * before acting.
 */
package com.app.huibo.activity;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.app.huibo.callback.ServiceClientHolder;
import com.lorrera.testing.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the main-screen tab tests: start, settle replies, read what shows. */
class HomeTabsSupport {

    /**
     * Handled replies per api name, filled only by the listener added in start.
     */
    private static final Map<String, Integer> finished = new HashMap<>();
    /**
     * Queue that already carries the listener; checking it keeps a second listener off the same
     * queue, which would count every reply twice.
     */
    private static RequestQueue watched;

    /** Saves a job-seeker token (logged in) or none, then opens the main screen. */
    static MainActivity start(String token) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("tokens", token).commit();
        RequestQueue queue = ServiceClientHolder.getPrimaryClient();
        // A different queue object means the old counts belong to another queue, so they are
        // cleared before counting starts again.
        if (queue != watched) {
            watched = queue;
            finished.clear();
            queue.addRequestFinishedListener(request -> finished.merge(api(request.getUrl()), 1, Integer::sum));
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Cuts the text after the first act= up to the next &, e.g. ?act=search_job&page=2 gives
     * search_job; with no act= at all, indexOf gives -1 and the cut starts at index 3.
     */
    private static String api(String url) {
        String act = url.substring(url.indexOf("act=") + 4);
        return act.contains("&") ? act.substring(0, act.indexOf('&')) : act;
    }

    static int done(String api) {
        return finished.getOrDefault(api, 0);
    }

    /** Clicks, then waits until one more reply of api has been handled. */
    static void clickAndWait(View view, String api) {
        // Read before the click so a reply counted earlier is not mistaken for the awaited one.
        int before = done(api);
        view.performClick();
        Backend.await(() -> done(api) > before);
    }

    /** The texts of the visible TextViews under root. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so none of its descendants is read.
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /** Clicks the nearest clickable view holding the text. */
    static void clickText(View root, String text) {
        View view = withText(root, text);
        // Climbs parents until one has a click listener; the text must be present, since a null
        // result from withText throws here.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The TextView under root showing exactly text, or null. */
    static TextView withText(View root, String text) {
        // Depth-first in child order, so with duplicate texts the first match found wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** n JSON objects {"<key>":"<prefix><i>", "job_flag":"<prefix><i>"} separated by commas. */
    static String rows(String key, String prefix, int n) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            // Quotes are single, e.g. rows("name", "j", 2) gives
            // {'name':'j1','job_flag':'j1'},{'name':'j2','job_flag':'j2'}.
            out.append(i > 1 ? "," : "").append("{'").append(key).append("':'").append(prefix).append(i)
                    .append("','job_flag':'").append(prefix).append(i).append("'}");
        }
        return out.toString();
    }
}
