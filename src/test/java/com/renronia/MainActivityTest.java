/*
 * Drives MainActivity through the served data: both match lists and their empty-state texts, pull
 * to refresh, the promo card and comment link, rating, sharing, the DMCA notice, the offline
 * dialog and the banner. start builds and resumes the activity and then settles its requests, so
 * each test sees the screen after the first answers. Tests change the answers by writing new data
 * and pulling the refresh layout. Dialogs are found through Robolectric's record of shown dialogs,
 * and their text is read by id from each dialog's window.
 */
package com.renronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renronia.views.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /**
     * Package-private so PlayerTest can reuse it; each call builds a new activity, while the app's
     * stored state and Robolectric's shown-dialog record carry over within one test.
     */
    static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position, int id) {
        // getView with no recycled view builds the row fresh, so this reads what the adapter
        // produces for that position whether or not the row is on screen.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static View content(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * Dialogs lacking txtDescription are filtered out before their text is read, so the cast and
     * lookup in text never meet a missing view.
     */
    private static long dialogsSaying(String description) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.txtDescription) != null
                        && description.equals(text(content(d), R.id.txtDescription)))
                .count();
    }

    @Test
    public void startsAndFillsBothLists() throws Exception {
        MainActivity activity = start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        ListView live = activity.findViewById(R.id.liveMatchList);
        ListView upcoming = activity.findViewById(R.id.listUpComing);
        assertEquals(1, live.getAdapter().getCount());
        assertEquals("Lions vs Tigers", row(live, 0, R.id.txtMatchTitle));
        // DATA gives this match the time Live, so the uppercase LIVE shows that the live flag
        // chose the text, not the time.
        assertEquals("LIVE", row(live, 0, R.id.txtMatchStatus));
        assertEquals(1, upcoming.getAdapter().getCount());
        assertEquals("Sat 14:00", row(upcoming, 0, R.id.txtMatchStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoLiveMatch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoUpcomingMatch).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyListShowsItsTextUntilARefreshFillsItAndEmptiesItAgain() throws Exception {
        // Marking the upcoming match live puts both matches in the live list and leaves the
        // upcoming list empty.
        write(DATA.replace("\"isUpcoming\": true", "\"isUpcoming\": false"));
        MainActivity activity = start();
        ListView live = activity.findViewById(R.id.liveMatchList);
        ListView upcoming = activity.findViewById(R.id.listUpComing);
        assertEquals(2, live.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoUpcomingMatch).getVisibility());

        write(DATA);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefresh);
        // pull only calls the listener, so the spinner is turned on by hand; its being off
        // afterwards shows that the answer handler clears it.
        refresh.setRefreshing(true);
        pull(refresh);
        settle();

        assertEquals(1, live.getAdapter().getCount());
        assertEquals("Eagles vs Wolves", row(upcoming, 0, R.id.txtMatchTitle));
        assertEquals(View.GONE, activity.findViewById(R.id.txtNoUpcomingMatch).getVisibility());
        assertFalse(refresh.isRefreshing());

        // (?s) lets the dot span line breaks, and the lazy .*? stops at the first "]," which
        // closes the matches array in DATA, leaving an empty array.
        write(DATA.replaceAll("(?s)\"matches\": \\[.*?\\],", "\"matches\": [],"));
        pull(refresh);
        settle();
        // An empty answer removes the adapters rather than installing empty ones.
        assertEquals(null, live.getAdapter());
        assertEquals(null, upcoming.getAdapter());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoLiveMatch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoUpcomingMatch).getVisibility());

        // With the server stopped the refresh fails, and the spinner must still be turned off.
        server.stop(0);
        refresh.setRefreshing(true);
        pull(refresh);
        settle();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void promoCardAndCommentBoxOpenTheirLinks() throws Exception {
        MainActivity activity = start();
        View card = activity.findViewById(R.id.customAdViewLayout);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("Promo", text(card, R.id.customAdTitle));
        assertEquals("Promo text", text(card, R.id.adDetailCustom));

        card.performClick();
        // The item's url is a package name, which the click must turn into a store details link
        // for that id.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promo",
                shadowOf(activity).getNextStartedActivity().getDataString());

        TextView comment = activity.findViewById(R.id.txtComment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        assertEquals("Say hello", comment.getText().toString());
        comment.performClick();
        assertEquals("https://example.com/hello", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void answerWithoutItemsOrMessageHidesCardAndComment() throws Exception {
        // Without (?s) the greedy .* stays on one line and reaches the last ] there, so only
        // addList is emptied and messageShow stays true.
        write(DATA.replaceAll("\"addList\": \\[.*\\]", "\"addList\": []"));
        MainActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.customAdViewLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtComment).getVisibility());

        // This writes the full DATA again, promo item included, so only the comment's visibility
        // changes between the two answers.
        write(DATA.replace("\"messageShow\": true", "\"messageShow\": false"));
        pull(activity.findViewById(R.id.swipeRefresh));
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.txtComment).getVisibility());
    }

    @Test
    public void rateOpensTheStoreAppWhenItIsThere() throws Exception {
        // A resolvable store activity is registered for the market URI, so the rate click must
        // address that package explicitly.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "StoreActivity";
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renronia")), store);
        MainActivity activity = start();

        activity.findViewById(R.id.containerRate).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.renronia", intent.getDataString());
        assertEquals("com.android.vending", intent.getComponent().getPackageName());
    }

    @Test
    public void firstRunPromptShowsOnceAndShareButtonShares() throws Exception {
        MainActivity activity = start();
        String prompt = activity.getString(R.string.share_content);
        // The first dialog shown in this test must be the first-run prompt, which cannot be
        // cancelled and hides its cancel button.
        Dialog first = ShadowDialog.getShownDialogs().get(0);
        assertEquals(prompt, text(content(first), R.id.txtDescription));
        assertFalse(shadowOf(first).isCancelable());
        assertEquals(View.GONE, first.findViewById(R.id.btnCancel).getVisibility());
        start();
        // A second start in the same test must not show the prompt again, so exactly one shown
        // dialog carries its text.
        assertEquals(1, dialogsSaying(prompt));

        activity.findViewById(R.id.btnShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.share_string), text(content(share), R.id.txtDescription));
        share.findViewById(R.id.btnDone).performClick();
        // With no special package installed, Done opens a chooser that wraps an ACTION_SEND
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once a package with that name is installed, the intent that Done starts is aimed at that
        // package.
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        activity.findViewById(R.id.btnShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());

        activity.findViewById(R.id.btnShare).performClick();
        share = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and starts nothing.
        share.findViewById(R.id.btnCancel).performClick();
        assertFalse(share.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dmcaButtonShowsTheNotice() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.btnDmca).performClick();
        Dialog dmca = ShadowDialog.getLatestDialog();
        assertEquals("DMCA", text(content(dmca), R.id.txtTitle));
        assertEquals(activity.getString(R.string.dmca_desc), text(content(dmca), R.id.txtDescription));
        dmca.findViewById(R.id.btnDone).performClick();
        assertFalse(dmca.isShowing());
    }

    @Test
    public void offlineShowsTheDialogAndRetrySendsOnlyOnceOnline() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is what makes the app treat the device as offline here; the
        // earlier value is kept so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.pause().resume();
        assertFalse(loading.isShowing());
        // The offline dialog is the one shown dialog that has a btnRetry view.
        Dialog offline = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.btnRetry) != null).findFirst().get();
        assertTrue(offline.isShowing());

        // Retrying while still offline shows the custom snack toast and sends nothing, so the live
        // list stays without an adapter.
        offline.findViewById(R.id.btnRetry).performClick();
        settle();
        assertEquals("Please turn on your Internet connection to continue!",
                text(ShadowToast.getLatestToast().getView(), R.id.txtSnack));
        assertEquals(null, ((ListView) activity.findViewById(R.id.liveMatchList)).getAdapter());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        offline.findViewById(R.id.btnRetry).performClick();
        settle();
        assertFalse(offline.isShowing());
        // One successful retry closes the dialog and fills the live list with DATA's single live
        // match.
        assertEquals(1, ((ListView) activity.findViewById(R.id.liveMatchList)).getAdapter().getCount());
    }

    @Test
    public void bannerShowsOnceLoaded() throws Exception {
        // start has settled requests and main-thread work, so the banner's visibility is read
        // after its load has run.
        assertEquals(View.VISIBLE, start().findViewById(R.id.adView).getVisibility());
    }
}
