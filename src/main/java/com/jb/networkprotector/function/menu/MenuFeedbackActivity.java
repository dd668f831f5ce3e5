/*
 * Runs the feedback screen, where the user types a message, picks a category from a drop-down
 * popup and sends both to the presenter. The presenter is built first, with this activity as its
 * view, so it can call back into the toast, clearInput and hideTip methods below. Two help rows
 * expand and collapse their tips, and only expanding the virus-install row uploads a statistics
 * event. A warning tip panel can be confirmed through the presenter or just closed. A one-shot
 * Timer raises the soft keyboard shortly after creation, and onDestroy cancels it.
 */
package com.jb.networkprotector.function.menu;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils2;
import unnamed.FeedbackPresenterImpl;
import unnamed.FeedbackProvider;
import unnamed.Logger;
import unnamed.ShareContract;
import unnamed.StatsUploader;
import unnamed.Statistics101Bean;

public class MenuFeedbackActivity extends BaseActivity implements ShareContract.View2{

    private ImageView menuImage;
    private EditText feedbackInput;
    private LinearLayout feedbackMenuLayout;
    private TextView selectedTypeText;
    private TextView suggestionText, problemText, forceInstallText;
    /**
     * Created at the start of initViews and stopped when the back button or back key leaves the
     * screen.
     */
    private ShareContract.Presenter presenter;
    /**
     * Holds the single delayed keyboard task; cancelling it in onDestroy drops that task if it has
     * not run yet.
     */
    private Timer timer;

    private TextView tipContentText;
    private View tipLayout;
    private TextView sendText,closeText;

    private View virusInstallLayout, virusInstallTip, trickingAdLayout, trickingAdTip;
    private View virusInstallArrow, trickingAdArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_feedback);
        initViews();
    }

    private void initViews(){
             // Passing this as the view lets the presenter report results back through the
             // ShareContract.View2 methods at the end of the class.
             presenter = new FeedbackPresenterImpl(this,new FeedbackProvider());
              ImageButton common_title_back_btn = (ImageButton) findViewById(R.id.common_title_back_btn);
              ImageButton common_title_main_extra_btn = (ImageButton)findViewById(R.id.common_title_main_extra_btn);
               feedbackInput = (EditText) findViewById(R.id.container_setting_feedback);
               selectedTypeText = (TextView) findViewById(R.id.setting_feedback_menu_select);
              TextView notice_setting_feedback = (TextView) findViewById(R.id.notice_setting_feedback);
               menuImage = (ImageView) findViewById(R.id.menu_imageview);
               feedbackMenuLayout = (LinearLayout) findViewById(R.id.setting_feedback_menu);

            virusInstallLayout = findViewById(R.id.activity_menu_feedback_virus_install_ll);
            virusInstallArrow = findViewById(R.id.activity_menu_feedback_virus_install_arrow);
            virusInstallTip = findViewById(R.id.activity_menu_feedback_virus_install_tip);

            trickingAdLayout = findViewById(R.id.activity_menu_feedback_tricking_ad_ll);
            trickingAdArrow = findViewById(R.id.activity_menu_feedback_tricking_ad_arrow);
            trickingAdTip = findViewById(R.id.activity_menu_feedback_tricking_ad_tip);

                            virusInstallLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A visible tip collapses and its arrow turns 180 degrees; a
                                    // hidden tip expands, the arrow returns to 0 and a click event
                                    // is reported, so each expansion uploads one event.
                                    if(virusInstallTip.getVisibility() == View.VISIBLE){
                                        virusInstallTip.setVisibility(View.GONE);
                                        virusInstallArrow.setRotation(180);
                                    }else{
                                        virusInstallTip.setVisibility(View.VISIBLE);
                                        virusInstallArrow.setRotation(0);
                                        reportVirusInstallClick();
                                    }
                                }
                            });

                            trickingAdLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same toggle as the virus-install row, but no statistics are
                                    // sent here.
                                    if(trickingAdTip.getVisibility() == View.VISIBLE){
                                        trickingAdTip.setVisibility(View.GONE);
                                        trickingAdArrow.setRotation(180);
                                    }else{
                                        trickingAdTip.setVisibility(View.VISIBLE);
                                        trickingAdArrow.setRotation(0);
                                    }


                                }
                            });


            tipContentText = (TextView) findViewById(R.id.activity_menu_feedback_tip_content);
            tipLayout = findViewById(R.id.activity_menu_feedback_tip_layout);
            sendText = (TextView) findViewById(R.id.activity_menu_feedback_send);
            closeText = (TextView) findViewById(R.id.activity_menu_feedback_close);

                            // The app name is passed as the format argument of the tip string.
                            tipContentText.setText(getResources().getString(R.string.feedback_tip_content,getResources().getString(R.string.app_name)));

                            closeText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Closing only hides the panel, with no presenter call or
                                    // statistics upload, unlike the send button.
                                    tipLayout.setVisibility(View.GONE);
                                }
                            });

                            sendText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Pending force-install statistics are uploaded before the
                                    // presenter confirms the tip, and then the tip is hidden whether
                                    // or not a presenter exists.
                                    flushStatistics();
                                    if(presenter != null){
                                        presenter.confirmWarnTip();
                                    }
                                    tipLayout.setVisibility(View.GONE);
                                }
                            });

           common_title_back_btn.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The presenter is stopped before the activity finishes.
                   if(presenter != null){
                       presenter.stop();
                   }
                   finish();
               }
           });
           feedbackMenuLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The label falls back to the common type each time the menu opens, so
                   // dismissing the popup without a choice leaves that type selected.
                   selectedTypeText.setText(getResources().getString(R.string.activity_setting_feedback_common));
                   // Drawing cache is switched on only long enough to copy the current arrow
                   // image, which is then rotated 180 degrees to show the menu as open; a 40x20
                   // image stays 40x20, only flipped.
                   menuImage.setDrawingCacheEnabled(true);
                   Bitmap bitmap = Bitmap.createBitmap(menuImage.getDrawingCache());
                   Matrix matrix = new Matrix();
                   matrix.postRotate(180);
                   Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                   menuImage.setImageBitmap(bitmap2);
                   menuImage.setDrawingCacheEnabled(false);
                   showFeedbackMenu(v);
               }
           });

        common_title_main_extra_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Whitespace-only text trims to empty, so it shows the toast and the screen stays
                // open; any other text is sent with the label's display text as its type and the
                // activity finishes.
                String feedbackContain = feedbackInput.getText().toString().trim();
                String feedbackType = selectedTypeText.getText().toString();
                if (feedbackContain.equals("")) {
                    Toast.makeText(MenuFeedbackActivity.this, getString(R.string.no_contain_setting_feedback),Toast.LENGTH_SHORT).show();
                } else {
                    sendFeedback(feedbackContain,feedbackType);
                    finish();
                }
            }
        });
        feedbackInput.setHint(R.string.container_hint_setting_feedback);
        feedbackInput.setFocusable(true);
        feedbackInput.setFocusableInTouchMode(true);
        feedbackInput.requestFocus();
        timer = new Timer();
        // The task runs on the Timer's own background thread about 100 ms after scheduling, not on
        // the UI thread.
        timer.schedule(new TimerTask(){
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        feedbackInput.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if(!Thread.currentThread().isInterrupted()) {
                    inputManager.showSoftInput(feedbackInput, 0);
                }

            }
        }, 100);
    notice_setting_feedback.setText(R.string.notice_setting_feedback);
        // hideTipIfShownBefore is called without a null check, so this relies on the presenter
        // being assigned at the start of initViews.
        presenter.hideTipIfShownBefore();
    }
    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the presenter is stopped.
        super.onBackPressed();
        if(presenter != null){
            presenter.stop();
        }
    }
    @Override
    protected void onDestroy() {
        // Timer is null only if initViews never reached its creation.
        if(timer != null){
            timer.cancel();
        }
        AppUtils2.onActivityDestroyed(this);
        super.onDestroy();
    }
    /**
     * Each call inflates a new menu and reassigns the three item fields, so the listeners below
     * always refer to the popup just shown. The popup is 2 pixels narrower than the menu row,
     * focusable, and anchored 1 pixel right and 5 pixels up from the clicked view.
     */
    private   void showFeedbackMenu(View v){
        View menu = getLayoutInflater().inflate(R.layout.activity_setting_feedback_menu, null);
        suggestionText = (TextView) menu.findViewById(R.id.setting_feedback_suggestion);
        problemText = (TextView) menu.findViewById(R.id.setting_feedback_problem);
        forceInstallText = (TextView) menu.findViewById(R.id.setting_feedback_forceinstall);
       final PopupWindow popupWindow = new PopupWindow(menu, feedbackMenuLayout.getWidth()-2,LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch reaching the popup, including one outside it that dismisses it, puts
                // the closed arrow back.
                menuImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }

        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        popupWindow.showAsDropDown(v, 1, -5);
        suggestionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item copies its own text into the label, resets the arrow and closes the
                // popup; the three listeners differ only in which item they read.
                selectedTypeText.setText(suggestionText.getText().toString());
                menuImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
              popupWindow.dismiss();
            }
        });
        problemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTypeText.setText(problemText.getText().toString());
                menuImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popupWindow.dismiss();
            }
        });
        forceInstallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTypeText.setText(forceInstallText.getText().toString());
                menuImage.setImageDrawable(getResources().getDrawable(R.drawable.arrow_07));
                popupWindow.dismiss();
            }
        });
    }

    private  void sendFeedback(String feedbackContain,String feedbackType){
        // The type is the label's display text, not a code, so the presenter receives whatever
        // string the menu item shows.
        presenter.sendFeedback(feedbackContain,feedbackType);
    }

    private void showToast(int resid){
        Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
    }

	@Override
	public void showNoNetworkToast() {
		showToast(R.string.checknet_setting_feedback);
	}

	@Override
	public void showNoEmailAppToast() {
		Toast.makeText(this, getResources().getString(R.string.activity_setting_feedback_no_email), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void clearInput() {
		// Setting null empties the field.
		feedbackInput.setText(null);
	}

	@Override
	public void hideTip() {
        // Guards against a call before initViews has looked up tipLayout.
        if(tipLayout != null){
            tipLayout.setVisibility(View.GONE);
        }
	}

    private void flushStatistics(){
        // Uploads the pending force-install statistics.
        StatsUploader.uploadForceInstall();
    }

    private void reportVirusInstallClick() {
        // The same operation id is both uploaded and written to the debug log.
        Statistics101Bean bean = Statistics101Bean.create();
        bean.operateId = "c000_virus_open";
        StatsUploader.upload101(bean);
        Logger.debug("FeedBack Statistics", "c000_virus_open");
    }
}
