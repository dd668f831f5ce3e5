// Stand-in for the maker's token-coin plug-in coin-wall page: a plain page that shows the user's
// coins and the wall's offers as plain items (the offers' ads and billing are not rebuilt).
package com.evrotia.commerce.tokencoinapk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CoinWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);
        page.setPadding(48, 48, 48, 48);
        page.addView(line("Coins: " + TokenCoinPlugin.getInstance().getUserIntegral(), 32));
        for (int i = 0; i < TokenCoinPlugin.OFFERS.length; i++) {
            page.addView(line(TokenCoinPlugin.OFFERS[i] + "   +" + TokenCoinPlugin.OFFER_COINS[i] + " coins", 20));
        }
        setContentView(page);
    }

    private TextView line(String text, int size) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.BLACK);
        view.setPadding(0, 24, 0, 24);
        return view;
    }
}
