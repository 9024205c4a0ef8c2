/*
 * Robolectric tests that drive MainActivity against a local NewsServer process. startServer
 * launches the server on a free port and points the JVM's http.proxyHost and http.proxyPort at it,
 * so the app's requests to news-api.example reach it. Helpers open the activity, pick a category
 * or scroll, and each waits through waitFor, which alternates real sleeps for background threads
 * with advancing the main looper's virtual clock. Tests then check the adapter count, the article
 * ids and the started intents. The server and the proxy setting are shared by every test in the
 * class.
 */
package com.zentetec.docbao24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The app's jobs, against stubs/server through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Ids of category 1's first ten articles, in the order the server pages them.
     */
    static final String CATEGORY_1_PAGE_1 = "1,2,5,6,9,10,13,14,17,18";
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The java launcher runs the single source file by a relative path, so tests must run from
        // the project folder; argument 0 asks for any free port.
        server = new ProcessBuilder("java", "stubs/server/NewsServer.java", "0").start();
        // The stand-in prints its port once it is listening
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // The proxy properties route the app's plain-HTTP requests to the local server whatever
        // host the URL names. readLine blocks until the port line arrives, so no test starts
        // before the server listens.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Lets background work and the main looper's clock run until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 20 ms real sleep plus 50 ms of looper time, about 4 s of real time,
        // before failing with "timed out". The sleep lets worker threads finish, and idleFor then
        // runs what they posted to the paused main looper.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    static MainActivity open() throws InterruptedException {
        // setup takes the activity through create, start and resume and makes it visible; open
        // returns only once at least one row is in the adapter.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.adapter.getCount() > 0);
        return activity;
    }

    static String ids(MainActivity activity) {
        // Joins the loaded articles' ids in list order, such as "1,2,3", the form the assertions
        // compare.
        return activity.arrayListArticle.stream().map(article -> article.id).collect(Collectors.joining(","));
    }

    /** Picks a label in the action bar's drop-down, as a tap on it does. */
    static void select(MainActivity activity, int position) throws InterruptedException {
        // Reaches the action bar's toolbar and its navigation spinner through the private fields
        // mDecorToolbar and mSpinner, so it depends on those internal names.
        Spinner dropDown = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getSupportActionBar(), "mDecorToolbar"), "mSpinner");
        // Calling the listener directly runs the activity's selection handler without a touch
        // event; position is passed as the row id too.
        dropDown.getOnItemSelectedListener().onItemSelected(dropDown, null, position, position);
        // Waits until the activity has recorded the new category and has rows again.
        waitFor(() -> activity.category == position && activity.adapter.getCount() > 0);
    }

    static void scrollToEnd(MainActivity activity, int rowsThen) throws InterruptedException {
        // Selecting the last row brings it into view, which triggers the next-page load. rowsThen
        // is the total expected once that page is appended.
        activity.lvNews.setSelection(activity.adapter.getCount() - 1);
        waitFor(() -> activity.adapter.getCount() == rowsThen);
    }

    /** Both pages of category 1 */
    static MainActivity openCategoryOne() throws InterruptedException {
        MainActivity activity = open();
        select(activity, 1);
        // Category 1's second page adds two rows, 21 and 22, for 12 in all.
        scrollToEnd(activity, 12);
        return activity;
    }

    @Test
    public void opensOnPageOneOfTheHomeFeed() throws Exception {
        MainActivity activity = open();
        assertEquals("1,2,3,4,5,6,7,8,9,10", ids(activity));
        View row = activity.lvNews.getChildAt(0);
        assertEquals("Hội nghị thượng đỉnh khai mạc", ((TextView) row.findViewById(R.id.titleItem)).getText().toString());
        assertEquals("Nhật Báo", ((TextView) row.findViewById(R.id.summaryItem)).getText().toString());
    }

    @Test
    public void pickingACategoryShowsItsPageOneAlone() throws Exception {
        MainActivity activity = open();
        // while the home feed is on its way again
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The exact six ids show that the home page fetched by the refresh did not end up in
        // category 2's list.
        select(activity, 2);
        assertEquals("3,7,11,15,19,23", ids(activity));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageOfTheFeedShown() throws Exception {
        MainActivity activity = open();
        // Page 1's ten rows plus page 2's ten make 20.
        scrollToEnd(activity, 20);
        assertTrue(ids(activity).endsWith(",10,11,12,13,14,15,16,17,18,19,20"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnBackToTop).getVisibility());

        // The list drops from 20 rows to category 1's ten. The next page asked for is therefore
        // category 1's page 2, not page 3 of the home feed.
        select(activity, 1);
        scrollToEnd(activity, 12);
        assertEquals(CATEGORY_1_PAGE_1 + ",21,22", ids(activity));
    }

    @Test
    public void backToTopScrollsToTheFirstRowAndHides() throws Exception {
        MainActivity activity = open();
        scrollToEnd(activity, 20);
        View backToTop = activity.findViewById(R.id.btnBackToTop);
        backToTop.performClick();
        // The button scrolls rather than jumping, so the test waits for the first visible row
        // instead of checking at once.
        waitFor(() -> activity.lvNews.getFirstVisiblePosition() == 0);
        assertEquals(View.INVISIBLE, backToTop.getVisibility());
    }

    @Test
    public void pullingDownReloadsPageOneAfter2500ms() throws Exception {
        MainActivity activity = openCategoryOne();
        SwipeRefreshLayout layout = activity.mSwipeRefreshLayout;
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        // Only 2400 ms of virtual time. The 12 rows still being there shows that the reload waits
        // out its 2500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertEquals(12, activity.adapter.getCount());
        waitFor(() -> activity.adapter.getCount() == 10);
        assertEquals(CATEGORY_1_PAGE_1, ids(activity));
        // The reload must also end the refreshing spinner.
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void menuRefreshReloadsPageOne() throws Exception {
        MainActivity activity = openCategoryOne();
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The menu refresh empties the list at once, before page 1 comes back.
        assertEquals(0, activity.adapter.getCount());
        waitFor(() -> activity.adapter.getCount() == 10);
        assertEquals(CATEGORY_1_PAGE_1, ids(activity));
    }

    @Test
    public void menuHomeStartsANewMainActivityAndFinishes() throws Exception {
        MainActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.action_home);
        // getNextStartedActivity returns the intent recorded when the activity called
        // startActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingARowShowsItsArticle() throws Exception {
        MainActivity activity = open();
        // The row at position 1 holds article 2, so its content URL carries arcid=2.
        activity.lvNews.performItemClick(activity.lvNews.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://news-api.example/api/get_noi_dung_tin?arcid=2", intent.getStringExtra("message"));

        // Builds SecondActivity from the captured intent, as the system would on launch.
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(second.webView).getLastLoadDataWithBaseURL() != null);
        // The server renders an article's content as its title in h1 and its source in p.
        assertEquals("<h1>Bão lớn đổ bộ vùng ven biển</h1><p>Tuần San</p>", shadowOf(second.webView).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aFeedThatCannotLoadShowsTheToastAndKeepsTheList() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Nothing listens on port 1, and this server answers with an error page
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with status 200 and a body that is not JSON, so the request itself
        // succeeds and only reading the feed fails.
        errorPage.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("<html>".getBytes());
            ex.close();
        });
        errorPage.start();
        // First proxy port 1, where the connection is refused, then the HTML server. Each round
        // opens a fresh activity on the news server and switches the proxy only for the page-2
        // request.
        for (String noFeed : new String[] {"1", "" + errorPage.getAddress().getPort()}) {
            MainActivity activity = open();
            ShadowToast.reset();
            System.setProperty("http.proxyPort", noFeed);
            // Row 9 is the last of ten, so selecting it sends the next-page request through the
            // switched proxy.
            activity.lvNews.setSelection(9);
            waitFor(() -> ShadowToast.getLatestToast() != null);
            // Restored before the assertions below, so a failure there still leaves later tests on
            // the news server.
            System.setProperty("http.proxyPort", port);
            assertEquals("Không load được dữ liệu !!!", ShadowToast.getTextOfLatestToast());
            // The rows already shown stay as they were when the next page fails.
            assertEquals("1,2,3,4,5,6,7,8,9,10", ids(activity));
        }
        errorPage.stop(0);
    }
}
