/*
 * Binds a DrawerLayout to the activity's action bar through an ActionBarDrawerToggle, opening or
 * closing the left drawer on home or navigation taps, and reports open and close events to the
 * statistics uploader. Drawer item clicks pass through a ClickFilter, post a drawer close, start
 * the target activity 260 ms later and, for some items, report the click. setup() must run first,
 * because it finds the drawer, creates the toggle and creates the filter that the item listeners
 * use. openDrawerDelayed and closeDrawerDelayed look the drawer up themselves if it is still null.
 */
package com.jb.networkprotector.homex;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;
import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.function.dayreport.view.FlowTodayActivity;
import com.jb.networkprotector.function.menu.MenuFeedbackActivity;
import com.jb.networkprotector.function.menu.NewAboutActivity;
import com.jb.networkprotector.function.setting.SettingActivity;
import com.jb.networkprotector.manager.ConfigStore;

import unnamed.StatsUploader;
import unnamed.Statistics101Bean;
import unnamed.Logger;
import unnamed.ClickFilter;

/**
 * This class controls the navigation drawer.
 *
 */
public class DrawerController {
    private BaseActivity activity;
    private ActionBarDrawerToggle drawerToggle;
    
    
    public DrawerController(BaseActivity activity) {
        this.activity = activity;
     }

    public void setup() {
    	drawerLayout = (DrawerLayout) activity.findViewById(R.id.dl_drawer);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // The toggle is built with a null toolbar and 0 for both description resources. The
        // subclass overrides only the callbacks below.
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, null, 0, 0) {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Every close sets drawerState to the closed value and reports entrance 1.
                drawerState = DRAWER_STATE_CLOSED;
                reportClosed(1);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Reports entrance 2 when the recorded state equals the closed value, and 1
                // otherwise.
                if (drawerState  == DRAWER_STATE_CLOSED) {
                    reportOpened(2);
                }else{
                    reportOpened(1);
                }
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // Home taps toggle the drawer and are consumed; every other item falls through to
                // the toggle's default handling.
                if (item != null && item.getItemId() == android.R.id.home) {
                    toggleDrawer();
                    return true;
                }
                return super.onOptionsItemSelected(item);
            }

        };
        
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	toggleDrawer();
            }
        });
        // With the drawer indicator off, home button taps reach the toolbar navigation listener
        // set above.
        drawerToggle.setDrawerIndicatorEnabled(false);
        // Registers the toggle so that the open and close overrides above receive drawer events.
        drawerLayout.setDrawerListener(drawerToggle);
        //bind the drawer item clicks
        bindDrawerItems();
        //create click filter for drawer
        clickFilter = new ClickFilter();
    }
    
    private void toggleDrawer(){
    	if (drawerLayout != null){
    		// Tests and moves the same left/start drawer, so each call flips it to the opposite
    		// state.
    		if(drawerLayout.isDrawerOpen(Gravity.LEFT | GravityCompat.START)){
    			drawerLayout.closeDrawer(Gravity.LEFT | GravityCompat.START);
    		}else{
    			drawerLayout.openDrawer(Gravity.LEFT | GravityCompat.START);
    		}
    	}
    }
    
    /**
     * Used as both the initial state and the value onDrawerClosed writes. onDrawerOpened compares
     * against it to choose the reported entrance.
     */
    private static final int DRAWER_STATE_CLOSED = 2;
    private int drawerState = DRAWER_STATE_CLOSED;
    
	private DrawerLayout drawerLayout;
	private ClickFilter clickFilter;
    private void bindDrawerItems(){
        
        LinearLayout drawerTitle = (LinearLayout)activity.findViewById(R.id.fl_drawer_title);
        if (null != drawerTitle) {
        	drawerTitle.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				//nothing need now
    			}
    		});
        }
		TextView tv = (TextView) activity.findViewById(R.id.tv_drawer_about);
		if (null != tv) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A filter result of true drops the click on this view id. Otherwise the
					// drawer close is posted at 0 ms and the activity launch 260 ms later.
					if (!clickFilter.filter(v.getId())) {
						closeDrawerDelayed(0);
						launchActivityDelayed(new Intent(activity,NewAboutActivity.class));
                        reportOperation("c000_drawer_about");
					}
				}
			});
		}

		TextView tvCheckDailyUseReport = (TextView) activity.findViewById(R.id.tv_drawer_daily_report);
		// Visibility is set only when the daily report view exists; a missing view is skipped
		// here.
		boolean isfbChecker = ConfigStore.getInstance(TheApplication.getAppContext()).getBoolean(
                "key_is_facebook_checker", false);
        if (isfbChecker && null != tvCheckDailyUseReport) {
			tvCheckDailyUseReport.setVisibility(View.VISIBLE);
		} else if (null != tvCheckDailyUseReport) {
			tvCheckDailyUseReport.setVisibility(View.GONE);
		}

		if (null != tvCheckDailyUseReport) {
			tvCheckDailyUseReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!clickFilter.filter(v.getId())) {
						closeDrawerDelayed(0);

                        // Unlike the other items, this click sends no statistics event.
                        launchActivityDelayed(new Intent(activity, FlowTodayActivity.class));
					}
				}
			});
		}

		tv = (TextView) activity.findViewById(R.id.tv_drawer_feedback);
		if (null != tv) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!clickFilter.filter(v.getId())) {
						closeDrawerDelayed(0);
						launchActivityDelayed(new Intent(activity,MenuFeedbackActivity.class));
						reportOperation("c000_drawer_feed");
					}
				}
			});
		}
		tv = (TextView) activity.findViewById(R.id.tv_drawer_setting);
		if (null != tv) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!clickFilter.filter(v.getId())) {
						closeDrawerDelayed(0);
						launchActivityDelayed(new Intent(activity,SettingActivity.class));
						reportOperation("c000_drawer_set");
					}
				}
			});
		}
	}
    
	/**
	 * The delay is 1000 / 10 * 2 + 60 = 260 ms in integer math. The null checks run when the
	 * runnable fires, not when it is posted.
	 */
	private void launchActivityDelayed(final Intent i){
		TheApplication.postToMainDelayed(new Runnable() {
			public void run() {
				if (null != i && activity != null)
					activity.startActivity(i);
			}
		}, 1000 / 10 * 2 + 60);
	}
	
    /**
     * Looks up the drawer lazily, so this also works before setup(). The open runs on the drawer
     * view's queue after delay ms.
     */
    public void openDrawerDelayed(int delay){
    	if (drawerLayout == null)
    		drawerLayout = (DrawerLayout)activity.findViewById(R.id.dl_drawer);
    	//open
    	drawerLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				drawerLayout.openDrawer(Gravity.LEFT | GravityCompat.START);
			}
		}, delay);
    }
    
    /**
     * Uses the same lazy lookup as openDrawerDelayed. closeDrawers closes every drawer in the
     * layout, not just the left one.
     */
    public void closeDrawerDelayed(int delay){
    	if (drawerLayout == null)
    		drawerLayout = (DrawerLayout)activity.findViewById(R.id.dl_drawer);
    	//close
    	drawerLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				drawerLayout.closeDrawers();
			}
		}, delay);
    }

    /***
     * Report "f000_drawer_play" with the given entrance
     * @param type entrance value sent with the report
     */
    private void reportOpened(int type){
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "f000_drawer_play";
        bean.entrance = String.valueOf(type);
        StatsUploader.upload101(bean);
        Logger.d("devlog" ,"mOpeateId" + bean.operateId +",entrance>>"+type );
    }

    /**
     * Called from onDrawerClosed with entrance 1. The entrance is sent as its decimal string.
     */
    private void reportClosed(int type){
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_drawer_close";
        bean.entrance = String.valueOf(type);
        StatsUploader.upload101(bean);
        Logger.d("devlog" ,"mOpeateId" + bean.operateId +",entrance>>"+type );
    }

    /**
     * Sets only the operation id; entrance stays as Statistics101Bean.create() left it.
     */
    private void reportOperation(String  mOperateId){
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = mOperateId;
        StatsUploader.upload101(bean);
        Logger.d("devlog" ,"operateId>>"+bean.operateId  );
    }


}
