/*
 * Follows a match from the home screen's category cards through SecondActivity to PlayerActivity,
 * then checks the player itself. play builds PlayerActivity from an intent carrying videoId,
 * match_id and type, then settles its requests. screen reads the text shown by the
 * youtube_fragment's view, which names the video being played.
 */
package com.renronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renronia.views.MainActivity;
import com.renronia.views.PlayerActivity;
import com.renronia.views.SecondActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTest {

    private static PlayerActivity play(Intent intent) throws Exception {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        settle();
        return player;
    }

    /**
     * The cast holds only while that fragment's root view is a TextView; otherwise this throws
     * ClassCastException.
     */
    private static String screen(PlayerActivity player) {
        return ((TextView) player.getFragmentManager().findFragmentById(R.id.youtube_fragment).getView())
                .getText().toString();
    }

    @Test
    public void cardsOpenTheirCategoryAndARowOpensThePlayer() throws Exception {
        MainActivity main = MainActivityTest.start();
        // Ordered so cards[value - 1] is the card expected to send value; the loop ends holding
        // the intent for value 3.
        int[] cards = {R.id.cardOtherLive, R.id.cardHightlights, R.id.cardOther};
        Intent category = null;
        for (int value = 1; value <= 3; value++) {
            main.findViewById(cards[value - 1]).performClick();
            category = new Intent(shadowOf(main).getNextStartedActivity());
            assertEquals(SecondActivity.class.getName(), category.getComponent().getClassName());
            assertEquals(value, category.getIntExtra("value", 0));
        }

        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, category).setup().get();
        settle();
        ListView list = second.findViewById(R.id.matchList);
        // Only Lions vs Tigers is not upcoming in DATA, so the category list shows a single row.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent player = shadowOf(second).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v7", player.getStringExtra("videoId"));
        assertEquals("7", player.getStringExtra("match_id"));
        assertEquals(3, player.getIntExtra("type", 0));
    }

    private static Intent match(int type) {
        return new Intent().putExtra("videoId", "v7").putExtra("match_id", "7").putExtra("type", type);
    }

    @Test
    public void playsTheVideoShowsTheRewardedAdOnceAndBackCloses() throws Exception {
        PlayerActivity player = play(match(2));
        assertEquals("Video v7", screen(player));
        // Exactly one toast means the rewarded ad was shown a single time during start.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Rewarded ad (stand-in)", ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.imgBack).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void refreshPlaysTheVideoThatGetSingleUrlNames() throws Exception {
        PlayerActivity player = play(match(2));
        pull(player.findViewById(R.id.swipeToRefresh));
        settle();
        // Match 7 with type 2 finds the urls entry "2" in DATA, so the refresh swaps v7 for
        // v7-highlights.
        assertEquals("Video v7-highlights", screen(player));

        // Replacing key 2 with key 3 makes the type-2 lookup fail; the player must then keep the
        // video it already shows.
        write(DATA.replace("\"2\": \"v7-highlights\"", "\"3\": \"v7-other\""));
        pull(player.findViewById(R.id.swipeToRefresh));
        settle();
        assertEquals("Video v7-highlights", screen(player));
    }
}
