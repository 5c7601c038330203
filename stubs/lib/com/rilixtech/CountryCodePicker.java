/* Stand-in for the country code picker library com.rilixtech (not served by any registry): only the members the app calls. */
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.Locale;

/**
 * Picks a country. Its clickable child click_consumer_rly opens the country list; choosing a row
 * tells the listener. The default country is the device's, or the first row when it is not listed.
 */
public class CountryCodePicker extends RelativeLayout {
    static final Country[] COUNTRIES = {
            new Country("jp", "81", "Japan"),
            new Country("kr", "82", "South Korea"),
            new Country("ph", "63", "Philippines"),
            new Country("cn", "86", "China"),
            new Country("bd", "880", "Bangladesh"),
            new Country("us", "1", "United States"),
            new Country("gb", "44", "United Kingdom"),
    };

    public interface OnCountryChangeListener {
        void onCountrySelected(Country country);
    }

    private OnCountryChangeListener listener;
    private final Country defaultCountry;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Country found = COUNTRIES[0];
        for (Country c : COUNTRIES) {
            if (c.getIso().equalsIgnoreCase(Locale.getDefault().getCountry())) found = c;
        }
        defaultCountry = found;
        RelativeLayout clickConsumer = new RelativeLayout(context);
        clickConsumer.setId(getResources().getIdentifier("click_consumer_rly", "id", context.getPackageName()));
        clickConsumer.setOnClickListener(v -> showCountryList());
        addView(clickConsumer);
    }

    private void showCountryList() {
        String[] rows = new String[COUNTRIES.length];
        for (int i = 0; i < rows.length; i++) rows[i] = COUNTRIES[i].getName() + " (+" + COUNTRIES[i].getPhoneCode() + ")";
        new AlertDialog.Builder(getContext()).setItems(rows, (dialog, which) -> {
            if (listener != null) listener.onCountrySelected(COUNTRIES[which]);
        }).show();
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    public String getDefaultCountryCode() {
        return defaultCountry.getPhoneCode();
    }

    public String getDefaultCountryNameCode() {
        return defaultCountry.getIso();
    }
}
