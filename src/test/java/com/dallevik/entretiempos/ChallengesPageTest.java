/*
 * Drives the Challenges page of the main screen against the test server. Helpers seed friends into
 * the server store and create finished challenges through its Challenges endpoint, then open
 * MainActivity so it refreshes the profile, and read list rows through their view holders. The
 * first test checks the history rows, the ranking dialog, the points chart, the quick challenge
 * row and the friends screen it opens. The second taps a quick challenge and destroys the activity
 * before the server answers. A row can only be read once it is laid out, so each check first waits
 * for the view holder it needs.
 */
package com.dallevik.entretiempos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallevik.entretiempos.application.EntreTiemposApp;
import com.dallevik.entretiempos.ui.activity.FriendsActivity;
import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.adapter.MainActivityPagerAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Job 13: the Challenges page, with the history and its points chart from the server, the quick
 * challenge row (friends first, then random players) and the list of all friends.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChallengesPageTest extends AppTestCase {

    /** Links the user to Facebook with these friends on the server (a Facebook log-in brings them). */
    static void befriend(JsonObject user, JsonObject... friends) {
        // The list holds what server.store.friend returns for each friend. With no friends the
        // list is empty, yet FBLinked is still set, which is the flag mainScreenOnPage waits for
        // once the profile reloads.
        JsonArray list = new JsonArray();
        for (JsonObject friend : friends) {
            list.add(server.store.friend(friend));
        }
        user.add("friends", list);
        user.addProperty("FBLinked", true);
    }

    /** The creator challenges the rival through the server; both play with these points. */
    static void playChallenge(JsonObject creator, JsonObject rival, long creatorPoints, long rivalPoints) throws Exception {
        // Authenticates as the creator with a token issued by the store.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "Challenges?access_token="
                + server.store.issueToken(creator)).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // The body names card set 1 and a single rival. The rival's userId is written in its JSON
        // form, so a numeric id goes in unquoted.
        http.getOutputStream().write(("{\"cardSetId\":1,\"friends\":[" + rival.get("userId") + "]}")
                .getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an error status, so a refused challenge fails the test here
        // rather than at a later assertion.
        JsonObject answer = JsonParser.parseReader(new InputStreamReader(http.getInputStream())).getAsJsonObject();
        long challengeId = answer.getAsJsonObject("challenge").get("id").getAsLong();
        // Every stored match carrying this challenge's id gets its points and is then passed to
        // challengeMatchPlayed. The creator's match gets creatorPoints and any other gets
        // rivalPoints; for example, playChallenge(caro, me, 90, 95) leaves Caro's match at 90 and
        // the user's at 95.
        for (JsonObject match : server.store.matches.values()) {
            if (match.has("challengeId") && match.get("challengeId").getAsLong() == challengeId) {
                // JsonElement equality compares values, so the two userId elements match by
                // content.
                boolean own = match.get("userId").equals(creator.get("userId"));
                match.addProperty("points", own ? creatorPoints : rivalPoints);
                server.store.challengeMatchPlayed(match);
            }
        }
    }

    /** The main screen as splash opens it for a logged-in user, on a page once the profile is refreshed. */
    static MainActivity mainScreenOnPage(int page) {
        Intent intent = new Intent(EntreTiemposApp.getInstance(), MainActivity.class)
                .putExtra("UPDATE_USER_PROFILE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The flag turns true only once the refreshed profile carries the FBLinked set by
        // befriend, so the page is chosen after that data is in place.
        waitFor("the profile", () -> EntreTiemposApp.getInstance().getUserService().getCurrentUser()
                .getUserData().isFacebookLinked());
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(page, false);
        return main;
    }

    /** The view of a page of the main screen (the pages share some view ids). */
    static View page(MainActivity main, int page) {
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // Takes the root view of the fragment registered for that page, so a view id shared by
        // several pages resolves on the intended one.
        return ((MainActivityPagerAdapter) pager.getAdapter()).getAllRegisteredFragments().get(page).getView();
    }

    static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // wait for the row before reading it.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void historyChartQuickChallengesAndAllFriends() throws Exception {
        JsonObject me = logInNewUser("Ana Perez");
        JsonObject beto = server.store.newUser("Beto Gomez", null, null);
        JsonObject caro = server.store.newUser("Caro Diaz", null, null);
        server.store.newUser("Dani Sosa", null, null);
        server.store.newUser("Eli Vera", null, null);
        befriend(me, beto, caro);
        // The user loses this one 80 to 120 as its creator and wins the next one 95 to 90 as
        // Caro's rival, giving one lost row and one won row.
        playChallenge(me, beto, 80, 120);
        playChallenge(caro, me, 90, 95);

        MainActivity main = mainScreenOnPage(1);

        RecyclerView history = main.findViewById(R.id.history_challenge_rv);
        // Waiting for the holder at position 1 as well as the count means both rows are bound
        // before text reads them.
        waitFor("the history", () -> history.getAdapter().getItemCount() == 2
                && history.findViewHolderForAdapterPosition(1) != null);
        // The won challenge, played last, is expected at position 0 and the lost one at position
        // 1.
        assertEquals("Ganaste el desafío de Caro Diaz", text(history, 0, R.id.txt_home_pend_nombre));
        assertEquals("Ganado", text(history, 0, R.id.historyItem_statusTV));
        assertEquals("Perdiste tu desafío", text(history, 1, R.id.txt_home_pend_nombre));
        assertEquals("Perdido", text(history, 1, R.id.historyItem_statusTV));

        // A finished challenge numbers its players as the server ranks them, the winner first
        history.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        View dialog = main.getFragmentManager().findFragmentByTag("DialogChallengeFragment").getView();
        RecyclerView players = dialog.findViewById(R.id.dialog_ranking_rv);
        // In the lost challenge, Beto's 120 ranks first and the user's 80, shown as Vos, ranks
        // second.
        assertEquals("1.", text(players, 0, R.id.renking_table_adapter_position_tv));
        assertEquals("120", text(players, 0, R.id.renking_table_adapter_points_tv));
        assertEquals("2.", text(players, 1, R.id.renking_table_adapter_position_tv));
        assertEquals("Vos", text(players, 1, R.id.renking_table_adapter_name_tv));
        dialog.findViewById(R.id.dialog_close).performClick();
        idle();

        // The chart replaces its placeholder and draws the line of the points
        assertEquals(View.GONE, main.findViewById(R.id.empty_challenge_graph_layout).getVisibility());
        screenshot(main, "challenges-page");
        LineChart chart = main.findViewById(R.id.chart);
        // The chart is drawn into a bitmap of its own size so that its pixels can be counted.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        int lineColor = ContextCompat.getColor(main, R.color.history_graph_lines);
        int linePixels = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only pixels exactly equal to the line colour count, so blended edge pixels are
                // left out.
                linePixels += bitmap.getPixel(x, y) == lineColor ? 1 : 0;
            }
        }
        assertTrue("line pixels: " + linePixels, linePixels > 200);

        // Friends first, then random players, four at most
        RecyclerView quick = main.findViewById(R.id.quick_challenge_rv);
        // Four rows are expected: the two friends first, then two other players.
        waitFor("the quick challenges", () -> quick.getAdapter().getItemCount() == 4
                && quick.findViewHolderForAdapterPosition(1) != null);
        // Rows show the first name only.
        assertEquals("Beto", text(quick, 0, R.id.home_quick_name_adapter_tx));
        assertEquals("Caro", text(quick, 1, R.id.home_quick_name_adapter_tx));
        assertEquals("0 Pts", text(quick, 0, R.id.home_quick_points_adapter_tx));

        main.findViewById(R.id.history_friends_list_tv).performClick();
        // Robolectric records the started intent instead of launching it, so FriendsActivity is
        // built from that intent by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendsActivity.class.getName(), next.getComponent().getClassName());
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, next).setup().get();
        RecyclerView list = friends.findViewById(R.id.friendsActivity_rv);
        waitFor("the friends", () -> list.findViewHolderForAdapterPosition(1) != null);
        // Waiting on the second holder alone lets this exact count catch a list with extra rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Beto Gomez", text(list, 0, R.id.renking_table_adapter_name_tv));
        assertEquals("Caro Diaz", text(list, 1, R.id.renking_table_adapter_name_tv));
        screenshot(friends, "friends-list");
    }

    @Test
    public void quickChallengeWithoutAFriendsListLeftBeforeTheAnswer() throws Exception {
        JsonObject me = logInNewUser("Sol Sinlista");
        server.store.newUser("Gabi Ruiz", null, null);
        // befriend marks the profile as linked so the refresh can be awaited. Removing friends
        // afterwards leaves a linked profile with no friends key at all.
        befriend(me);
        // a profile that comes without a friends list
        me.remove("friends");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(EntreTiemposApp.getInstance(), MainActivity.class).putExtra("UPDATE_USER_PROFILE", true)).setup();
        waitFor("the profile", () -> EntreTiemposApp.getInstance().getUserService().getCurrentUser()
                .getUserData().isFacebookLinked());
        ((ViewPager) main.get().findViewById(R.id.main_viewpager)).setCurrentItem(1, false);
        RecyclerView quick = page(main.get(), 1).findViewById(R.id.quick_challenge_rv);
        waitFor("the quick challenges", () -> quick.findViewHolderForAdapterPosition(0) != null);

        // she taps a random player and leaves before the challenge comes back
        int sent = server.requests.size();
        quick.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The activity is paused, stopped and destroyed right after the tap, before the challenge
        // request is answered.
        main.pause().stop().destroy();
        waitFor("the challenge", () -> server.requests.subList(sent, server.requests.size()).contains("POST Challenges"));
        // The sleep and idle give the late answer time to arrive and its main-thread callbacks
        // time to run against the destroyed activity. The test passes if none of that throws.
        Thread.sleep(500);
        idle();
    }
}
