/* Stand-in for the CountryPicker library's listener (not served here): told which country the
 * user tapped, by English name and ISO 3166 two-letter code. */
package com.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code);
}
