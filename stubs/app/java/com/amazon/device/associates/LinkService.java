// Stand-in for the Amazon Mobile Associates SDK (com.amazon.device.associates), which no package
// registry serves. openRetailPage opens the retail search page of the request's term with
// ACTION_VIEW, on the site of the country code the deals screen saved (e.g.
// https://www.amazon.co.uk/s?k=Shoes); overrideLinkInvocation leaves every link to the WebView.
package com.amazon.device.associates;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.amazon.model.Constants;
import com.util.CommonUtil;

public class LinkService {

    private Context mContext;

    LinkService(Context context) {
        mContext = context;
    }

    public void openRetailPage(OpenSearchPageRequest request) {
        String countryCode = CommonUtil.getString(Constants.COUNTRY_CODE, Constants.COUNTRY_CODE, mContext);
        Uri uri = Uri.parse("https://www.amazon." + countryCode + "/s").buildUpon()
                .appendQueryParameter("k", request.getSearchTerm()).build();
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public boolean overrideLinkInvocation(WebView webView, String url) {
        return false;
    }
}
