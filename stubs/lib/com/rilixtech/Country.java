/* Stand-in for the country code picker library com.rilixtech (not served by any registry): only the members the app calls. */
package com.rilixtech;

/** One row of the picker's country table. */
public class Country {
    private final String iso, phoneCode, name;

    Country(String iso, String phoneCode, String name) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}
