/*
 * Full-screen lock screen shown over the keyguard. It picks a background, hosts a two-page pager
 * that opens on the locker fragment, and finishes when the user slides to the blank first page or
 * unlocks the device. A screen receiver registered in onCreate restarts the locker's detection on
 * screen on and closes the activity on user present; onDestroy removes that receiver and the event
 * bus registration. The static isForeground flag is true from onCreate to onDestroy so that
 * callers can avoid starting a second instance.
 */
package com.jb.networkprotector.function.fullscreenlocker;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.SafeBroadcastReceiver;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.abtest.ABTest;
import com.jb.networkprotector.function.fullscreenlocker.locker.SmartLockerFragment;
import com.jb.networkprotector.function.fullscreenlocker.view.ViewPagerFixed;
import com.jb.networkprotector.manager.ConfigStore;

import java.io.File;
import java.util.ArrayList;

import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.Logger;
import unnamed.LockerPrefs;
import unnamed.ChannelUtils;
import unnamed.EventBus2;
import unnamed.ImageLoader;
import unnamed.ImageTarget;
import unnamed.RemoteConfigManager;
import unnamed.FirewallLockConfig;

public class NewLockerActivity extends BaseActivity {
    private ArrayList<Fragment> fragments;
    public ViewPagerFixed viewPager;
    private SmartLockerFragment lockerFragment;
    /**
     * Read by LockerManager, which starts this activity only while this is false.
     */
    public static boolean isForeground;
    private SafeBroadcastReceiver screenReceiver;
    private boolean isTestUser;
    private ImageView wallpaperView;
    private int screenWidth;
    private int screenHeight;
    private boolean screenOn = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window show above the system lock screen and requests that the keyguard be
        // dismissed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        setContentView(R.layout.activity_new_locker);
        WindowManager wm = (WindowManager) TheApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);

         // The screen size is later used as the target size when loading a user-chosen wallpaper.
         screenWidth = wm.getDefaultDisplay().getWidth();
         screenHeight = wm.getDefaultDisplay().getHeight();
        isForeground = true;
        // Users in test group "b" always get the bundled background in setupPager, whatever
        // wallpaper is stored.
        isTestUser = ABTest.getInstance().isTestUser("b");
        EventBus2.init(getApplicationContext());
        EventBus2.getInstance().register(this);
        // bindViews must run before setupPager, because setupPager uses both of the views it looks
        // up.
        bindViews();
        setupPager();
        initPlaceholder();
        registerScreenReceiver();
    }

    private void registerScreenReceiver() {
        screenReceiver = new SafeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    screenOn = false;
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    screenOn = true;
                    if(lockerFragment!=null){
                        lockerFragment.restartDetection();
                    }
                } else if(Intent.ACTION_USER_PRESENT.equals(intent.getAction())){
                    Logger.debug("SmartLockerPresenter:startDetect", "" + "解锁广播");
                    // USER_PRESENT alone does not finish the activity; the locker closes only when
                    // ChannelUtils reports that the keyguard is no longer locked.
                    if (!ChannelUtils.isKeyguardLocked()) {
                        finish();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Avoids registering the same receiver twice.
        if (!screenReceiver.isRegistered()) {
            screenReceiver.register(getApplicationContext(), filter);
        }
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null && screenReceiver.isRegistered()) {
            screenReceiver.unregister(getApplicationContext());
        }
    }

    @Override
    protected void onHomePressed() {
        super.onHomePressed();
        // Close source 3 is uploaded as the entrance string "3".
        recordCloseStat(3);
        finish();
    }

    private void bindViews() {
        viewPager = (ViewPagerFixed) findViewById(R.id.vp_locker_container);
        wallpaperView = (ImageView) findViewById(R.id.iv_lock_bg);
    }

    /**
     * 初始化pager
     */
    private void setupPager() {
        //获取用户渠道
        boolean isPlayChannel = ChannelUtils.isPlayChannel() || ChannelUtils.isPreloadChannel();
        //配置下发的默认壁纸
        FirewallLockConfig firewallLockConfig = RemoteConfigManager.getInstance().getFirewallConfig();
        boolean isUseDefs = firewallLockConfig != null && firewallLockConfig.isWallpaperSelect();
        // This value is only the default for a stored preference. Play and preload channel users
        // get false even when the remote wallpaper flag is on.
        isUseDefs = isPlayChannel ? false : isUseDefs;
        //壁纸选择
        boolean isDefaultWallpaper = ConfigStore.getInstance(getApplicationContext()).getBoolean(LockerPrefs.KEY_USE_SYSTEM_WALLPAPER, isUseDefs);
        //用户选择的壁纸路径
        String wallpaper = ConfigStore.getInstance(getApplicationContext()).getString("key_chosen_wallpaper_path", "");

        // An empty path gives a File that does not exist, so the empty-path and missing-file cases
        // both take the default branch.
        File file = new File(wallpaper);
        if (isTestUser){
            wallpaperView.setImageResource(R.drawable.locker_bg);
        } else {
            // Uses the bundled background when the system wallpaper is chosen or the stored path
            // is empty or gone. The stored path is then cleared so later launches skip it.
            if (isDefaultWallpaper || TextUtils.isEmpty(wallpaper) || !file.exists()) {
                //默认图片
                wallpaperView.setImageResource(R.drawable.locker_bg);
                ConfigStore.getInstance(getApplicationContext()).putString("key_chosen_wallpaper_path", "");
                // Only in the system-wallpaper case is the bundled image then replaced by the
                // device wallpaper.
                if (isDefaultWallpaper) {
                    setWallpaperBackground();
                }
            } else {
                //选择的图片
                int[] size = new int[]{screenWidth, screenHeight};
                // Loads the chosen file at screen size, with the path plus "normal" as the cache
                // key and locker_bg passed as the resource argument.
                ImageLoader.getInstance(getApplicationContext()).load(wallpaper, wallpaper +"normal", new ImageTarget(wallpaperView,size), R.drawable.locker_bg);
            }

        }

        lockerFragment = new SmartLockerFragment();
        EmptyFragment screenFragment = new EmptyFragment();
        fragments = new ArrayList<>();
        // Order matters: index 0 is the blank page the user slides to, and index 1 is the locker
        // shown at start.
        fragments.add(screenFragment);
        fragments.add(lockerFragment);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging from the locker toward page 0, position is 0 and the offset falls
                // from 1 to 0, so the locker fades with the drag; for example, halfway gives
                // offset 0.5 and alpha 0.5. Any other position keeps the locker fully opaque.
                if(position==0){
                    View lockerBackgroundView = lockerFragment.getView();
                    if(lockerBackgroundView!=null){
                        lockerBackgroundView.setAlpha(positionOffset);
                    }
                }else{
                    View lockerBackgroundView = lockerFragment.getView();
                    if(lockerBackgroundView!=null){
                        lockerBackgroundView.setAlpha(1f);
                    }
                }

                if(position == 0){
                    // An offset of exactly 0 at position 0 means the blank page fills the screen,
                    // which counts as a slide unlock.
                    if(positionOffset == 0){
                        unlockAndFinish();
                        Logger.debug("addOnPageChangeListener","openLocker"+position);
                    }

                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens on the locker page. The offscreen limit of 3 is more than the two pages, so both
        // fragments stay alive.
        viewPager.setCurrentItem(1);
        viewPager.setOffscreenPageLimit(3);

    }

    private void setWallpaperBackground() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
            // Any failure while reading the system wallpaper falls back to the bundled background.
            Drawable drawable = wallpaperManager.getDrawable();
            wallpaperView.setDrawingCacheEnabled(true);
            wallpaperView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
            wallpaperView.setImageResource(R.drawable.locker_bg);
        }
    }

    /**
     * 解锁并finish
     */
    private void unlockAndFinish(){
        // Uploads the slide-unlock statistic before the keyguard or the window is touched.
        recordSlideUnlock();
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        final KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        // Disabling the keyguard before finish keeps the user from landing on the system lock
        // screen after the slide; it is re-enabled at the next screen off.
        kl.disableKeyguard();
        final Context appContext = getApplicationContext();
        // A one-shot receiver is registered on the application context, because this activity
        // finishes at once; it unregisters itself after its first screen-off.
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                kl.reenableKeyguard();
                appContext.unregisterReceiver(this);
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        // 隐藏
        viewPager.setVisibility(View.GONE);
        finish();
        // Called after finish so that the custom transition applies to this exit.
        overridePendingTransition(R.anim.in,R.anim.out);
    }


    private void initPlaceholder() {

    }

    /**
     * LockerManager calls this with the application context, so NEW_TASK is required. Combined
     * with CLEAR_TASK it replaces any existing task, and the locker stays out of the recents list.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, NewLockerActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        starter.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        context.startActivity(starter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The HOME key closes the locker without the close statistic that onHomePressed records.
        if(keyCode == KeyEvent.KEYCODE_HOME){
            finish();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed, so the locker can be left only by sliding, pressing home or unlocking
        // the device.
        return;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same application context that was used to register.
        unregisterScreenReceiver();
        viewPager.release();
        EventBus2.getInstance().unregister(this);
        // Reset so that LockerManager can launch the locker again at the next screen off.
        isForeground = false;
        Logger.debug("locker_ad_test", "锁屏销毁");
    }

    public void recordSlideUnlock() {
        Statistics101Bean bean = Statistics101Bean.create();

        bean.operateId = "c000_lock_unlock";

        StatsUploader.upload101(bean);

        Logger.debug("SmartLockerFragment:statisticsSlideToUnlock", "[]:" + "滑动解锁");
    }

    private void recordCloseStat(int type) {
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_lock_closes";
        // The close type becomes a string; for example, 3 becomes "3".
        bean.entrance = type + "";
        Logger.debug("NotificationFragment", bean.operateId + "===" + type);
        StatsUploader.upload101(bean);
    }

}
