// Stand-in for the Amazon Mobile Associates SDK (com.amazon.device.associates), which no package
// registry serves: a request for the retail search page of a term.
package com.amazon.device.associates;

public class OpenSearchPageRequest {

    private String mSearchTerm;

    public OpenSearchPageRequest(String searchTerm, String keyword) {
        mSearchTerm = searchTerm;
    }

    String getSearchTerm() {
        return mSearchTerm;
    }
}
