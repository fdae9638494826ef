// Stand-in for the Amazon Mobile Associates SDK (com.amazon.device.associates), which no package
// registry serves. Only the members the app calls: initialize(Config) and getLinkService().
package com.amazon.device.associates;

import android.content.Context;

public class AssociatesAPI {

    private static LinkService linkService;

    public static void initialize(Config config) {
        linkService = new LinkService(config.mContext);
    }

    /**
     * Throws until initialize has been called.
     */
    public static LinkService getLinkService() throws NotInitializedException {
        if (linkService == null) {
            throw new NotInitializedException();
        }
        return linkService;
    }

    public static class Config {

        private Context mContext;

        public Config(String applicationKey, Context context) {
            mContext = context;
        }
    }
}
