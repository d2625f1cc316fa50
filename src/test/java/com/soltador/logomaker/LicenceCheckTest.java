package com.soltador.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The signing-certificate check that the screens behind AppBaseActivity run on create: this
 * build's certificate is not the release one, so each screen closes and the piracy screen
 * explains why and sends the user to the store.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    @Test public void eachCheckedScreenClosesIntoPiracyScreenWhoseOkOpensTheStore() {
        Intent start = TestSupport.firstRun();
        Intent piracy = null;
        for (Class<? extends Activity> type : Arrays.asList(
                MainActivity.class, EditActivity.class, LogoViewActivity.class)) {
            Activity activity = Robolectric.buildActivity(type,
                    new Intent(start).setClass(TestSupport.app(), type).putExtra("IS_FIREBASE", false))
                    .setup().get();
            assertTrue(type.getName(), activity.isFinishing());
            piracy = shadowOf(activity).getNextStartedActivity();
            assertEquals(PiracyActivity.class.getName(), piracy.getComponent().getClassName());
            assertEquals("SNV", piracy.getStringExtra(PiracyActivity.ERROR_NAME));
        }

        PiracyActivity screen = Robolectric.buildActivity(PiracyActivity.class, piracy).setup().get();
        assertEquals("This copy is not licensed (SNV)", text(screen, R.id.pirated_title));
        assertTrue(text(screen, R.id.pirated_message).contains(
                "Please install the genuine app from Google Play. This copy is not licensed (SNV)."));
        screen.findViewById(R.id.piracy_ok).performClick();
        TestSupport.idle(0); // lets Butterknife take clicks again (its debounce is process-wide)
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.soltador.logomaker", store.getDataString());
        assertTrue(screen.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
