/*
 * Checks that the image viewer fills its banner container while no purchase is stored and leaves
 * it empty once one is. ImageViewerActivity.open is called with a one-file list and a no-op
 * callback before any viewer is built. The purchase is then written to the "purchase" preferences
 * under "state", and a fresh viewer is counted again.
 */
package screens;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import app.storage.StoragePaths;
import mibevan.whatsdelete.bussiness.AppActivities.ImageViewerActivity;
import utils.ChatMediaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import xcoders.whatsdelete.bussiness.R;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void bannerLoadsOnlyForUnpaidUsers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File image = ScreenTestSupport.put(StoragePaths.imagesDir, "banner.jpg", 1_000_000L);
        ImageViewerActivity.open(app, new ArrayList<>(Collections.singletonList(image)), 0, (f, m) -> { });
        // One child in f_bannerad means the banner was loaded for an unpaid user.
        assertEquals(1, bannerViews());

        // commit() writes synchronously, so the viewer built next already sees "Purchased".
        app.getSharedPreferences("purchase", Context.MODE_PRIVATE).edit().putString("state", "Purchased").commit();
        assertEquals("Purchased", ChatMediaHelper.getPurchaseState(app));
        assertEquals(0, bannerViews());
    }

    /**
     * Builds a new viewer on each call, so the purchase state is read again at setup; a child
     * count of 0 means no banner view was added.
     */
    private static int bannerViews() {
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class).setup().get();
        FrameLayout container = viewer.findViewById(R.id.f_bannerad);
        return container.getChildCount();
    }
}
