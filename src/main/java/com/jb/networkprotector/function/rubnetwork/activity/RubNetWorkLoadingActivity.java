/*
 * Checks the connection before the device scan page opens. onCreate builds a
 * ConnectionWatchPresenterImpl from a ConnectionChecker and this view and asks it for a result,
 * and the presenter then drives the page through the view callbacks. The layout is set only in
 * showFailure, showRetry spins two circles in opposite directions, and finishCheck opens
 * RubNetWorkActivity and closes this page.
 */
package com.jb.networkprotector.function.rubnetwork.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;

import unnamed.ConnectionChecker;
import unnamed.ConnectionWatchContract;
import unnamed.ConnectionWatchPresenterImpl;
import unnamed.ViewFinder;

public class RubNetWorkLoadingActivity extends BaseActivity implements ConnectionWatchContract.ConnectionWatchView {

    private ObjectAnimator rotateAnimator;
    private ObjectAnimator rotateBgAnimator;
    private View circle, circleBg;
    private ConnectionWatchContract.ConnectionWatchPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ConnectionWatchPresenterImpl(new ConnectionChecker(),this);
        presenter.onCheckResult();
    }

    @Override
    public void showFailure() {
        setContentView(R.layout.activity_rub_loading);
        circle = ViewFinder.find(this, R.id.activity_rub_load_circle);
        circleBg = ViewFinder.find(this, R.id.activity_rub_load_circle_cirquebg);
    }

    @Override
    public void showRetry() {
        // circle and circleBg are assigned only in showFailure, so this method relies on
        // showFailure having run first.
        rotateAnimator = ObjectAnimator.ofFloat(circle, "rotation", 0, 360);
        rotateBgAnimator = ObjectAnimator.ofFloat(circleBg, "rotation", 0, -360);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());

        rotateBgAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateBgAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateBgAnimator.setDuration(1000);
        rotateBgAnimator.setInterpolator(new LinearInterpolator());

        // Each one-second turn of the front circle asks the presenter to start a new check, so
        // checks repeat until this animator is cancelled or its listeners are removed.
        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (presenter != null) {
                    presenter.start();
                }
            }
        });
        rotateAnimator.start();
        rotateBgAnimator.start();
    }

    @Override
    public void showSuccess() {
        // Only the front circle is stopped here. rotateBgAnimator keeps turning until
        // cancelAnimators runs.
        rotateAnimator.cancel();
    }

    @Override
    public void finishCheck() {
        // The next page is started first; this one then releases its presenter, stops the spinners
        // and finishes.
        startActivity(new Intent(this, RubNetWorkActivity.class));
        if (presenter != null) {
            presenter.destroy();
        }
        cancelAnimators();
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (presenter != null) {
            presenter.destroy();
        }
        cancelAnimators();
    }

    private void cancelAnimators() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Listeners are removed so that no further repeat callback reaches the presenter after
            // it has been destroyed.
            rotateAnimator.removeAllListeners();
        }
        if (rotateBgAnimator != null) {
            rotateBgAnimator.cancel();
        }
    }
}
