/*
 * Animates a WaveView by driving three of its float properties with reflection-based
 * ObjectAnimators that play together in one AnimatorSet. The wave shift loops, the water level
 * rises once, and the amplitude swings back and forth. The set is built once in the constructor,
 * show() turns the wave on and starts it, and hide() ends it.
 */
package com.jb.networkprotector.function.flowmanagement.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimator {

    private AnimatorSet animatorSet;
    private WaveView waveView;

    public WaveAnimator(WaveView waveView){
        this.waveView=waveView;
        initAnimators();
    }

    private void initAnimators(){
        List<Animator> animatorList = new ArrayList<>();
        // ObjectAnimator finds setWaveShiftRatio(float) on WaveView by name, so renaming that
        // setter breaks this animator without a compile error; the shift restarts at 0 every
        // second at constant speed.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(waveShiftAnim);
        // Runs once: the level rises from 0 to 0.2 over ten seconds, slowing toward the end, and
        // then stays there.
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, 0.2f);
        waterLevelAnim.setDuration(10000);
        waterLevelAnim.setInterpolator(new DecelerateInterpolator());
        animatorList.add(waterLevelAnim);
        // REVERSE makes the amplitude go from 0.03 to 0.05 in five seconds and back again,
        // forever.
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.03f, 0.05f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animatorList.add(amplitudeAnim);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
    }

    public void show(){
        waveView.setShowWave(true);
        if(animatorSet!=null){
            animatorSet.start();
        }
    }

    /**
     * Only ends the set; the wave display flag set in show() stays on.
     */
    public void hide(){
        if(animatorSet!=null){
            animatorSet.end();
        }
    }
}
