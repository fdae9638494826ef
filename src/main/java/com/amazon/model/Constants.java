package com.amazon.model;

import java.util.ArrayList;

/**
 * Keys and values shared by the deals screens. COUNTRY_CODE holds a site suffix such as "com" or
 * "co.uk"; URL_PRODUCTS is read from the "deals.url" setting so runs and tests can point it at a
 * local stand-in of the deals backend.
 */
public class Constants {

    public static final String NO_INTERNERT = "Please check your internet connection.";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String IS_WEBSITE_SELECTED_ONCE = "isWebsiteSelectedOnce";
    public static final String WEBSITE_SELECTION_HEADER_DATA = "websiteSelectionHeaderData";
    public static final int REQUEST_CODE = 2001;
    public static final String APPLICATION_KEY = "deals-application-key";

    public static final String URL_PRODUCTS =
            System.getProperty("deals.url", "https://deals-backend.appspot.com/products");

    // Tell Products which listener a fetch reports to.
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_MEN = 2;
    public static final int TYPE_WOMEN = 3;
    public static final int TYPE_HANDBAGS = 4;
    public static final int TYPE_WATCHES = 5;

    // Fragment argument keys.
    public static final String MOBILE_FRAG = "mobileFrag";
    public static final String MEN_FRAG = "menFrag";
    public static final String WOMEN_FRAG = "womenFrag";
    public static final String HANDBAG_FRAG = "handbagFrag";
    public static final String WATCH_FRAG = "watchFrag";
    public static final String OTHERS_FRAG = "othersFrag";

    /**
     * Product types the backend knows; the home row picks one of the first five at random.
     */
    public static ArrayList<String> getTypeForAmazon() {
        ArrayList<String> types = new ArrayList<>();
        types.add("Mobiles");
        types.add("Mens");
        types.add("Womens");
        types.add("Handbags");
        types.add("Watches");
        return types;
    }
}
