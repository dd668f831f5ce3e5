/*
 * Drives a firewall status screen whose look follows the "key_firewall_on" flag in ConfigStore. On
 * resume it refreshes texts, the umbrella image and a radial background, and starts two pulsing
 * rings when the firewall is on. The first refresh defers to a posted runnable that measures the
 * layout, sizes the rings, records window positions and may then show a guide dialog. A
 * question-mark button expands or collapses a guide panel through two 200 ms animators that share
 * one frame routine and the isExpanded flag. Clicks open the detail or record screens or finish
 * the activity; opening detail also registers an event-bus listener that onResume or onDestroy
 * remove.
 */
package com.jb.networkprotector.newfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.common.ui.UmbrellaStandView;
import com.jb.networkprotector.function.firewall.activity.FirewallDetailActivity;
import com.jb.networkprotector.function.firewall.activity.FirewallRecordActivity;
import com.jb.networkprotector.manager.ConfigStore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.MainEvent;
import unnamed.MainThreadSubscriber;
import unnamed.ChannelUtils;
import unnamed.DensityUtils;
import unnamed.Logger;
import unnamed.AppUtils2;
import unnamed.ScreenUtils;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.ViewUtils;

/**
 * Activity that is its own click listener for the open button, the ring circle, the detail and
 * record rows, the back button and the title.
 */
public class Firewall extends BaseActivity implements View.OnClickListener{
    private TextView openText;
    private FrameLayout circleContainer;
    private View ring1View;
    private View ring2View;
    private ImageView questionMarkView;
    private ImageView crossMarkView;
    private FrameLayout questionMarkContainer;

    private LinearLayout onOperateContainer;
    private LinearLayout guideContainer;
    private UmbrellaStandView umbrellaView;
    private UmbrellaStandView guideUmbrellaView;
    private RelativeLayout rootLayout;
    private TextView statusText;
    private TextView statusDescText;
    private TextView describeText;
    private View guideContainerBg;
    private RelativeLayout guideViewContainer;
    private View dividingLine;

    /**
     * Values sent as the "param_entrance_key" extra to the detail screen: 1 from the circle or
     * open button, 2 from the detail row.
     */
    private static final int FIREWALL_ENTRANCE_KEY_WITHOUT_CHOICE_BOX = 1;
    private static final int FIREWALL_ENTRANCE_KEY_WITH_CHOICE_BOX = 2;

    /**
     * True while the guide panel is shown or opening. Both panel animators set it, and the ring
     * update listeners skip their frames while it is true.
     */
    private boolean isExpanded = false;
    /**
     * Set only by onLayoutReady. Until then refreshState posts the measuring runnable instead of
     * painting the background directly, and startRingAnimations does nothing.
     */
    private boolean hasLayout;
    private ValueAnimator ring2Animator;
    private ValueAnimator ring1Animator;
    /**
     * Last scale value each ring applied. Both start at 0, so the first update frame always passes
     * the 0.003 change test.
     */
    private float lastRing1Scale;
    private float lastRing2Scale;
    /**
     * Window coordinates of the question mark and the umbrella. Both stay null until the posted
     * layout runnable fills them; the guide dialog and the panel offsets read them.
     */
    private int[] questionMarkLocation;
    private int[] umbrellaLocation;
    private ValueAnimator openAnimator;
    private ValueAnimator closeAnimator;
    private boolean created;
    /**
     * Umbrella width divided by the ring size (umbrella width plus 400 px). It is the start scale
     * and lower bound of the ring animations and stays 0 until layout.
     */
    private float umbrellaScaleRatio;
    /**
     * Measured height of the guide container. It sets the guide background height and half of it
     * enters the slide offset of the panel animations.
     */
    private int guideContainerHeight;
    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout titleLayout;
    private FirewallGuideDialog guideDialog;

    /**
     * Listener that removes itself from the application event bus on the first MainEvent it
     * receives. openDetail registers it; onResume and onDestroy remove it if it is still
     * registered.
     */
    private final MainThreadSubscriber<MainEvent> mainThreadListener = new MainThreadSubscriber<MainEvent>() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onEventMainThread(MainEvent event) {
            TheApplication.getEventBus().unregister(this);
        }
    };


    /**
     * Binds all views and wires the listeners. Colours, texts and animations wait for refreshState
     * in onResume, because sizes are not known yet.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_firewall);
        guideDialog = new FirewallGuideDialog(this);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        openText = (TextView) findViewById(R.id.tv_firewall_open);
        onOperateContainer = (LinearLayout) findViewById(R.id.ll_firewall_on_operate_container);
        statusText = (TextView) findViewById(R.id.tv_firewall_status);
        statusText.getPaint().setAntiAlias(true);
        statusDescText = (TextView) findViewById(R.id.tv_firewall_status_desc);
        statusDescText.getPaint().setAntiAlias(true);
        umbrellaView = (UmbrellaStandView) findViewById(R.id.iv_firewall_umbrella);
        ring1View = findViewById(R.id.v_firewall_ring1);
        ring2View = findViewById(R.id.v_firewall_ring2);
        questionMarkView = (ImageView) findViewById(R.id.iv_firewall_question_mark);

        guideContainer = (LinearLayout) findViewById(R.id.ll_guide_UmbrellaStandView_container);
        guideUmbrellaView = (UmbrellaStandView) findViewById(R.id.iv_firewall_umbrella_up);
        describeText = (TextView) findViewById(R.id.tv_fire_wall_describe);
        dividingLine = findViewById(R.id.v_firewall_dividing_line);
        guideContainerBg = findViewById(R.id.v_guide_UmbrellaStandView_container_bg);
        questionMarkContainer = (FrameLayout) findViewById(R.id.fl_firewall_question_mark_container);
        crossMarkView = (ImageView) findViewById(R.id.iv_firewall_cross_mark);
        guideViewContainer = (RelativeLayout) findViewById(R.id.rl_guide_view_container);


        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        backButton = (ImageButton) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);

        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);

        // isExpanded is false at this point, so the question mark starts visible and the cross
        // hidden; applyAnimationFrame later swaps the two.
        if (isExpanded) {
            crossMarkView.setAlpha(1f);
            questionMarkView.setAlpha(0f);
        } else {
            crossMarkView.setAlpha(0f);
            questionMarkView.setAlpha(1f);
        }
        // Toggles the guide panel, unless helper.isFastClick reports a repeat on this view's id.
        questionMarkContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!helper.isFastClick(questionMarkContainer.getId())){
                    if (!isExpanded) {
                        expand();
                    } else {
                        collapse();
                    }
                }
            }
        });

        circleContainer = (FrameLayout) findViewById(R.id.fl_firewall_circle_container);
        circleContainer.setOnClickListener(this);
        openText.setOnClickListener(this);
        // The three touch listeners below dim the pressed view to 0.7 alpha and restore full alpha
        // on up or cancel.
        openText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs and onClick is reached.
                return false;
            }
        });

        LinearLayout detailLayout = (LinearLayout) onOperateContainer.findViewById(R.id.tv_firewall_detail);
        detailLayout.setOnClickListener(this);
        detailLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });

        LinearLayout recordLayout = (LinearLayout) onOperateContainer.findViewById(R.id.tv_firewall_record);
        recordLayout.setOnClickListener(this);
        recordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                return false;
            }
        });

        // refreshState returns early until this flag is set.
        created = true;
    }

    /**
     * Cancels a running open animation and drops its listeners, so that its frames and callbacks
     * cannot fight the close animation that follows.
     */
    private void collapse() {
        if (openAnimator != null) {
            openAnimator.cancel();
            openAnimator.removeAllUpdateListeners();
            openAnimator.removeAllListeners();
            openAnimator = null;
        }

        startCollapseAnimation();
    }

    /**
     * Needs the question-mark position from the layout runnable and a panel that is expanded;
     * otherwise nothing animates.
     */
    private void startCollapseAnimation() {
        if (questionMarkLocation == null || questionMarkLocation.length != 2 || !isExpanded)
            return;

        // Vertical distance the guide background slides. For example, a question mark at y 1500,
        // 189 px for dpToPx(63) and a container 600 px high give 1500 - 189 - 300 = 1011.
        final int topOffset = questionMarkLocation[1] - DensityUtils.dpToPx(63.0F) - guideContainerHeight/2;
        closeAnimator = ValueAnimator.ofFloat(1f, 0f);
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyAnimationFrame(animation, topOffset);
            }
        });
        // Clearing isExpanded at start lets the ring updates run again during the close. End and
        // cancel both bring the status texts back and hide the guide views.
        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isExpanded = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                statusDescText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                // The rings are shown again only when the firewall is on. The cancel path below
                // leaves them as they are.
                ConfigStore configStore = ConfigStore.getInstance(getApplicationContext());
                boolean isFirewallOn = configStore.getBoolean("key_firewall_on", false);
                if(isFirewallOn) {
                    ring1View.setVisibility(View.VISIBLE);
                    ring2View.setVisibility(View.VISIBLE);
                }
                guideUmbrellaView.setVisibility(View.INVISIBLE);
                guideContainerBg.setVisibility(View.INVISIBLE);
                describeText.setVisibility(View.INVISIBLE);
                dividingLine.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                statusDescText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                guideUmbrellaView.setVisibility(View.INVISIBLE);
                guideContainerBg.setVisibility(View.INVISIBLE);
                describeText.setVisibility(View.INVISIBLE);
                dividingLine.setVisibility(View.INVISIBLE);
            }
        });
        closeAnimator.setDuration(200);
        closeAnimator.start();
    }

    /**
     * Applies one frame of the panel animation. value 1 means fully expanded and 0 fully
     * collapsed; the open animator runs 0 to 1 and the close animator runs 1 to 0.
     */
    private void applyAnimationFrame(ValueAnimator valueAnimator, int guideBgTopOffset) {
        float value = (float) valueAnimator.getAnimatedValue();
        // The offset shrinks to 0 as the panel opens. With an offset of 1011 the background sits
        // 505.5 px lower at value 0.5 and in its place at value 1.
        guideContainerBg.setTranslationY(guideBgTopOffset * (1 - value));
        guideContainerBg.setScaleX(value);
        guideContainerBg.setScaleY(value);
        guideContainerBg.setAlpha(value);
        describeText.setAlpha(value);
        dividingLine.setAlpha(value);
        guideUmbrellaView.setAlpha(value);
        // The main umbrella fades out as the guide umbrella fades in, so only one of the two is
        // fully visible at either end.
        umbrellaView.setAlpha(1 - value);
        questionMarkView.setRotation(value * 360);
        questionMarkView.setAlpha(1 - value);
        // The question mark spins 0 to 360 degrees while fading out, and the cross spins from 360
        // to 0 while fading in, so each icon ends upright.
        crossMarkView.setRotation((1 - value) * 360);
        crossMarkView.setAlpha(value);
    }

    /**
     * Mirrors collapse: the close animator is cancelled and stripped first, so that its end or
     * cancel callbacks cannot undo the expansion.
     */
    private void expand() {
        if (closeAnimator != null) {
            closeAnimator.cancel();
            closeAnimator.removeAllUpdateListeners();
            closeAnimator.removeAllListeners();
            closeAnimator = null;
        }

        startExpandAnimation();
    }

    private void startExpandAnimation() {
        // Runs only from the collapsed state, and reads questionMarkLocation, so the layout
        // runnable must have run first.
        if (!isExpanded) {
            final int topOffset = questionMarkLocation[1] - DensityUtils.dpToPx(63.0F) - guideContainerHeight/2;
            openAnimator = ValueAnimator.ofFloat(0f, 1f);
            openAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame sets the flag and hides the rings again, so the ring listeners
                    // stay idle and the rings stay hidden for the whole expansion.
                    isExpanded = true;
                    ring1View.setVisibility(View.INVISIBLE);
                    ring2View.setVisibility(View.INVISIBLE);
                    applyAnimationFrame(animation, topOffset);
                }
            });
            openAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    isExpanded = true;
                    // The dividing line is blue when the firewall is on and yellow when it is off.
                    if (isFirewallOn()) {
                        dividingLine.setBackgroundColor(AppUtils2.getColor(R.color.v_firewall_dividing_line_color_blue));
                    } else {
                        dividingLine.setBackgroundColor(AppUtils2.getColor(R.color.v_firewall_dividing_line_color_yellow));
                    }
                    ring1View.setVisibility(View.INVISIBLE);
                    ring2View.setVisibility(View.INVISIBLE);
                    guideUmbrellaView.setVisibility(View.VISIBLE);
                    statusDescText.setVisibility(View.INVISIBLE);
                    statusText.setVisibility(View.INVISIBLE);
                    guideContainer.setVisibility(View.VISIBLE);
                    guideContainerBg.setVisibility(View.VISIBLE);
                    describeText.setVisibility(View.VISIBLE);
                    dividingLine.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ring1View.setVisibility(View.INVISIBLE);
                    ring2View.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    ring1View.setVisibility(View.INVISIBLE);
                    ring2View.setVisibility(View.INVISIBLE);
                }
            });
            openAnimator.setDuration(200);
            openAnimator.start();
        }
    }


    /**
     * Refreshes the view state and tries to start the rings. On the first resume the rings wait
     * for onLayoutReady. It also drops the listener that openDetail registered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
        startRingAnimations();
        if (TheApplication.getEventBus().isRegistered(mainThreadListener)) {
            TheApplication.getEventBus().unregister(mainThreadListener);
        }
    }

    /**
     * Collapses the panel and then cancels every animator. The close animation that collapse may
     * start is cancelled at once, so its cancel callback restores the status texts;
     * resetAnimations then hides the rings.
     */
    @Override
    public void onPause() {
        super.onPause();
        collapse();
        resetAnimations();
    }

    /**
     * Skipped once "key_is_firewall_guide_close" is true in ConfigStore. It is called from the
     * layout runnable, after both location arrays are set.
     */
    public void showGuide() {
        if (ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean("key_is_firewall_guide_close", false)) {
            return;
        }

        if (guideDialog != null) {
            guideDialog.showAtPosition(umbrellaLocation, questionMarkLocation);
            // The panel is collapsed after the dialog appears. collapse does nothing unless the
            // panel was expanded.
            collapse();
        }
    }

    /**
     * Unregisters the listener before super.onDestroy, then dismisses and cancels the guide dialog
     * if it is still showing.
     */
    @Override
    public void onDestroy(){
        if (TheApplication.getEventBus().isRegistered(mainThreadListener)) {
            TheApplication.getEventBus().unregister(mainThreadListener);
        }
        super.onDestroy();
        if (guideDialog != null && guideDialog.isShowing()){
            guideDialog.dismiss();
            guideDialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // ignore clicks rejected by the click guard
        if(helper != null && helper.isFastClick(v.getId())){
            return;
        }
        // Case labels are view ids: the circle and open button share a path, the back button and
        // title both finish, and unknown ids fall through with no action.
        switch (v.getId()){
            case R.id.fl_firewall_circle_container:
            // Only this path sends the "c000_wall_open" statistic, before opening detail with
            // entrance key 1.
            case R.id.tv_firewall_open:
                reportOpenEvent();
                openDetail(FIREWALL_ENTRANCE_KEY_WITHOUT_CHOICE_BOX);
                break;
            case R.id.tv_firewall_detail:
                openDetail(FIREWALL_ENTRANCE_KEY_WITH_CHOICE_BOX);
                break;
            case R.id.tv_firewall_record:
                Intent intent = new Intent(this, FirewallRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_back:
            case R.id.tv_title:
                finish();
                break;
        }
    }

    /**
     * Reads the flag fresh on each call, with false as the default when it was never stored.
     */
    private boolean isFirewallOn(){
        ConfigStore configStore = ConfigStore.getInstance(TheApplication.getAppContext());
        return configStore.getBoolean("key_firewall_on", false);
    }

    /**
     * Chooses texts, umbrella image and gradient colours from the firewall flag. The first call,
     * before hasLayout is set, posts the measuring runnable; later calls paint the background at
     * once.
     */
    private void refreshState(){
        if (!created)
            return;

        int bgStartColor = 0;
        int bgEndColor = 0;
        if(isFirewallOn()){
            onOperateContainer.setVisibility(View.VISIBLE);
            openText.setVisibility(View.GONE);
            statusText.setText(R.string.firewall_on_status);
            statusDescText.setText(R.string.firewall_on_status_desc);
            umbrellaView.setUmbrellaImg(R.drawable.umbrella_white_on,true);
            bgStartColor = ViewUtils.getColor(TheApplication.getAppContext(), R.color.firewall_on_bg_start_color);
            bgEndColor = ViewUtils.getColor(TheApplication.getAppContext(), R.color.firewall_on_bg_end_color);
        }else {
            openText.setVisibility(View.VISIBLE);
            onOperateContainer.setVisibility(View.GONE);
            statusText.setText(R.string.firewall_off_status);
            statusDescText.setText(R.string.firewall_off_status_desc);
            umbrellaView.setUmbrellaImg(R.drawable.umbrella_white_off,false);
            bgStartColor = ViewUtils.getColor(TheApplication.getAppContext(), R.color.firewall_off_bg_start_color);
            bgEndColor = ViewUtils.getColor(TheApplication.getAppContext(), R.color.firewall_off_bg_end_color);
        }

        // Layout has run, so the root bounds are valid and the gradient can be built straight
        // away.
        if(hasLayout){
            int widht = rootLayout.getTop();
            int height = rootLayout.getBottom();
            int[] colors = new int[]{
                    bgStartColor,
                    bgEndColor,
            };
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            float x = 0.5f;
            // The sum is halved in integer maths before the float division. With top 100, bottom
            // 2020 and height 1920, (2120 / 2) / 1920 gives about 0.552 of the height.
            float y = (float) ((widht + height) / 2) / rootLayout.getHeight();
            gd.setGradientCenter(x, y);
            // A radius equal to the root width lets the end colour reach the edges.
            gd.setGradientRadius(rootLayout.getWidth());
            ViewUtils.setBackground(rootLayout,gd);
        } else {
            final int finalBgStartColor = bgStartColor;
            final int finalBgEndColor = bgEndColor;
            // sizes and positions are only known once the layout has run
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    int widht = rootLayout.getTop();
                    int height = rootLayout.getBottom();
                    int[] colors = new int[]{
                            finalBgStartColor,
                            finalBgEndColor,
                    };
                    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                    float x = 0.5f;
                    float y = (float) ((widht + height) / 2) / rootLayout.getHeight();
                    gd.setGradientCenter(x, y);
                    gd.setGradientRadius(rootLayout.getWidth());
                    ViewUtils.setBackground(rootLayout,gd);

                    // Rings are sized 400 px wider than the umbrella. A 400 px umbrella gives 800
                    // px rings and a ratio of 0.5, so scale 0.5 draws a ring exactly as wide as
                    // the umbrella.
                    int umbrellaWidth = umbrellaView.getWidth() + 400;
                    umbrellaScaleRatio = (float) umbrellaView.getWidth() / umbrellaWidth;
                    FrameLayout.LayoutParams ring1Params = (FrameLayout.LayoutParams) ring1View.getLayoutParams();
                    ring1Params.height = umbrellaWidth;
                    ring1Params.width = umbrellaWidth;
                    ring1View.setLayoutParams(ring1Params);

                    FrameLayout.LayoutParams ring2Params = (FrameLayout.LayoutParams) ring2View.getLayoutParams();
                    ring2Params.height = umbrellaWidth;
                    ring2Params.width = umbrellaWidth;
                    ring2View.setLayoutParams(ring2Params);
                    // umbrellaScaleRatio is set above before this call, because onLayoutReady may
                    // create the ring animators, which capture the ratio.
                    onLayoutReady();

                    // Positions are read after the ring resize and passed to positionGuideView and
                    // the guide dialog; the panel animators read the question mark's y.
                    questionMarkLocation = new int[2];
                    questionMarkView.getLocationInWindow(questionMarkLocation);

                    umbrellaLocation = new int[2];
                    umbrellaView.getLocationInWindow(umbrellaLocation);

                    guideContainerHeight = guideContainer.getMeasuredHeight();
                    positionGuideView(umbrellaLocation);
                    RelativeLayout.LayoutParams guideBgParam = (RelativeLayout.LayoutParams) guideContainerBg.getLayoutParams();
                    guideBgParam.height = guideContainerHeight;
                    // The background gets a 20 dp top margin unless ChannelUtils.isCompactLayout
                    // is set.
                    if(!ChannelUtils.isCompactLayout){
                        guideBgParam.topMargin = DensityUtils.dpToPx(20.0F);
                    }
                    guideContainerBg.setLayoutParams(guideBgParam);

                    // Runs last, so the dialog gets filled location arrays.
                    showGuide();
                }
            });
        }
    }

    /**
     * Places the guide umbrella over the main one. The window y minus a dimension and the status
     * bar height gives the top margin; for example y 600, 279 px and 72 px give 249.
     */
    private void positionGuideView(int[] location) {
        if (location != null && location.length == 2 && guideViewContainer != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) guideUmbrellaView.getLayoutParams();
            float topMargin = getResources().getDimension(R.dimen.firewall_guide_container_margin_top_93dp);
            Logger.debug("layoutGuideView", "---"+topMargin);
            layoutParams.setMargins(location[0], (int)(location[1]-topMargin - ScreenUtils.getStatusBarHeight(TheApplication.getAppContext())), location[0], DensityUtils.dpToPx(11.0F));
            guideUmbrellaView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Marks layout as done and starts the rings, which onResume could not do on its first call.
     */
    private void onLayoutReady(){
        hasLayout = true;
        startRingAnimations();
    }

    /**
     * Rings run only after layout and only when the firewall is on; if it is off they stay hidden.
     */
    private void startRingAnimations(){
        if(!hasLayout)
            return;
        if(isFirewallOn()){
            startRing1Animation();
            startRing2Animation();
        }
    }

    /**
     * Cancels and nulls all four animators, so the next start builds fresh ones with the current
     * umbrellaScaleRatio. It then resets the icons and hides the rings.
     */
    private void resetAnimations() {
        if (ring1Animator != null) {
            ring1Animator.cancel();
            ring1Animator.removeAllUpdateListeners();
            ring1Animator.removeAllListeners();
            ring1Animator = null;
        }
        if (ring2Animator != null) {
            ring2Animator.cancel();
            ring2Animator.removeAllUpdateListeners();
            ring2Animator.removeAllListeners();
            ring2Animator = null;
        }
        if (openAnimator != null) {
            openAnimator.cancel();
            openAnimator.removeAllUpdateListeners();
            openAnimator.removeAllListeners();
            openAnimator = null;
        }
        if (closeAnimator != null) {
            closeAnimator.cancel();
            closeAnimator.removeAllUpdateListeners();
            closeAnimator.removeAllListeners();
            closeAnimator = null;
        }

        if (questionMarkView != null)
            questionMarkView.setAlpha(1f);
        if (crossMarkView != null)
            crossMarkView.setAlpha(0f);
        if (umbrellaView != null)
            umbrellaView.setAlpha(1f);
        if (ring1View != null)
            ring1View.setVisibility(View.INVISIBLE);
        if (ring2View != null)
            ring2View.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the ring animator once and reuses it. It runs endlessly from 1 down to
     * umbrellaScaleRatio over 2 s with linear timing.
     */
    private void startRing1Animation(){
        if(ring1Animator == null){
            ring1Animator = ValueAnimator.ofFloat(1f, umbrellaScaleRatio);
            ring1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isExpanded) {
                        return;
                    }
                    float value = (float) animation.getAnimatedValue();
                    // Frames whose value moved less than 0.003 since the last applied one are
                    // skipped.
                    if(Math.abs(lastRing1Scale - value) >= 0.003){
                        lastRing1Scale = value;
                        // Reverses the range into a growing scale: with ratio 0.5, value 1 gives
                        // scale 0.5 (umbrella size) and value 0.5 gives scale 1 (full ring).
                        float scale = umbrellaScaleRatio + 1.0f -value;
                        ring1View.setScaleX(scale);
                        ring1View.setScaleY(scale);
                        // Alpha falls linearly to zero as the ring grows: with ratio 0.5, value 1
                        // gives 1, 0.75 gives 0.5 and 0.5 gives 0.
                        float alpha = 1.0f - (1.0f - value)/(1.0f - umbrellaScaleRatio);
                        ring1View.setAlpha(alpha);
                    }
                }
            });
            ring1Animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ring1View.setVisibility(View.VISIBLE);
                    ring1View.setScaleX(umbrellaScaleRatio);
                    ring1View.setScaleY(umbrellaScaleRatio);
                    ring1View.setAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ring1View.setVisibility(View.INVISIBLE);
                    ring1View.setScaleX(1.0f);
                    ring1View.setScaleY(1.0f);
                    ring1View.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                // Each restart puts alpha back to full; the next update resets the scale.
                @Override
                public void onAnimationRepeat(Animator animation) {
                    ring1View.setAlpha(1.0f);
                }
            });
            // Runs in RESTART mode with INFINITE repeats, so it stops only through
            // resetAnimations.
            ring1Animator.setInterpolator(new LinearInterpolator());
            ring1Animator.setRepeatCount(ValueAnimator.INFINITE);
            ring1Animator.setRepeatMode(ValueAnimator.RESTART);
            ring1Animator.setDuration(2000);
        }
        ring1Animator.start();
    }

    /**
     * Same pulse as ring 1 on the second ring view.
     */
    private void startRing2Animation(){
        if(ring2Animator == null){
            ring2Animator = ValueAnimator.ofFloat(1f, umbrellaScaleRatio);
            ring2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (isExpanded) {
                        return;
                    }
                    float value = (float) animation.getAnimatedValue();
                    if(Math.abs(lastRing2Scale - value) >= 0.003){
                        lastRing2Scale = value;
                        float scale = umbrellaScaleRatio + 1.0f -value;
                        ring2View.setScaleX(scale);
                        ring2View.setScaleY(scale);
                        float alpha = 1.0f - (1.0f - value)/(1.0f - umbrellaScaleRatio);
                        ring2View.setAlpha(alpha);
                    }
                }
            });
            ring2Animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ring2View.setVisibility(View.VISIBLE);
                    ring2View.setScaleX(umbrellaScaleRatio);
                    ring2View.setScaleY(umbrellaScaleRatio);
                    ring2View.setAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ring2View.setVisibility(View.INVISIBLE);
                    ring2View.setScaleX(1.0f);
                    ring2View.setScaleY(1.0f);
                    ring2View.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    ring2View.setAlpha(1.0f);
                }
            });
            ring2Animator.setInterpolator(new LinearInterpolator());
            ring2Animator.setRepeatCount(ValueAnimator.INFINITE);
            ring2Animator.setRepeatMode(ValueAnimator.RESTART);
            // The 1000 ms start delay is half the 2000 ms duration, so the two rings pulse half a
            // cycle apart.
            ring2Animator.setStartDelay(1000);
            ring2Animator.setDuration(2000);
        }
        ring2Animator.start();
    }


    /**
     * Starts the detail screen with the given entrance key and registers the event listener once;
     * the isRegistered check prevents a second registration.
     */
    private void openDetail(int entrance) {
        final Intent intent = new Intent(this, FirewallDetailActivity.class);
        intent.putExtra("param_entrance_key", entrance);
        startActivity(intent);

        if (!TheApplication.getEventBus().isRegistered(mainThreadListener)) {
            TheApplication.getEventBus().register(mainThreadListener);
        }
    }

    /**
     * Sends one statistics record with the "c000_wall_open" operate id through StatsUploader.
     */
    private void reportOpenEvent() {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_wall_open";
        StatsUploader.upload101(bean);
    }
}
