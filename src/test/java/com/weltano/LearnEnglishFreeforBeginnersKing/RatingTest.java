/*
 * Checks whether a happy return to Mundos starts the in-app review flow. happyReturn stores the
 * stars counter and builds the launch intent, open starts Mundos, and the test then replaces the
 * activity's reviewManager with a recorder that passes calls on to the manager Mundos had.
 * Advancing the clock shows that the counter is reset and the flow launched only after about 2.5
 * s. The rule seen from the outside: with no stored limit, a counter of 21 triggers it and 20 does
 * not.
 */
package com.weltano.LearnEnglishFreeforBeginnersKing;

import static com.weltano.LearnEnglishFreeforBeginnersKing.WorldMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app review after a happy return to the world map (usuario_contento), SDK 35. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    static Intent happyReturn(boolean happy, int stars) {
        // The counter is stored before the intent is built and the activity is opened, so Mundos
        // reads this value on creation.
        prefs().edit().putInt("my_num_estrellas_valoracion", stars).commit();
        return appIntent().putExtra("usuario_contento", happy);
    }

    @Test
    public void happyReturnOverTheLimitResetsTheCounterAndLaunchesTheReview() {
        Mundos m = open(happyReturn(true, 21));
        assertFalse("the config fetch fails, so no limit is stored", prefs().contains("num_estrellas_valoracion"));
        assertNotNull(m.reviewInfo);
        ReviewManager standIn = m.reviewManager;
        List<Object> launched = new ArrayList<>();
        // Replaced after open but before the delay runs out, so the delayed launch calls the
        // recorder.
        m.reviewManager = new ReviewManager() { // records the launch and hands it to the stand-in
            public Task<ReviewInfo> requestReviewFlow() { return standIn.requestReviewFlow(); }

            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
                launched.add(activity);
                launched.add(info);
                return standIn.launchReviewFlow(activity, info);
            }
        };
        // After 2 s nothing has happened yet: the counter is unchanged and no launch was recorded.
        idle(2000);
        assertEquals(21, prefs().getInt("my_num_estrellas_valoracion", -1));
        assertEquals(0, launched.size());
        idle(600);
        // By 2.6 s the counter is back to 0 and the flow was launched once, with this activity and
        // the review info fetched earlier.
        assertEquals(0, prefs().getInt("my_num_estrellas_valoracion", -1));
        assertEquals(List.of(m, m.reviewInfo), launched);
    }

    /** The stars counter once the 2.5 s wait is over. */
    static int counterLater(Mundos returned) {
        // 2600 ms passes the 2.5 s wait, so by then any reset has happened.
        idle(2600);
        return prefs().getInt("my_num_estrellas_valoracion", -1);
    }

    @Test
    public void noReviewAtTheLimitWithoutAHappyReturnOffTheWorldsOrWhenPaused() {
        // 20 does not trigger the review, 21 without usuario_contento does not either, and with a
        // stored limit of 30 a counter of 30 stays.
        assertEquals(20, counterLater(open(happyReturn(true, 20))));
        assertEquals(21, counterLater(open(happyReturn(false, 21))));
        prefs().edit().putInt("num_estrellas_valoracion", 30).commit();
        assertEquals(30, counterLater(open(happyReturn(true, 30))));
        // The limit is removed again so the last two cases fall back to the same rule as the
        // first.
        prefs().edit().remove("num_estrellas_valoracion").commit();

        Mundos m = open(happyReturn(true, 21));
        // Moving to the learn screen before the wait ends keeps the counter at 21.
        click(m.findViewById(R.id.button_aprender));
        assertEquals(21, counterLater(m));
        // An activity already paused by the time the wait ends leaves its counter of 22 alone.
        assertEquals(22, counterLater(Robolectric.buildActivity(Mundos.class, happyReturn(true, 22)).setup().pause().get()));
    }
}
