/*
 * Checks the wallpaper carousel inside Main against a TestServer that holds sea as the paired
 * wallpaper, two pages of the all list (forest and premium gold, then moon), preview images and
 * the sea package zip. The constructor seeds all of this, builds Main, waits, and takes the
 * fragment in R.id.main_content. Each test then drives that fragment by scrolling its RecyclerView
 * and clicking the action text. The selected wallpaper, the position and the apply count are read
 * back from the default SharedPreferences.
 */
package wallpaper.carousel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.TestServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class WallpapersCarouselFragmentTest {
    private final TestServer server = new TestServer();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final ActivityController<Main> controller;
    private final Fragment carousel;

    public WallpapersCarouselFragmentTest() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        server.put("/config.json", "{\"pairedLW\": " + wallpaper("sea", 0) + "}");
        server.put("/wallpapers/all/0.json", "[" + wallpaper("forest", 0) + ", " + wallpaper("gold", 1) + "]");
        server.put("/wallpapers/all/1.json", "[" + wallpaper("moon", 0) + "]");
        // Only sea and forest have preview images; forest reuses sea's bytes, which come from the
        // app's placeholder drawable.
        server.files.put("/sea.png", Files.readAllBytes(Paths.get("src/main/res/drawable/placeholder_the_sea.png")));
        // Only sea's package is served, at the path its resource field names; no other wallpaper
        // can be downloaded.
        server.files.put("/res/com.privolor.livewallpaper.sea.zip", TestServer.zip("video"));
        server.files.put("/forest.png", server.files.get("/sea.png"));
        controller = Robolectric.buildActivity(Main.class).setup();
        TestServer.settle();
        carousel = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /**
     * Builds one wallpaper JSON object; for example, wallpaper("gold", 1) gives shortname gold,
     * isPremium 1, gold.png, gold.mp4 and resource res/com.privolor.livewallpaper.gold.zip.
     */
    private static String wallpaper(String name, int premium) {
        return "{\"shortname\": \"" + name + "\", \"isPremium\": " + premium + ", \"preview_img\": \"" + name
                + ".png\", \"preview_video\": \"" + name + ".mp4\", \"resource\": \"res/com.privolor.livewallpaper." + name + ".zip\"}";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private View view(int id) {
        return carousel.requireView().findViewById(id);
    }

    /**
     * Waits after the click so that the dialog or activity it opens is in place before assertions.
     */
    private void clickAction() throws InterruptedException {
        view(R.id.action_text).performClick();
        TestServer.settle();
    }

    @Test
    public void pagesShowPairedFirstLoadMoreAndShowAdOnlyWhenLoaded() throws Exception {
        RecyclerView list = (RecyclerView) view(R.id.carousel_view);
        // Three items: paired sea first, then forest and gold from page 0; moon on page 1 is not
        // loaded yet.
        assertEquals(3, list.getAdapter().getItemCount());
        // At start the paired wallpaper is the selected one, saved with an lw_ prefix.
        assertEquals("lw_sea", prefs.getString("last_selected_wallpaper", null));
        // Sea's package is not unpacked yet, so the action offers Download.
        assertEquals("Download", ((TextView) view(R.id.action_text)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.ad_container).getVisibility());
        // The headline comes from the AdLoader stub, which answers every load with the same test
        // ad.
        assertEquals("Test Ad", ((TextView) view(R.id.ad_headline)).getText().toString());

        list.scrollToPosition(1);
        TestServer.settle();
        assertEquals(View.VISIBLE, view(R.id.action_text).getVisibility());

        // Centring position 2, the last loaded item, loads page 1 and adds moon (3 + 1 = 4 items);
        // the position is saved as lw_2.
        list.scrollToPosition(2);
        TestServer.settle();
        assertEquals("lw_2", prefs.getString("last_selected_position", null));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, view(R.id.ad_container).getVisibility());
    }

    @Test
    public void actionOpensDialogByWallpaperState() throws Exception {
        // Sea is centred at start, so the first click opens the download dialog; runDownload then
        // finishes the fetch and the action turns to Apply.
        clickAction();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("DownloadThemeDialogBSD"));
        TestServer.runDownload();
        assertEquals("Apply", ((TextView) view(R.id.action_text)).getText().toString());

        // Applying opens the live wallpaper chooser, and the apply is counted in
        // wallpapers_applied only once the activity has paused and resumed.
        clickAction();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        controller.pause().resume();
        assertEquals(1, prefs.getInt("wallpapers_applied", 0));

        // commit rather than apply, so the flag is written before the next click reads it.
        prefs.edit().putBoolean("apply_unlocked", false).commit();
        clickAction();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("WallpapersCarousel"));

        ((RecyclerView) view(R.id.carousel_view)).scrollToPosition(2);
        TestServer.settle();
        // Position 2 is gold, the premium wallpaper, so its action opens PremiumWallpaperDialog in
        // the carousel's child fragment manager.
        clickAction();
        assertNotNull(carousel.getChildFragmentManager().findFragmentByTag("PremiumWallpaperDialog"));
    }
}
