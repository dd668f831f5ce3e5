/*
 * Shows either the user experience plan page or the privacy policy in a WebView. The choice comes
 * from the "protocol_type" extra, 1 or 2, which the two static openers set. Any other value, or no
 * extras at all, leaves the title and page empty. The "skip_type" extra marks a caller that
 * finished itself before opening this page. Both the back button and the title icon start
 * PrivacyActivity again after closing this page. initViews also paints the root with a
 * left-to-right two-color gradient.
 */
package com.jb.networkprotector.function.privacy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.networkprotector.BaseActivity;
import com.jb.networkprotector.R;

import unnamed.ViewUtils;

public class UserProtocolActivity extends BaseActivity {

    private TextView titleWord;
    private View titleIcon;
    private WebView webView;
    /**
     * It stays false when the intent has no extras, so closing the page then starts nothing.
     */
    private boolean skipPrivacy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_protocol);

        initViews();

        loadProtocol();
    }

    private void loadProtocol() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // A missing type reads as -1 and falls into the default case, which leaves the page
            // blank.
            int type = args.getInt("protocol_type", -1);
            skipPrivacy = args.getBoolean("skip_type", false);
            switch (type) {
                case 1:
                    // The string is parsed as HTML and flattened to plain text for the title.
                    String userExperience = Html.fromHtml(getString(R.string.setting_user_experience)).toString();
                    titleWord.setText(userExperience);
                    String uepUrl = getResources().getString(R.string.privacy_uep_plan_info_page);
                    loadUrl(uepUrl);
                    break;
                case 2:
                    titleWord.setText(R.string.setting_privacy_policy);
                    String policyUrl = getResources().getString(R.string.law_setting_about_url);
                    loadUrl(policyUrl);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super closes the page first, and then the privacy screen is started again when the
        // caller asked for it.
        super.onBackPressed();
        if (skipPrivacy) {
            Intent intent = new Intent(this, PrivacyActivity.class);
            startActivity(intent);
        }
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.activity_user_protocol_webview);
        titleIcon = findViewById(R.id.activity_user_protocol_title_icon);
        titleWord = (TextView) findViewById(R.id.activity_user_protocol_title_word);
        LinearLayout root = (LinearLayout) findViewById(R.id.activity_user_protocol_root);

        // The root gets a horizontal linear gradient between two fixed colors.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
                Color.parseColor("#2dd8f2"),
                Color.parseColor("#229eff")
        });
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        ViewUtils.setBackground(root, gd);
        // The title icon acts as a back button and follows the same return rule as onBackPressed.
        titleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (skipPrivacy) {
                    Intent intent = new Intent(UserProtocolActivity.this, PrivacyActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void loadUrl(String url) {
        // If the layout has no WebView, the load is skipped.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * A null context is ignored. Otherwise type 1 selects the user experience plan page.
     */
    public static void openUserExperience(Context c, boolean skipPrivacy) {
        if (c != null) {
            Intent intent = new Intent(c, UserProtocolActivity.class);
            intent.putExtra("protocol_type", 1);
            intent.putExtra("skip_type", skipPrivacy);
            c.startActivity(intent);
        }
    }

    /**
     * A null context is ignored. Otherwise type 2 selects the privacy policy page.
     */
    public static void openPrivacyPolicy(Context c, boolean skipPrivacy) {
        if (c != null) {
            Intent intent = new Intent(c, UserProtocolActivity.class);
            intent.putExtra("protocol_type", 2);
            intent.putExtra("skip_type", skipPrivacy);
            c.startActivity(intent);
        }
    }
}
