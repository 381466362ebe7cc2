/*
 * Follows the first-launch path through the consent screen, the StartActivity router and the
 * three-page intro with its sign-in and sign-up buttons. The router chooses its target from the
 * Parse session and the passcode preferences. The last test changes those preferences one step at
 * a time and checks each resulting route.
 */
package com.obrevio.hourskeeper.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrevio.hourskeeper.MainActivity;
import com.obrevio.hourskeeper.TestData;
import com.obrevio.hourskeeper.tool.Utils;
import com.obrevio.hourskeepernew.R;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeLeadsThroughTheRouterToTheIntro() throws Exception {
        ParseUser.logOut();
        StartBeforeUsing consent = Robolectric.buildActivity(StartBeforeUsing.class).setup().get();
        String text = ((TextView) consent.findViewById(R.id.privacy_policy)).getText().toString();
        // The consent text must mention both the Privacy Policy and the Terms of Use.
        assertTrue(text.contains("Privacy Policy") && text.contains("Terms of Use"));

        // Clicking re16 finishes the consent screen and starts the router; with no user signed in,
        // the router finishes at once and opens the intro.
        consent.findViewById(R.id.re16).performClick();
        assertTrue(consent.isFinishing());
        StartActivity router = Screens.next(consent);
        assertTrue(router.isFinishing());
        LoginActivity intro = Screens.next(router);

        ViewPager pager = intro.findViewById(R.id.start_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping to page 1 without animation and then idling lets the pager attach its pages.
        // Child order need not follow page order, so the captions of every attached page are
        // joined and searched.
        pager.setCurrentItem(1, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String captions = "";
        for (int i = 0; i < pager.getChildCount(); i++) {
            captions += ((TextView) pager.getChildAt(i).findViewById(R.id.big_tv)).getText();
        }
        assertTrue(captions.contains("Sign in with Parse account"));

        intro.findViewById(R.id.sign_in).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.findViewById(R.id.sign_up).performClick();
        assertEquals(SignUpActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // Once past the router, the consent screen forwards at once.
        StartBeforeUsing again = Robolectric.buildActivity(StartBeforeUsing.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(StartActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeCloses() {
        StartBeforeUsing consent = Robolectric.buildActivity(StartBeforeUsing.class).setup().get();
        // Clicking re17 closes the consent screen without starting anything.
        consent.findViewById(R.id.re17).performClick();
        assertTrue(consent.isFinishing());
        assertNull(shadowOf(consent).getNextStartedActivity());
    }

    @Test
    public void signedInUserIsRoutedByPasscodeState() throws Exception {
        // A signed-in user with no passcode goes to the main screen, and a stored passcode sends
        // the user to the check instead. Adding flag_passcode 1 while the passcode is still set
        // leads to the lockout. Logging out leads to the intro even though those preferences
        // remain.
        TestData.signUp();
        assertEquals(MainActivity.class, route());

        SharedPreferences sp = Utils.getSharedPreferences(TestData.app());
        sp.edit().putString("passcode", "1234").commit();
        assertEquals(CheckPassCodeActivity.class, route());

        sp.edit().putInt("flag_passcode", 1).commit();
        assertEquals(PassCodeErrorActivity.class, route());

        ParseUser.logOut();
        assertEquals(LoginActivity.class, route());
    }

    /**
     * Builds a router, checks that it finished, and returns the class of the screen it started.
     */
    private static Class<?> route() throws Exception {
        StartActivity router = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(router.isFinishing());
        return Class.forName(shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }
}
