/*
 * Robolectric tests for the wave-notification offer dialog. One test launches Main with a
 * notification extra and checks the shown dialog, its store link, its dismissal, and that it also
 * works as an embedded fragment. The other checks which layout each Remote Config value of
 * split_offer_dialog selects.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WaveNotificationDialogTest {

    @Test
    public void mainShowsOfferThatOpensStoreAndDismissesAndEmbeds() {
        // Sets up PicassoProvider before any view asks Picasso for the offer image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
                .putExtra("extra_notification_data", new WaveNotification("com.example.game", "game.png", "Try the game"));
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // Runs posted main-thread work, so the dialog that Main shows is committed before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog");
        View view = dialog.getView();
        // The root view's tag names the inflated layout variant; v1 is the first, default layout.
        assertEquals("v1", view.getTag());
        assertEquals("Try the game", ((TextView) view.findViewById(R.id.title)).getText().toString());

        view.findViewById(R.id.download_button).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The referrer is URL-encoded: utm_source is the app's package name, as ReferrerSource
        // gives it, and utm_medium is notification, joined by an encoded &.
        assertEquals("market://details?id=com.example.game&referrer=utm_source%3Dcom.privolor.keyboard.theme.supercolor"
                + "%26utm_medium%3Dnotification", store.getDataString());

        // The dismiss click removes the fragment once pending transactions run, which is why the
        // check comes after idling.
        view.findViewById(R.id.dismiss_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog"));

        // A new instance with the same arguments, added into android.R.id.content, shows the
        // fragment as a plain embedded view; it must still pick the v1 layout.
        DialogFragment embedded = new WaveNotificationDialog();
        embedded.setArguments(dialog.getArguments());
        // commitNow creates the view at once, so requireView works on the next line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, embedded).commitNow();
        assertEquals("v1", embedded.requireView().getTag());
    }

    @Test
    public void remoteConfigPicksVariantAndFallsBackToFirst() throws Exception {
        assertEquals(R.layout.pop_up_layout_v2, variantFor("v2"));
        assertEquals(R.layout.pop_up_layout_v3, variantFor("v3"));
        // An unknown value and the empty string both fall back to the first layout.
        assertEquals(R.layout.pop_up_layout, variantFor("v9"));
        assertEquals(R.layout.pop_up_layout, variantFor(""));
    }

    /**
     * Sets the value as a Remote Config default, waits for that task to finish, then asks
     * SplitOfferVariant which layout id it maps to.
     */
    private static int variantFor(String value) throws InterruptedException {
        Task<Void> task = FirebaseRemoteConfig.getInstance()
                .setDefaultsAsync(Collections.singletonMap("split_offer_dialog", value));
        // The task completes through main-looper work, so the loop idles the looper and sleeps
        // briefly until it is done; the loop has no timeout.
        while (!task.isComplete()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return SplitOfferVariant.fetchVariant().layoutId;
    }
}
