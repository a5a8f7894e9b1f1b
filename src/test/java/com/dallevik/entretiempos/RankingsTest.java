/*
 * Checks the main screen's ranking page and the full rankings screen against players seeded
 * straight into the server store. The helpers read label text, find a tab fragment's view by its
 * class, wait until a tab's table has bound its first row, and open RankingActivity by clicking
 * the table title and building the started intent. The tests cover the podium and the three-row
 * table around the user, the three tabs, the invitation shown with no friends, an empty week
 * answer clearing rows already drawn, and AllRankingsFragment refilling its pages after detach and
 * attach.
 */
package com.dallevik.entretiempos;

import static com.dallevik.entretiempos.ChallengesPageTest.befriend;
import static com.dallevik.entretiempos.ChallengesPageTest.mainScreenOnPage;
import static com.dallevik.entretiempos.ChallengesPageTest.page;
import static com.dallevik.entretiempos.ChallengesPageTest.playChallenge;
import static com.dallevik.entretiempos.ChallengesPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevik.entretiempos.ui.activity.MainActivity;
import com.dallevik.entretiempos.ui.activity.RankingActivity;
import com.dallevik.entretiempos.ui.fragment.AllRankingsFragment;
import com.dallevik.entretiempos.ui.fragment.RankingTabFriendsFragment;
import com.dallevik.entretiempos.ui.fragment.RankingTabWeekFragment;
import com.dallevik.entretiempos.ui.fragment.RankingTabWorldFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 14: the ranking page (podium and the table around the user) and the full rankings by
 * world, week and friends.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankingsTest extends AppTestCase {

    /**
     * Creates a store user with no email or password and sets points on the stored JsonObject, so
     * the rankings the server builds see that total.
     */
    private static JsonObject player(String name, long points) {
        JsonObject user = server.store.newUser(name, null, null);
        user.addProperty("points", points);
        return user;
    }

    private static String label(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the view of the first fragment of the given class that the activity's manager holds.
     * If no such tab is attached yet, it fails with an AssertionError naming the class.
     */
    private static View tabView(RankingActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** The table of a tab of the full rankings, once it shows rows. */
    private static RecyclerView table(RankingActivity activity, Class<? extends Fragment> type) {
        // A view holder at row 0 means the adapter has data and layout has run. On an empty answer
        // this keeps waiting until waitFor gives up.
        RecyclerView table = tabView(activity, type).findViewById(R.id.ranking_table_rv);
        waitFor(type.getSimpleName(), () -> table.findViewHolderForAdapterPosition(0) != null);
        return table;
    }

    /**
     * The click only records the started intent, so its target is checked and RankingActivity is
     * built from it.
     */
    private static RankingActivity fullRankings(MainActivity main) {
        main.findViewById(R.id.ranking_table_tv).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RankingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RankingActivity.class, next).setup().get();
    }

    @Test
    public void podiumTableAndFullRankings() throws Exception {
        // The points are Zoe 1000000000, Facu 300, Gabi 200, Eva 120 and Hugo 50. Zoe is not a
        // friend, so among the user and friends Eva is third, behind Facu and Gabi.
        JsonObject me = logInNewUser("Eva Rios");
        me.addProperty("points", 120);
        JsonObject facu = player("Facu Lopez", 300);
        JsonObject gabi = player("Gabi Ruiz", 200);
        JsonObject hugo = player("Hugo Paz", 50);
        player("Zoe Top", 1000000000);
        befriend(me, facu, gabi, hugo);
        // The 900000000 scored in this match is what the week tab shows for Eva at row 0, while
        // her total stays 120 on the podium and in the friends tab.
        playChallenge(me, hugo, 900000000, 10);

        MainActivity main = mainScreenOnPage(2);
        // The podium shows first names only, such as Facu for Facu Lopez. Waiting on this name
        // lets the rankings answer arrive before the other labels are read.
        waitFor("the podium", () -> label(main, R.id.ranking_first_name_tv).equals("Facu"));
        assertEquals("300", label(main, R.id.ranking_first_points_tv));
        assertEquals("Gabi", label(main, R.id.ranking_second_name_tx));
        assertEquals("Eva", label(main, R.id.ranking_third_name_tv));
        assertEquals("120", label(main, R.id.ranking_third_poinrs_tv));

        // The table: the one before the user, the user, the one after
        RecyclerView table = main.findViewById(R.id.ranking_table_rv);
        // The count alone can reach 3 before layout has made the third row, so a bound row 2 is
        // required too.
        waitFor("the table", () -> table.getAdapter().getItemCount() == 3
                && table.findViewHolderForAdapterPosition(2) != null);
        assertEquals("Gabi Ruiz", text(table, 0, R.id.renking_table_adapter_name_tv));
        // With Gabi at #2 and Hugo at #4 among friends, the user's row reads #3. Its name is
        // replaced by Vos, and its background is marked activated.
        assertEquals("#3", text(table, 1, R.id.renking_table_adapter_position_tv));
        assertEquals("Vos", text(table, 1, R.id.renking_table_adapter_name_tv));
        assertTrue(table.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.ranking_table_adapter_background_linear).isActivated());
        assertEquals("Hugo Paz", text(table, 2, R.id.renking_table_adapter_name_tv));
        // The invite layout stays gone because the user has friends.
        assertEquals(View.GONE, page(main, 2).findViewById(R.id.homeFragment_inviteFriendsLayout).getVisibility());
        screenshot(main, "ranking-page");

        RankingActivity rankings = fullRankings(main);
        ViewPager pager = rankings.findViewById(R.id.activity_ranking_viewpager);
        assertEquals("Mundial", pager.getAdapter().getPageTitle(0));
        assertEquals("Semanal", pager.getAdapter().getPageTitle(1));
        assertEquals("Amigos", pager.getAdapter().getPageTitle(2));

        RecyclerView world = table(rankings, RankingTabWorldFragment.class);
        // Zoe's 1000000000 tops the world table even though she is not a friend.
        assertEquals("Zoe Top", text(world, 0, R.id.renking_table_adapter_name_tv));
        assertEquals("#1", text(world, 0, R.id.renking_table_adapter_position_tv));
        screenshot(rankings, "rankings-world");

        // This week's points are those of the matches played this week
        RecyclerView week = table(rankings, RankingTabWeekFragment.class);
        assertEquals("Vos", text(week, 0, R.id.renking_table_adapter_name_tv));
        assertEquals("900000000", text(week, 0, R.id.renking_table_adapter_points_tv));

        RecyclerView friends = table(rankings, RankingTabFriendsFragment.class);
        // The four rows are the user and the three friends, without Zoe. Sorted by points as 300,
        // 200, 120 and 50, the user lands at index 2.
        assertEquals(4, friends.getAdapter().getItemCount());
        assertEquals("Facu Lopez", text(friends, 0, R.id.renking_table_adapter_name_tv));
        assertEquals("Vos", text(friends, 2, R.id.renking_table_adapter_name_tv));
        assertEquals("120", text(friends, 2, R.id.renking_table_adapter_points_tv));
    }

    @Test
    public void withoutFriendsTheRankingInvitesFriends() {
        JsonObject me = logInNewUser("Ivo Soto");
        befriend(me);

        MainActivity main = mainScreenOnPage(2);
        View invite = page(main, 2).findViewById(R.id.homeFragment_inviteFriendsLayout);
        waitFor("the invitation", () -> invite.getVisibility() == View.VISIBLE);
        // With no friends, the table holds only the user's own row, and the podium's first place
        // is the user.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.ranking_table_rv)).getAdapter().getItemCount());
        assertEquals("Ivo", label(main, R.id.ranking_first_name_tv));

        View friendsTab = tabView(fullRankings(main), RankingTabFriendsFragment.class);
        waitFor("no friends", () -> friendsTab.findViewById(R.id.no_friends_lbl).getVisibility() == View.VISIBLE);
        // The friends tab shows its no-friends label and hides the table instead of showing an
        // empty list.
        assertFalse(friendsTab.findViewById(R.id.ranking_table_rv).isShown());
    }

    @Test
    public void anEmptyWeekClearsTheRowsShownBefore() {
        logInNewUser("Nico Vera");
        RankingActivity rankings = Robolectric.buildActivity(RankingActivity.class).setup().get();
        // The week tab is found by the tag the pager's adapter gives its page at index 1. It is
        // fetched first so that detach and attach act on this same fragment.
        Fragment week = rankings.getFragmentManager().findFragmentByTag("pager:" + R.id.activity_ranking_viewpager + ":1");
        table(rankings, RankingTabWeekFragment.class);
        // From here the week request answers with an empty array. The finally block removes the
        // override so other tests get the normal answer.
        server.overrides.put("GET users/rankingWeek", new JsonArray());
        try {
            RecyclerView[] table = new RecyclerView[1];
            // The server answers only once the week's new view shows the rows it had
            synchronized (server) {
                rankings.getFragmentManager().beginTransaction().detach(week).commitNow();
                rankings.getFragmentManager().beginTransaction().attach(week).commitNow();
                table[0] = week.getView().findViewById(R.id.ranking_table_rv);
                waitFor("the earlier rows", () -> table[0].getChildCount() > 0);
            }
            // Both the adapter count and the child views must reach zero, because a list whose
            // adapter was never notified would keep its old children.
            waitFor("no rows", () -> table[0].getAdapter().getItemCount() == 0 && table[0].getChildCount() == 0);
        } finally {
            server.overrides.remove("GET users/rankingWeek");
        }
    }

    @Test
    public void allRankingsShowTheirPagesWhenTheirViewIsMadeAgain() {
        logInNewUser("Olga Paz");
        RankingActivity host = Robolectric.buildActivity(RankingActivity.class).setup().get();
        AllRankingsFragment all = new AllRankingsFragment();
        // RankingActivity serves only as a host here. The fragment's own pager uses a different
        // id, activity_ranking_viewpager2.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, all).commitNow();
        waitFor("the pages", () -> all.getView().findViewById(R.id.ranking_table_rv) != null);
        // Detach and then attach destroy and recreate the fragment's view, so the pager looked up
        // next belongs to the new view and must fill its pages again.
        host.getFragmentManager().beginTransaction().detach(all).commitNow();
        host.getFragmentManager().beginTransaction().attach(all).commitNow();
        ViewGroup pager = all.getView().findViewById(R.id.activity_ranking_viewpager2);
        waitFor("the pages again", () -> pager.findViewById(R.id.ranking_table_rv) != null);
    }
}
