/*
 * Shows the first-run privacy screen. It hides the start button, the declaration text and the join
 * container, then about 400 ms later slides and fades seven views in one after another. The
 * presenter is built with this activity as its view, so setText fills the description, and it
 * records the user's choices. Tapping start stores the join checkbox state, agrees, posts the
 * decision, detaches and opens IndexActivity. Tapping the policy or join text opens
 * UserProtocolActivity with the skip flag set and finishes this screen. Returning from that page
 * starts this screen again.
 */
package com.jb.networkprotector.function.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.homex.IndexActivity;

import unnamed.BezierInterpolator;
import unnamed.PrivacyContract;
import unnamed.PrivacyModel;
import unnamed.PrivacyPresenterImpl;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener, PrivacyContract.TextView2 {

    private TextView policyText;
    private TextView startButton;
    private View iconView;
    private View nameView;
    private TextView descText;
    private TextView declarationText;
    private View joinUepContainer;
    private TextView joinUepText;
    private CheckBox joinUepCheckBox;

    private PrivacyContract.PrivacyPresenter presenter;

    /**
     * Together these flags let the entry animation survive a pause. Done is set when the runnable
     * runs. Cancelled is set only if onPause comes first, and onResume then posts the runnable
     * again.
     */
    private boolean entryAnimationDone;
    private boolean entryAnimationCancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        policyText = (TextView) findViewById(R.id.private_policy_tv);
        startButton = (TextView) findViewById(R.id.start_btn);
        if (startButton != null) {
            startButton.setVisibility(View.INVISIBLE);
        }
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.name);

        descText = (TextView) findViewById(R.id.desc);
        declarationText = (TextView) findViewById(R.id.declaration);
        if (declarationText != null) {
            declarationText.setVisibility(View.INVISIBLE);
        }

        joinUepContainer = findViewById(R.id.join_uep_container);
        if (joinUepContainer != null) {
            joinUepContainer.setVisibility(View.INVISIBLE);
        }
        joinUepCheckBox = (CheckBox) findViewById(R.id.join_uep_cb);
        if (joinUepCheckBox != null) {
            // The join option starts checked, so the start button stores true unless the user
            // unchecks it.
            joinUepCheckBox.setChecked(true);
        }
        joinUepText = (TextView) findViewById(R.id.join_uep_tv);
        if (joinUepText != null) {
            joinUepText.setOnClickListener(this);
        }

        policyText.setOnClickListener(this);
        startButton.setOnClickListener(this);

        setButtonsEnabled(true);

        // Entry animation begins 400 ms after creation; onPause clears the main queue, so leaving
        // within that window cancels it until onResume posts it again.
        TheApplication.postToMainDelayed(entryAnimation, 400);

        // The static labels are filled before the presenter is created, so they exist before any
        // presenter call.
        applyTexts();

        // The activity passes itself as the presenter's view, and setText at the bottom is the
        // callback that fills descText.
        presenter = new PrivacyPresenterImpl(this, new PrivacyModel());
        presenter.showPrivacyText();
    }

    @Override
    public void onClick(View view) {
        // A tap that the inherited helper reports as a fast click on the same view id is dropped
        // before any navigation.
        if (helper != null && helper.isFastClick(view.getId())) {
            return;
        }
        if (view.equals(policyText)) {
            // The policy and join links pass true, and this screen finishes. UserProtocolActivity
            // uses that flag to start this screen again when its page is closed.
            UserProtocolActivity.openPrivacyPolicy(this, true);
            finish();
        } else if (view.equals(joinUepText)) {
            UserProtocolActivity.openUserExperience(this, true);
            finish();
        } else if (view.equals(startButton)) {
            // Order matters: the join choice is stored before agreePrivacy(), and detach() runs last,
            // after the final presenter calls.
            presenter.setJoinUserExperience(joinUepCheckBox.isChecked());
            presenter.agreePrivacy();
            presenter.postPrivacyDecision();
            presenter.detach();
            launchIndex();
        }
    }

    /**
     * The action string tags the entrance for IndexActivity. finish() removes the privacy screen,
     * so back from the index does not return here.
     */
    private void launchIndex() {
        Intent intent = new Intent(this, IndexActivity.class);
        intent.setAction("extra_entrance_privacy");
        overridePendingTransition(R.anim.aty_enter, R.anim.aty_exit);
        startActivity(intent);
        finish();
    }

    public void applyTexts() {
        declarationText.setText(R.string.law_one_setting_about);
        startButton.setText(R.string.private_start);
        // These strings contain markup, and Html.fromHtml turns it into styled text for the links.
        policyText.setText(Html.fromHtml(getString(R.string.privacy_start_by_agree_policy)));
        joinUepText.setText(Html.fromHtml(getString(R.string.private_join_uep)));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Queued main-thread work is cleared, including an entry animation that has not started
        // yet. Without the flag below it would never run.
        TheApplication.clearMainQueue();
        if (!entryAnimationDone) {
            entryAnimationCancelled = true;
        }

        // Running entry animations are cleared so none keep playing while the screen is paused.
        animateViews(false);
    }

    private final Runnable entryAnimation = new Runnable() {
        @Override
        public void run() {
            // The done flag is set before animating, so a later onPause does not mark the
            // animation as cancelled.
            entryAnimationDone = true;
            animateViews(true);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The runnable is posted again only when a pause cancelled it before it ran. For example,
        // leaving at 200 ms sets cancelled, and resuming posts it again with a full 400 ms delay.
        if (entryAnimationCancelled && !entryAnimationDone) {
            entryAnimationCancelled = false;
            TheApplication.postToMainDelayed(entryAnimation, 400);
        }
    }

    @Override
    protected void onDestroy() {
        // This runs on every destruction, whichever path finished the screen.
        presenter.postPrivacyDecision();

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onBackPressed() {
        // Without the privacy agreement, the screen is simply finished instead of taking
        // the default back behaviour.
        if (!presenter.isPrivacyAgreed()) {
            finish();
        } else {
            super.onBackPressed();
        }
        presenter.postPrivacyDecision();
        presenter.detach();
    }

    /**
     * Selecting the policy text drives its selected-state styling. The start button's enabled
     * state follows the same flag.
     */
    private void setButtonsEnabled(boolean enable) {
        policyText.setSelected(enable);
        startButton.setEnabled(enable);
    }

    /**
     * The view slides up from one parent height below to its own place while fading from 0 to 1.
     * Both effects last 1500 ms and share one Bezier interpolator. fillAfter keeps the final
     * position and opacity once the animation ends.
     */
    private AnimationSet createEnterAnimation() {
        AnimationSet set = new AnimationSet(getApplicationContext(), null);

        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT, 0);

        translateAnimation.setDuration(1500);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1500);

        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        BezierInterpolator bezierInterpolator = new BezierInterpolator(0f, 1f, 0f, 1f);
        set.setInterpolator(bezierInterpolator);
        set.setFillAfter(true);

        return set;
    }

    /**
     * With true, each view becomes visible and gets its own animation set, because each set
     * carries a different start offset. With false, only the running animations are cleared.
     */
    private void animateViews(boolean animate) {
        View[] views = new View[]{ iconView, nameView, descText, startButton, joinUepContainer, policyText, declarationText };
        for (int i = 0; i < views.length; ++i) {
            final View v = views[i];
            if (animate) {
                v.setVisibility(View.VISIBLE);
                AnimationSet animationSet = createEnterAnimation();
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Visibility is set again when the delayed animation actually starts,
                        // because up to 360 ms can pass after startAnimation.
                        v.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Offsets grow by 60 ms per view in array order. The icon starts at 0 ms and the
                // declaration, at index 6, starts at 360 ms, so it finishes at about 1860 ms.
                animationSet.setStartOffset(60 * i);
                v.startAnimation(animationSet);
            } else {
                v.clearAnimation();
            }
        }
    }

    @Override
    public void setText(String content) {
        descText.setText(content);
    }
}
