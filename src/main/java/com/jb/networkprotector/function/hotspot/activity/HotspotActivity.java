/*
 * Runs the portable hotspot screen, where the user turns the access point on or off, edits its
 * network name and password, and sees how many devices are connected. The activity implements
 * HotspotContract.View2 and hands itself to a HotspotPresenter; clicks, focus changes and system
 * broadcasts go to the presenter, and the View2 methods restyle fields, swap labels, show toasts,
 * run animations and upload statistics. One Handler drives two repeating pulse animations whose
 * runnables post themselves again. The entry layout is prepared on the first window focus, once
 * view sizes are known. releaseResources in onDestroy releases the presenter, cancels every
 * animator and clears the handler.
 */
package com.jb.networkprotector.function.hotspot.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.receiver.HomeWatcherReceiver;

import unnamed.HotspotContract;
import unnamed.HotspotPresenter;
import unnamed.HotspotSupport;
import unnamed.BezierInterpolator;
import unnamed.Logger;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.ViewFinder;
import unnamed.ViewUtils;

public class HotspotActivity extends BaseActivity implements HotspotContract.View2 {

  private final String TAG = "HotspotActivity";
  private EditText apNameInput;
  private TextView operateText;
  private EditText apPasswordInput;
  private TextView passwordTipText;
  private View noTrafficTipView;
  private View img1View;
  private View img2View;
  private View img3View;
  private ImageView passwordSwitch;
  private TextView noSimCardText;
  private View ringView;
  private View wave1View;
  private View wave2View;
  private View wave3View;
  /**
   * Created in initViews and shared by both pulse runnables. Removing its callbacks stops both
   * loops, because each loop only continues by posting itself again.
   */
  private Handler handler;
  /**
   * 动画1：光晕闪烁，间隔1.5秒
   */
  private Runnable alphaPulseRunnable = new Runnable() {
    @Override
    public void run() {
      //设置当前值
      lastImg1Alpha = 0.5f;
      lastImg2Alpha = 1f;

      if (img1AlphaAnimator == null) {
        // Keyframes are evenly spaced in time, so img1 rises from 0.5 to full alpha at 400 ms and
        // falls back to 0.5 at 800 ms.
        img1AlphaAnimator = ValueAnimator.ofFloat(0.5f, 1f, 0.5f);
        img1AlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            // Frames that move alpha by 0.003 or less are skipped to avoid redundant redraws. From
            // 0.5, a value of 0.502 is ignored and 0.504 is applied.
            if (Math.abs(alpha - lastImg1Alpha) > 0.003) {
              img1View.setAlpha(alpha);
              lastImg1Alpha = alpha;
            }
          }
        });
        //闪烁动画总时长
        img1AlphaAnimator.setDuration(800);
      }

      if (img2AlphaAnimator == null) {
        // img2 fades from 1 to 0.5 during the first 400 ms and holds at 0.5 for the rest. It dims
        // while img1 brightens, so the two layers trade brightness.
        img2AlphaAnimator = ValueAnimator.ofFloat(1f, 0.5f, 0.5f);
        img2AlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            if (Math.abs(alpha - lastImg2Alpha) > 0.003) {
              img2View.setAlpha(alpha);
              lastImg2Alpha = alpha;
            }
          }
        });
        //闪烁动画总时长
        img2AlphaAnimator.setDuration(800);
      }

      img1AlphaAnimator.start();
      img2AlphaAnimator.start();

      // The delay counts from this run, not from the end of the animation. The period is therefore
      // exactly 1500 ms regardless of the 800 ms duration.
      handler.postDelayed(alphaPulseRunnable, 1500);
    }
  };
  /**
   * 动画2：缩放脉冲，间隔3秒
   */
  private Runnable scalePulseRunnable = new Runnable() {
    @Override
    public void run() {
      //设置当前值
      lastWave3Scale = 1f;
      lastRingScale = 1f;
      lastWave2Scale = 1f;
      lastWave1Scale = 1f;

      //波动动画
      if (wave3Animator == null) {
        wave3Animator = ValueAnimator.ofFloat(1f, 0.9f, 1.1f, 1f);
        wave3Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            if (Math.abs(scale - lastWave3Scale) > 0.003) {
              wave3View.setScaleX(scale);
              wave3View.setScaleY(scale);
              lastWave3Scale = scale;
            }
          }
        });
        wave3Animator.setDuration(1000);
        // All four layers use the same curve parameters, so only delay and amplitude set them
        // apart.
        wave3Animator.setInterpolator(new BezierInterpolator(0.42f, 0, 0.58f, 1f));
      }

      if (ringAnimator == null) {
        ringAnimator = ValueAnimator.ofFloat(1f, 0.88f, 1.12f, 1f);
        ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            if (Math.abs(scale - lastRingScale) > 0.003) {
              ringView.setScaleX(scale);
              ringView.setScaleY(scale);
              lastRingScale = scale;
            }
          }
        });
        ringAnimator.setDuration(1000);
        //延迟2帧
        ringAnimator.setStartDelay(33);
        ringAnimator.setInterpolator(new BezierInterpolator(0.42f, 0, 0.58f, 1f));
      }

      if (wave2Animator == null) {
        wave2Animator = ValueAnimator.ofFloat(1f, 0.86f, 1.14f, 1f);
        wave2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            if (Math.abs(scale - lastWave2Scale) > 0.003) {
              wave2View.setScaleX(scale);
              wave2View.setScaleY(scale);
              lastWave2Scale = scale;
            }
          }
        });
        wave2Animator.setDuration(1000);
        wave2Animator.setStartDelay(66);
        wave2Animator.setInterpolator(new BezierInterpolator(0.42f, 0, 0.58f, 1f));
      }

      if (wave1Animator == null) {
        wave1Animator = ValueAnimator.ofFloat(1f, 0.84f, 1.16f, 1f);
        wave1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            if (Math.abs(scale - lastWave1Scale) > 0.003) {
              wave1View.setScaleX(scale);
              wave1View.setScaleY(scale);
              lastWave1Scale = scale;
            }
          }
        });
        wave1Animator.setDuration(1000);
        wave1Animator.setStartDelay(99);
        wave1Animator.setInterpolator(new BezierInterpolator(0.42f, 0, 0.58f, 1f));
      }

      wave3Animator.start();
      ringAnimator.start();
      wave2Animator.start();
      wave1Animator.start();

      // 3099 ms is the full cycle: the 99 ms last start delay plus 1000 ms of animation plus 2000
      // ms of rest.
      handler.postDelayed(scalePulseRunnable, 3099);
    }
  };
  private TextView liveDeviceTipText;
  private TextView liveDeviceNumText;
  /**
   * 动画1属性：图层透明度
   */
  private float lastImg1Alpha;
  private float lastImg2Alpha;
  private ValueAnimator img1AlphaAnimator;
  private ValueAnimator img2AlphaAnimator;
  /**
   * 动画2属性：标识缩放脉冲效果
   */
  private float lastWave3Scale;
  /**
   * Each of these holds the last scale applied to its view, for the same 0.003 skip filter.
   */
  private float lastRingScale;
  private float lastWave2Scale;
  private float lastWave1Scale;
  /**
   * 动画2，波纹缩放动画每一层的时间效应略有差异。
   */
  private ValueAnimator wave3Animator;
  private ValueAnimator ringAnimator;
  private ValueAnimator wave2Animator;
  private ValueAnimator wave1Animator;
  /**
   * Spins the ring without end while showApConnecting is in effect. It is stopped by
   * hideOperateHeart and released in releaseResources.
   */
  private ObjectAnimator ringRotateAnimator;
  /**
   * 从边到中的入场和出场动画进度，
   * 根据进度算出合理的缩放和平移大小
   */
  private float animProgress;
  private ValueAnimator showAnimator;
  private ValueAnimator hideAnimator;
  /**
   * Registered in enableSwitch and unregistered in detachView. The hotspot state action is matched
   * by its literal string, and its "wifi_state" extra is passed on, or -1 when missing. On a
   * connectivity change it passes the active NetworkInfo, which the platform returns as null when
   * no network is active.
   */
  private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.info(TAG, "WifiAPUtils onReceive: " + intent.getAction());
      if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(intent.getAction())) {
        int state = intent.getIntExtra("wifi_state", -1);
        if (presenter != null) {
          presenter.onApStateChanged(state);
        }
      } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
        ConnectivityManager connectivityManager = (ConnectivityManager) TheApplication.getAppContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        presenter.onNetworkChanged(info);
      }
    }
  };
  /**
   * Makes the layout preparation in onWindowFocusChanged run only on the first focus gain, not
   * every time the window regains focus.
   */
  private boolean focusHandled;
  private View topLayout;
  private View leftLayout;
  private View rightImgView;
  private View operateLayout;
  //边距
  private float sideMargin;
  private ImageButton backButton;
  private HotspotContract.Presenter presenter;
  /**
   * Created once on the first onResume, registered on every resume and unregistered on every
   * pause. Each resume/pause pair stays balanced.
   */
  private HomeWatcherReceiver homeWatcher2;
  //input padding
  private int editPadding;
  /**
   * Stroke widths reapplied whenever hideApInfo, showConnecting or showSimReadyState recolor the
   * ring and wave outlines.
   */
  private int ringStrokeWidth;
  private int waveSmallStrokeWidth;
  private int waveLargeStrokeWidth;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_hotspot);
    // initViews must run before bindListeners, because the listeners call into the presenter that
    // initViews creates.
    initViews();
    bindListeners();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Quit entrance codes: 1 is the on-screen back button, 2 is the system back key and 3 is the
    // home key.
    reportQuitEvent(2);
  }

  //release resources
  private void releaseResources() {
    if (presenter != null) {
      presenter.release();
      presenter = null;
    }
    if (wave3Animator != null) {
      wave3Animator.cancel();
      wave3Animator.removeAllListeners();
      wave3Animator = null;
    }

    if (ringAnimator != null) {
      ringAnimator.cancel();
      ringAnimator.removeAllListeners();
      ringAnimator = null;
    }

    if (wave2Animator != null) {
      wave2Animator.cancel();
      wave2Animator.removeAllListeners();
      wave2Animator = null;
    }

    if (wave1Animator != null) {
      wave1Animator.cancel();
      wave1Animator.removeAllListeners();
      wave1Animator = null;
    }

    if (img1AlphaAnimator != null) {
      img1AlphaAnimator.cancel();
      img1AlphaAnimator.removeAllListeners();
      img1AlphaAnimator = null;
    }

    if (img2AlphaAnimator != null) {
      img2AlphaAnimator.cancel();
      img2AlphaAnimator.removeAllListeners();
      img2AlphaAnimator = null;
    }

    if (ringRotateAnimator != null) {
      ringRotateAnimator.cancel();
      ringRotateAnimator.removeAllListeners();
      ringRotateAnimator = null;
    }

    if (showAnimator != null) {
      showAnimator.cancel();
      showAnimator.removeAllListeners();
      showAnimator = null;
    }

    if (hideAnimator != null) {
      hideAnimator.cancel();
      hideAnimator.removeAllListeners();
      hideAnimator = null;
    }

    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }

    apPasswordInput.setOnFocusChangeListener(null);
    apNameInput.setOnFocusChangeListener(null);
  }

  @Override
  protected void onDestroy() {
    //release
    releaseResources();
    super.onDestroy();
  }

  private void initViews() {
    // For example, at a display density of 3, 40 dp becomes 120 px.
    sideMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
        getResources().getDisplayMetrics());
    editPadding = getResources().getDimensionPixelSize(R.dimen.hotspot_edit_padding);
    ringStrokeWidth = getResources()
        .getDimensionPixelSize(R.dimen.hotspot_ring_stroke_width);
    waveSmallStrokeWidth = getResources()
        .getDimensionPixelSize(R.dimen.hotspot_wave_s_stroke_width);
    waveLargeStrokeWidth = getResources()
        .getDimensionPixelSize(R.dimen.hotspot_wave_l_stroke_width);
    // The presenter gets this view plus a HotspotSupport. start() is called only at the end of
    // initViews, so every view field and the handler exist before the presenter can call back.
    presenter = new HotspotPresenter(this, new HotspotSupport());
    backButton = (ImageButton) ViewFinder.findView(this, R.id.activity_hotspot_back_btu);
    apNameInput = (EditText) ViewFinder.findView(this, R.id.activity_hotspot_ap_name);
    apPasswordInput = (EditText) ViewFinder.findView(this, R.id.activity_hotspot_ap_psd);
    passwordTipText = (TextView) ViewFinder.findView(this, R.id.activity_hotspot_ap_set_psd_tip);
    noTrafficTipView = ViewFinder.findView(this, R.id.activity_hotspot_ap_sim_no_traffics);
    passwordSwitch = (ImageView) ViewFinder.findView(this, R.id.activity_hotspot_psd_switch);
    noSimCardText = (TextView) ViewFinder.findView(this, R.id.activity_hotspot_no_sim_card);
    liveDeviceNumText = (TextView) ViewFinder.findView(this, R.id.activity_hotspot_live_device_num);
    liveDeviceTipText = (TextView) ViewFinder.findView(this, R.id.activity_hotspot_live_device_tip);
    operateText = (TextView) ViewFinder.findView(this, R.id.activity_hotspot_operate);
    ringView = ViewFinder.findView(this, R.id.activity_hotspot_ring);
    wave1View = ViewFinder.findView(this, R.id.activity_hotspot_wave1);
    wave2View = ViewFinder.findView(this, R.id.activity_hotspot_wave2);
    wave3View = ViewFinder.findView(this, R.id.activity_hotspot_wave3);

    topLayout = ViewFinder.findView(this, R.id.activity_hotspot_top_layout);
    leftLayout = ViewFinder.findView(this, R.id.activity_hotspot_left_layout);
    rightImgView = ViewFinder.findView(this, R.id.activity_hotspot_right_img);
    operateLayout = ViewFinder.findView(this, R.id.activity_hotspot_operate_layout);

    img1View = ViewFinder.findView(this, R.id.activity_hotspot_img_1);
    img2View = ViewFinder.findView(this, R.id.activity_hotspot_img_2);
    img3View = ViewFinder.findView(this, R.id.activity_hotspot_img_3);

    // The row stays hidden until its positions are computed. prepareEntryLayout reveals the icon,
    // and the show animation reveals the left layout when it starts.
    leftLayout.setVisibility(View.INVISIBLE);
    rightImgView.setVisibility(View.INVISIBLE);

    handler = new Handler();
    presenter.start();
  }

  private void bindListeners() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The back action runs only when helper.isFastClick returns false for this view id. The
        // quit event is recorded before finish.
        if (!helper.isFastClick(v.getId())) {
          reportQuitEvent(1);
          //需要退出页面
          finish();
        }
      }
    });

    passwordSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        presenter.togglePasswordProtection();
      }
    });

    // Focus styling applies only while the presenter reports the AP as disabled. Gaining focus
    // switches to the editing look. Losing focus restores the idle look and asks the presenter to
    // restore the password, but only if the switch is on; otherwise the field is greyed out and
    // disabled through showOpenIcon.
    apPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Focus styling only applies with the AP off. Otherwise the field keeps the style set by
        // the show*Enabled/Disabled methods.
        if (presenter.isApDisabled()) {
          if (!hasFocus) { // 失去焦点
            // 密码开关开启状态
            if (passwordSwitch.isSelected()) {
              apPasswordInput.setBackgroundResource(R.drawable.hotspot_edit_enable_shape);
              Drawable drawable = ViewUtils.getDrawable(HotspotActivity.this, R.drawable.hotspot_psd_white);
              // setCompoundDrawables draws with the drawable's own bounds, so bounds are set to
              // the intrinsic size first; without them the icon would not appear.
              drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
              apPasswordInput.setCompoundDrawables(drawable, null, null, null);
              apPasswordInput.setPadding(editPadding, 0, editPadding, 0);
              apPasswordInput.setTextColor(ContextCompat.getColor(HotspotActivity.this, R.color.white));
              presenter.restorePassword();
            } else {
              // 密码开关关闭
              showOpenIcon();
            }
          } else { // 获取焦点
            apPasswordInput.setBackgroundResource(R.drawable.hotspot_edit_input_shape);
            apPasswordInput.setPadding(editPadding / 2, 0, editPadding / 2, 0);
            apPasswordInput.setCompoundDrawables(null, null, null, null);
            apPasswordInput.setTextColor(ContextCompat.getColor(HotspotActivity.this, R.color.home_bg));
          }
        }
      }
    });

    // Same styling rules as the password field, except losing focus always returns to the enabled
    // idle look and asks the presenter to restore the name.
    apNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (presenter.isApDisabled()) {
          if (!hasFocus) {
            apNameInput.setBackgroundResource(R.drawable.hotspot_edit_enable_shape);
            Drawable drawable = ViewUtils.getDrawable(HotspotActivity.this, R.drawable.hotspot_name_white);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            apNameInput.setCompoundDrawables(drawable, null, null, null);
            apNameInput.setPadding(editPadding, 0, editPadding, 0);
            apNameInput.setTextColor(ContextCompat.getColor(HotspotActivity.this, R.color.white));
            presenter.restoreSsid();
          } else {
            apNameInput.setBackgroundResource(R.drawable.hotspot_edit_input_shape);
            apNameInput.setPadding(editPadding / 2, 0, editPadding / 2, 0);
            apNameInput.setCompoundDrawables(null, null, null, null);
            apNameInput.setTextColor(ContextCompat.getColor(HotspotActivity.this, R.color.home_bg));
          }
        }
      }
    });
    operateText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!helper.isFastClick(v.getId())) {
          // Tapping the operate button sends the presenter through onOperateClicked, not the
          // activity lifecycle.
          presenter.onOperateClicked();
        }
      }
    });
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // View widths are only reliable after layout, which has happened by the first focus gain. The
    // row is measured once here, and the entry animation plays only if the presenter reports the
    // AP can be toggled.
    if (hasFocus && !focusHandled) {
      focusHandled = true;
      prepareEntryLayout();

      //如果可以开启或关断，放行
      if (presenter.canToggle()) {
        showApOnOffRow();
      }
    }
  }

  @Override
  public void setSsid(String ssid) {
    apNameInput.setText(ssid);
  }

  @Override
  public void setPassword(String password) {
    apPasswordInput.setText(password);
  }

  /**
   * Idle look with the name icon and white text. It differs from enableSsidInput only in the
   * disabled background and the enabled flag.
   */
  @Override
  public void disableSsidInput() {
    apNameInput.setBackgroundResource(R.drawable.hotspot_edit_disable_shape);
    Drawable drawable = ViewUtils.getDrawable(this, R.drawable.hotspot_name_white);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    apNameInput.setPadding(editPadding, 0, editPadding, 0);
    apNameInput.setCompoundDrawables(drawable, null, null, null);
    apNameInput.setTextColor(ContextCompat.getColor(this, R.color.white));
    apNameInput.setEnabled(false);
  }

  @Override
  public void enableSsidInput() {
    apNameInput.setBackgroundResource(R.drawable.hotspot_edit_enable_shape);
    Drawable drawable = ViewUtils.getDrawable(this, R.drawable.hotspot_name_white);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    apNameInput.setCompoundDrawables(drawable, null, null, null);
    apNameInput.setPadding(editPadding, 0, editPadding, 0);
    apNameInput.setTextColor(ContextCompat.getColor(this, R.color.white));
    apNameInput.setEnabled(true);
  }

  /**
   * Password counterpart of disableSsidInput, with the same styling and the field turned off.
   */
  @Override
  public void disablePasswordInput() {
    apPasswordInput.setBackgroundResource(R.drawable.hotspot_edit_disable_shape);
    Drawable drawable = ViewUtils.getDrawable(this, R.drawable.hotspot_psd_white);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    apPasswordInput.setPadding(editPadding, 0, editPadding, 0);
    apPasswordInput.setCompoundDrawables(drawable, null, null, null);
    apPasswordInput.setTextColor(ContextCompat.getColor(this, R.color.white));
    apPasswordInput.setEnabled(false);
  }

  @Override
  public void enablePasswordInput() {
    apPasswordInput.setBackgroundResource(R.drawable.hotspot_edit_enable_shape);
    Drawable drawable = ViewUtils.getDrawable(this, R.drawable.hotspot_psd_white);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    apPasswordInput.setPadding(editPadding, 0, editPadding, 0);
    apPasswordInput.setCompoundDrawables(drawable, null, null, null);
    apPasswordInput.setTextColor(ContextCompat.getColor(this, R.color.white));
    apPasswordInput.setEnabled(true);
  }

  /**
   * Gives the name field the editing look (input shape, half padding, no icon, home_bg text) and
   * enables it. No animator is touched.
   */
  @Override
  public void stopOperateAnim() {
    apNameInput.setBackgroundResource(R.drawable.hotspot_edit_input_shape);
    apNameInput.setPadding(editPadding / 2, 0, editPadding / 2, 0);
    apNameInput.setCompoundDrawables(null, null, null, null);
    apNameInput.setTextColor(ContextCompat.getColor(this, R.color.home_bg));
    apNameInput.setEnabled(true);
  }

  /**
   * Gives the password field the same editing look and enables it.
   */
  @Override
  public void showPasswordMode() {
    apPasswordInput.setBackgroundResource(R.drawable.hotspot_edit_input_shape);
    apPasswordInput.setPadding(editPadding / 2, 0, editPadding / 2, 0);
    apPasswordInput.setCompoundDrawables(null, null, null, null);
    apPasswordInput.setTextColor(ContextCompat.getColor(this, R.color.home_bg));
    apPasswordInput.setEnabled(true);
  }

  /**
   * Greyed look used when password protection is off: disabled shape, no icon, invalid-color text
   * and the field disabled.
   */
  @Override
  public void showOpenIcon() {
    apPasswordInput.setBackgroundResource(R.drawable.hotspot_edit_disable_shape);
    apPasswordInput.setCompoundDrawables(null, null, null, null);
    apPasswordInput.setTextColor(ContextCompat.getColor(this, R.color.hotspot_edit_unvalide_color));
    apPasswordInput.setEnabled(false);
  }

  @Override
  public void enableSwitch() {
    // Registers the receiver for both hotspot state and connectivity changes. detachView undoes
    // it.
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    registerReceiver(wifiStateReceiver, filter);
  }

  @Override
  public void detachView() {
    // unregisterReceiver throws IllegalArgumentException when the receiver is not registered. Only
    // that case is ignored, recognised by its message; any other IllegalArgumentException is
    // rethrown.
    try {
      unregisterReceiver(wifiStateReceiver);
    } catch (IllegalArgumentException e) {
      if (e.getMessage() != null && e.getMessage().contains("Receiver not registered")) {
        //ignore
      } else {
        throw e;
      }
    }
  }

  /**
   * Puts the name cursor at the index equal to the trimmed text length. Nothing happens if the
   * field is not yet bound.
   */
  @Override
  public void stopAnimation() {
    if (apNameInput != null) {
      apNameInput.setSelection(apNameInput.getText().toString().trim().length());
    }
  }

  @Override
  public void showSecuredIcon() {
    if (apPasswordInput != null) {
      apPasswordInput.setSelection(apPasswordInput.getText().toString().trim().length());
    }
  }

  @Override
  public void showConnectedDevices(int count) {
    liveDeviceTipText.setVisibility(View.VISIBLE);
    liveDeviceNumText.setVisibility(View.VISIBLE);
    noSimCardText.setVisibility(View.GONE);
    liveDeviceNumText.setText(count + "");
  }
  /**
   * Computes the row geometry. The content width is topLayout's width minus sideMargin on each
   * side; the left layout takes that width minus the icon; the icon starts centered. For example,
   * with a width of 1080, a margin of 120 and an icon of 200: layoutWidth is 840, the left width
   * is 640 and viewStartX = 120 + 320 = 440.
   */
  private void prepareEntryLayout() {
    animProgress = 0;

    leftLayout.setVisibility(View.INVISIBLE);

    float iconSize = rightImgView.getWidth();
    //left layout width
    float layoutWidth = topLayout.getWidth() - 2 * sideMargin;
    float viewStartX = sideMargin + (layoutWidth - iconSize) / 2;

    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftLayout.getLayoutParams();
    //get rest of right img width
    lp.width = (int) (layoutWidth - iconSize);
    leftLayout.setLayoutParams(lp);

    rightImgView.setTranslationX(viewStartX);
    leftLayout.setTranslationX(sideMargin);

    RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams)operateLayout.getLayoutParams();
    // Grows the operate area by 16%, which is also the largest scale wave1Animator reaches. Thanks
    // to focusHandled this runs only once, so the growth does not compound.
    topLayoutParams.height = (int)(operateLayout.getHeight() * 1.16f);
    operateLayout.setLayoutParams(topLayoutParams);
    rightImgView.setVisibility(View.VISIBLE);
  }

  //入场动画
  @Override
  public void showApOnOffRow() {
    animProgress = 0;

    float iconSize = rightImgView.getWidth();
    float halfIconSize = iconSize / 2;

    //left layout width
    float layoutWidth = topLayout.getWidth() - 2 * sideMargin;
    float halfLayoutWidth = layoutWidth / 2;
    float layoutHeight = topLayout.getHeight();
    float halfLayoutHeight = layoutHeight / 2;
    float viewStartX = sideMargin + (layoutWidth - iconSize) / 2;

    leftLayout.setTranslationY(halfLayoutHeight);
    rightImgView.setTranslationX(viewStartX);
    leftLayout.setTranslationX(sideMargin);

    leftLayout.setScaleX(0);
    leftLayout.setScaleY(0);
    leftLayout.setAlpha(0);

    if (showAnimator == null) {
      showAnimator = ValueAnimator.ofFloat(0, 1f);
      showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float progress = (float) animation.getAnimatedValue();
          //当前进度与上一次进度相距很小时 不刷 造成卡顿
          if (Math.abs(progress - animProgress) > 0.003) {
            //缩放为0到1
            leftLayout.setScaleX(progress);
            leftLayout.setScaleY(progress);
            leftLayout.setAlpha(progress);

            //由下向上平移：高度从全到无
            leftLayout.setTranslationY((1 - progress) * halfLayoutHeight);
            rightImgView.setTranslationX(viewStartX + (halfLayoutWidth - halfIconSize) * progress);

            animProgress = progress;
          }
        }
      });
      //释放，反弹
      showAnimator.setInterpolator(new OvershootInterpolator(1f));
      showAnimator.setDuration(1000);
    }

    showAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationStart(Animator animation) {
        leftLayout.setVisibility(View.VISIBLE);
      }
    });
    // Waits 333 ms before starting. The left layout becomes visible only when the animation
    // actually starts, not during the delay.
    showAnimator.setStartDelay(333);
    showAnimator.start();
  }

  @Override
  public void setPasswordSwitchEnabled(boolean enabled) {
    if (passwordSwitch != null) {
      passwordSwitch.setEnabled(enabled);
    }
  }

  //出场动画
  @Override
  public void hideHeartAnim() {
    animProgress = 1;

    float iconSize = rightImgView.getWidth();
    float halfIconSize = iconSize / 2;

    //left layout width
    float layoutWidth = topLayout.getWidth() - 2 * sideMargin;
    float halfLayoutWidth = layoutWidth / 2;
    float layoutHeight = topLayout.getHeight();
    float halfLayoutHeight = layoutHeight / 2;

    // Starts from wherever the icon currently sits rather than recomputing a position, so the icon
    // slides back from its actual location.
    float viewStartX = rightImgView.getTranslationX();

    if (hideAnimator == null) {
      hideAnimator = ValueAnimator.ofFloat(1f, 0);
      hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float progress = (float) animation.getAnimatedValue();
          if (Math.abs(progress - animProgress) > 0.003) {
            leftLayout.setScaleX(progress);
            leftLayout.setScaleY(progress);
            leftLayout.setAlpha(progress);

            leftLayout.setTranslationY((1 - progress) * halfLayoutHeight);
            rightImgView.setTranslationX(viewStartX - (1 - progress) * (halfLayoutWidth - halfIconSize));

            animProgress = progress;
          }
        }
      });
      hideAnimator.setInterpolator(new AnticipateInterpolator(1f));
      hideAnimator.setDuration(1000);
    }

    hideAnimator.setStartDelay(333);
    hideAnimator.start();
  }

  @Override
  public void setSecurityEnabled(boolean isOn) {
    // This selected state is read by the password focus listener to choose the idle or greyed
    // look.
    passwordSwitch.setSelected(isOn);
  }

  @Override
  public void showNoSim() {
    // Swaps the device counter for the no-SIM text and also shows a toast. showNoSimHint shows
    // only the toast.
    liveDeviceTipText.setVisibility(View.GONE);
    liveDeviceNumText.setVisibility(View.GONE);
    noSimCardText.setVisibility(View.VISIBLE);
    Toast.makeText(this, getString(R.string.hotspot_ap_no_simcard), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void showNoSimHint() {
    Toast.makeText(this, getString(R.string.hotspot_ap_no_simcard), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void showPasswordTooShort() {
    Toast.makeText(this, getString(R.string.hotspot_ap_psd_hint), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void showSsidEmpty() {
    Toast.makeText(this, getString(R.string.hotspot_ap_name_hint), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void startOperateHeartAnim() {
    // The first glow comes after 1 s, and alphaPulseRunnable then repeats it every 1.5 s.
    handler.postDelayed(alphaPulseRunnable, 1000);
  }

  @Override
  public void startApScanAnim() {
    // The first ripple comes after 1 s, and scalePulseRunnable then repeats it every 3099 ms.
    handler.postDelayed(scalePulseRunnable, 1000);
  }

  /**
   * Stops both pulse loops by dropping every pending post, then cancels the running animators.
   * Cancelling leaves views at their current frame, so the scales and alphas are reset to 1
   * explicitly. The four scale animators are created together in one run, so either all of the
   * scale resets happen or none do.
   */
  @Override
  public void clearPendingUpdates() {
    handler.removeCallbacksAndMessages(null);
    if (wave3Animator != null) {
      wave3Animator.cancel();
      wave1View.setScaleX(1f);
      wave1View.setScaleY(1f);
    }
    if (ringAnimator != null) {
      ringAnimator.cancel();
      ringView.setScaleX(1f);
      ringView.setScaleY(1f);
    }
    if (wave2Animator != null) {
      wave2Animator.cancel();
      wave2View.setScaleX(1f);
      wave2View.setScaleY(1f);
    }
    if (wave1Animator != null) {
      wave1Animator.cancel();
      wave3View.setScaleX(1f);
      wave3View.setScaleY(1f);
    }
    if (img1AlphaAnimator != null) {
      img1AlphaAnimator.cancel();
    }
    if (img2AlphaAnimator != null) {
      img2AlphaAnimator.cancel();
    }
    img1View.setAlpha(1f);
    img2View.setAlpha(1f);
  }

  /**
   * Shows the ring at full alpha with the inner-circle background and spins it one full turn per
   * second, restarting each turn. The animator is built once and restarted on later calls.
   */
  @Override
  public void showApConnecting() {
    ringView.setAlpha(1f);
    ringView.setBackgroundResource(R.drawable.hotspot_inner_crircle);

    if (ringRotateAnimator == null) {
      ringRotateAnimator = ObjectAnimator.ofFloat(ringView, "rotation", 0f, 360f);
      ringRotateAnimator.setDuration(1000);
      ringRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
      ringRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
    }
    ringRotateAnimator.start();
  }

  @Override
  public void hideOperateHeart() {
    if (ringRotateAnimator != null) {
      // Cancelling leaves the ring at whatever rotation it had reached.
      ringRotateAnimator.cancel();
    }
  }

  /**
   * Dims the ring to 0.2 alpha and recolors its stroke and the three wave strokes, plus the
   * operate label, with the disabled color. The strokes are recolored only when the ring
   * background is a GradientDrawable. showConnecting and showSimReadyState follow the same pattern
   * with other colors.
   */
  @Override
  public void hideApInfo() {
    ringView.setAlpha(0.2f);
    Logger.debug(TAG, ringView.getBackground().toString());
    Drawable drawable = ringView.getBackground();
    int color = ContextCompat.getColor(this, R.color.hotspot_disable_txt_color);
    if (drawable instanceof GradientDrawable) {
      GradientDrawable ring = (GradientDrawable) drawable;
      GradientDrawable wave1 = (GradientDrawable) wave1View.getBackground();
      GradientDrawable wave2 = (GradientDrawable) wave2View.getBackground();
      GradientDrawable wave3 = (GradientDrawable) wave3View.getBackground();
      ring.setStroke(ringStrokeWidth, color);
      wave1.setStroke(waveSmallStrokeWidth, color);
      wave2.setStroke(waveSmallStrokeWidth, color);
      wave3.setStroke(waveLargeStrokeWidth, color);
    }
    operateText.setTextColor(color);
  }

  @Override
  public void showConnecting() {
    ringView.setAlpha(0.2f);
    Logger.debug(TAG, ringView.getBackground().toString());
    // Restores the ring shape before recoloring, because showApConnecting replaces the background
    // with the inner circle.
    ringView.setBackgroundResource(R.drawable.shape_hotspot_ring);
    Drawable drawable = ringView.getBackground();
    int color = ContextCompat.getColor(this, R.color.hotspot_open_txt_color);
    if (drawable instanceof GradientDrawable) {
      GradientDrawable ring = (GradientDrawable) drawable;
      GradientDrawable wave1 = (GradientDrawable) wave1View.getBackground();
      GradientDrawable wave2 = (GradientDrawable) wave2View.getBackground();
      GradientDrawable wave3 = (GradientDrawable) wave3View.getBackground();
      ring.setStroke(ringStrokeWidth, color);
      wave1.setStroke(waveSmallStrokeWidth, color);
      wave2.setStroke(waveSmallStrokeWidth, color);
      wave3.setStroke(waveLargeStrokeWidth, color);
    }
    operateText.setTextColor(color);
  }

  @Override
  public void showSimReadyState() {
    ringView.setAlpha(0.2f);
    Logger.debug(TAG, ringView.getBackground().toString());
    Drawable drawable = ringView.getBackground();
    int color = ContextCompat.getColor(this, R.color.hotspot_enable_txt_color);
    if (drawable instanceof GradientDrawable) {
      GradientDrawable ring = (GradientDrawable) drawable;
      GradientDrawable wave1 = (GradientDrawable) wave1View.getBackground();
      GradientDrawable wave2 = (GradientDrawable) wave2View.getBackground();
      GradientDrawable wave3 = (GradientDrawable) wave3View.getBackground();
      ring.setStroke(ringStrokeWidth, color);
      wave1.setStroke(waveSmallStrokeWidth, color);
      wave2.setStroke(waveSmallStrokeWidth, color);
      wave3.setStroke(waveLargeStrokeWidth, color);
    }
    operateText.setTextColor(color);
  }

  @Override
  public void showPasswordField() {
    if (passwordTipText != null) {
      passwordTipText.setText(R.string.hotspot_psd_switch_on_tip);
    }
  }

  @Override
  public void hidePasswordField() {
    if (passwordTipText != null) {
      passwordTipText.setText(R.string.hotspot_psd_switch_off_tip);
    }
  }

  @Override
  public void showApStopped() {
    operateText.setText(R.string.hotspot_btu_open);
  }

  @Override
  public void showApStarting() {
    operateText.setText(R.string.hotspot_btu_tip_opening);
  }

  @Override
  public void showApReady() {
    operateText.setText(R.string.hotspot_btu_tip_close);
  }

  @Override
  public void setToggleChecked(boolean isEnabled) {
    if (operateText != null) {
      operateText.setEnabled(isEnabled);
    }
  }

  @Override
  public boolean isPasswordEditable() {
    // Reports whether the field currently has focus, or false if the view is not bound.
    return apPasswordInput != null ? apPasswordInput.hasFocus() : false;
  }

  @Override
  public boolean isSsidEditable() {
    return apNameInput != null ? apNameInput.hasFocus() : false;
  }

  @Override
  public void showNetworkUnavailable() {
    if (noTrafficTipView != null) {
      noTrafficTipView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showNetworkAvailable() {
    if (noTrafficTipView != null) {
      noTrafficTipView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void showWifiOff() {
    if (passwordTipText != null) {
      passwordTipText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showApScanning() {
    if (passwordTipText != null) {
      passwordTipText.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void clearPasswordInput() {
    // Fills the field with a string resource rather than leaving it empty.
    apPasswordInput.setText(R.string.hotspot_ap_no_psd);
  }

  @Override
  public void refreshApUi() {
    if (passwordSwitch != null) {
      passwordSwitch.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void hideApSettings() {
    if (passwordSwitch != null) {
      passwordSwitch.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public String readSsid() {
    // Trimmed, so a name made only of spaces reads as an empty string.
    return apNameInput.getText().toString().trim();
  }

  @Override
  public String readPassword() {
    return apPasswordInput.getText().toString().trim();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (homeWatcher2 == null) {
      homeWatcher2 = new HomeWatcherReceiver();
      homeWatcher2.setHomeListener(new HomeWatcherReceiver.HomeListener() {
        @Override
        public void onHomePressed() {
          reportQuitEvent(3);
        }
      });
    }
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    registerReceiver(homeWatcher2, intentFilter);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the registration in onResume. The activity only listens for the home key while it
    // is in the foreground.
    unregisterReceiver(homeWatcher2);
  }

  /**
   * Uploads a hotspot-open statistics event tagged with the given entrance code and logs what was
   * sent. setApStatus and reportQuitEvent do the same with their own operation ids.
   */
  @Override
  public void showConnectResult(int entrance) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "c000_hot_open";
    bean.entrance = String.valueOf(entrance);
    StatsUploader.upload101(bean);
    Logger.debug(TAG, "mOpeateId >> " + bean.operateId + " ,mEntrance >> " + bean.entrance);
  }

  @Override
  public void setApStatus(int entrance) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "f000_hot_play";
    bean.entrance = String.valueOf(entrance);
    StatsUploader.upload101(bean);
    Logger.debug(TAG, "mOpeateId >> " + bean.operateId + " ,mEntrance >> " + bean.entrance);
  }

  /**
   * Called with entrance 1 from the back button, 2 from the system back key and 3 from the home
   * key.
   */
  public void reportQuitEvent(int entrance) {
    Statistics101Bean bean = Statistics101Bean.create();
    bean.operateId = "c000_hot_quit";
    bean.entrance = String.valueOf(entrance);
    StatsUploader.upload101(bean);
    Logger.debug(TAG, "mOpeateId >> " + bean.operateId + " ,mEntrance >> " + bean.entrance);
  }
}
