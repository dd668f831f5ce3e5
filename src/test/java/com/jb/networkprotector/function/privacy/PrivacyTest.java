package com.jb.networkprotector.function.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jb.networkprotector.HomeStart;
import com.jb.networkprotector.HostStart;
import com.jb.networkprotector.R;
import com.jb.networkprotector.homex.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** First-run consent, the privacy policy page and the way back to home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrivacyTest {

    @Test
    public void firstRunAsksConsentThenOpensHome() throws Exception {
        IndexActivity home = HomeStart.launch();
        HostStart.allowRegisteredSubscribers();
        // With nothing agreed, home finishes at once and starts the consent page.
        assertTrue(home.isFinishing());
        PrivacyActivity privacy = HomeStart.start(PrivacyActivity.class, shadowOf(home).getNextStartedActivity());
        HomeStart.idle(privacy, 2000);
        // A hand-drawn frame doesn't advance view Animations; show their end state.
        for (int id : new int[]{R.id.icon, R.id.name, R.id.desc, R.id.start_btn, R.id.join_uep_container,
                R.id.private_policy_tv, R.id.declaration}) {
            privacy.findViewById(id).clearAnimation();
        }
        HomeStart.screenshot(privacy, "privacy.png");
        // The start button is visible once the page's entrance has run.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.start_btn).getVisibility());

        privacy.findViewById(R.id.private_policy_tv).performClick();
        Intent policy = shadowOf(privacy).getNextStartedActivity();
        // Type 2 opens the privacy policy, whose URL is checked below.
        assertEquals(2, policy.getIntExtra("protocol_type", 0));
        UserProtocolActivity terms = HomeStart.start(UserProtocolActivity.class, policy);
        HomeStart.screenshot(terms, "privacy_policy.png");
        assertEquals(terms.getString(R.string.law_setting_about_url),
                shadowOf((android.webkit.WebView) terms.findViewById(R.id.activity_user_protocol_webview)).getLastLoadedUrl());
        // Back from the policy starts the consent page anew rather than returning to the old one.
        terms.findViewById(R.id.activity_user_protocol_title_icon).performClick();
        privacy = HomeStart.start(PrivacyActivity.class, shadowOf(terms).getNextStartedActivity());
        // Reading the policy does not count as consent.
        assertFalse(PrivacyStore.isPrivacyAgreed());

        privacy.findViewById(R.id.start_btn).performClick();
        assertTrue(PrivacyStore.isPrivacyAgreed());
        Intent index = shadowOf(privacy).getNextStartedActivity();
        // Home opened with this action stays open, unlike on the first launch.
        assertEquals("extra_entrance_privacy", index.getAction());
        assertFalse(HomeStart.start(IndexActivity.class, index).isFinishing());
    }
}
