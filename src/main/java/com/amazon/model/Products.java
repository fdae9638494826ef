/*
 * Sends POST requests to a deals endpoint and keeps the products of the most recent one to finish.
 * Each fetch method builds a FetchTask, which shows an optional progress dialog, sends the JSON
 * body and parses the reply off the main thread. Back on the main thread it replaces the shared
 * product list and calls the one listener method chosen by the type argument. The list stays as
 * set until the next fetch finishes, so reads through getArraySize and getProductByIndex from
 * inside that callback see that fetch's products. cancel reaches only the task that most recently
 * began.
 */
package com.amazon.model;

import android.content.Context;
import android.os.AsyncTask;

import com.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches deals from the deals backend. Each fetch POSTs its JSON body off the main thread, keeps
 * the parsed products (none when the request fails) and then calls its listener on the main
 * thread, which reads them through getArraySize and getProductByIndex.
 */
public class Products {

    /**
     * Replaced whole, never merged, by each finished fetch; empty until the first one.
     */
    private ArrayList<Product> mProducts = new ArrayList<>();
    /** The last fetch started, which cancel stops. */
    private FetchTask mTask;

    public interface MobileOnCompleteListener {
        void mobileOnCompleteBackgroundTask();
    }

    public interface MenOnCompleteListener {
        void menOnCompleteBackgroundTask();
    }

    public interface WomenOnCompleteListener {
        void womenOnCompleteBackgroundTask();
    }

    public interface HandBagsOnCompleteListener {
        void handBagsOnCompleteBackgroundTask();
    }

    public interface WatchesOnCompleteListener {
        void watchesOnCompleteBackgroundTask();
    }

    public interface OthersOnCompleteListener {
        void othersOnCompleteBackgroundTask();
    }

    /**
     * type must be the TYPE_ constant matching the listener's interface (TYPE_MOBILE here), since
     * onPostExecute casts the listener by type; a mismatched pair fails with a ClassCastException
     * on the main thread.
     */
    public void fetchMobileProducts(Context context, String url, String jsonBody,
                                    MobileOnCompleteListener listener, int type, boolean showProgress) {
        new FetchTask(context, url, jsonBody, listener, type, showProgress).execute();
    }

    public void fetchMenProducts(Context context, String url, String jsonBody,
                                 MenOnCompleteListener listener, int type, boolean showProgress) {
        new FetchTask(context, url, jsonBody, listener, type, showProgress).execute();
    }

    public void fetchWomenProducts(Context context, String url, String jsonBody,
                                   WomenOnCompleteListener listener, int type, boolean showProgress) {
        new FetchTask(context, url, jsonBody, listener, type, showProgress).execute();
    }

    public void fetchHandBagsProducts(Context context, String url, String jsonBody,
                                      HandBagsOnCompleteListener listener, int type, boolean showProgress) {
        new FetchTask(context, url, jsonBody, listener, type, showProgress).execute();
    }

    public void fetchWatchesProducts(Context context, String url, String jsonBody,
                                     WatchesOnCompleteListener listener, int type, boolean showProgress) {
        new FetchTask(context, url, jsonBody, listener, type, showProgress).execute();
    }

    /**
     * Stops the last fetch started: its listener is not called, so a chain of fetches, each started
     * from the previous one's listener, ends there.
     */
    public void cancel() {
        if (mTask != null) {
            // false lets a request already under way finish its background work; AsyncTask then
            // skips onPostExecute, so the shared list keeps its old contents and no listener runs.
            mTask.cancel(false);
        }
    }

    public int getArraySize() {
        return mProducts.size();
    }

    public Product getProductByIndex(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getArraySize() - 1, which is
        // every index after a failed fetch left the list empty.
        return mProducts.get(index);
    }

    /**
     * Reply body: {"products":[{"title":..,"mediumImageUrl":..,"detailPageUrl":..}, ...]}.
     * Any failure gives an empty list.
     */
    private class FetchTask extends AsyncTask<Void, Void, ArrayList<Product>> {

        private Context mContext;
        private String mUrl;
        private String mJsonBody;
        /**
         * Held as Object because each fetch method takes a different listener interface; mType
         * says which cast applies.
         */
        private Object mListener;
        private int mType;
        private boolean mShowProgress;

        FetchTask(Context context, String url, String jsonBody, Object listener, int type,
                  boolean showProgress) {
            mContext = context;
            mUrl = url;
            mJsonBody = jsonBody;
            mListener = listener;
            mType = type;
            mShowProgress = showProgress;
        }

        @Override
        protected void onPreExecute() {
            // This runs on the main thread inside execute(), so mTask points at the latest started
            // task even while older ones are still running.
            mTask = this;
            if (mShowProgress) {
                CommonUtil.showProgressDialog(mContext);
            }
        }

        @Override
        protected ArrayList<Product> doInBackground(Void... voids) {
            ArrayList<Product> products = new ArrayList<>();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                // The body must be written before getResponseCode, which completes the request and
                // reads the status.
                out.write(mJsonBody.getBytes("UTF-8"));
                out.close();
                // Any status but 200, such as 404 or 500, gives an empty list without reading the
                // body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    return products;
                }
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "UTF-8"));
                StringBuilder body = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
                reader.close();
                connection.disconnect();
                // A reply without a "products" array throws here and lands in the catch.
                JSONArray array = new JSONObject(body.toString()).getJSONArray("products");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // optString gives "" for a missing field, so an item without an image URL
                    // still becomes a Product.
                    products.add(new Product(item.optString("title"),
                            item.optString("mediumImageUrl"), item.optString("detailPageUrl")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Drops the products parsed before the failure, so the listener never sees a
                // partial list.
                products.clear();
            }
            return products;
        }

        @Override
        protected void onPostExecute(ArrayList<Product> products) {
            if (mShowProgress) {
                // The dialog is dismissed before the listener runs.
                CommonUtil.dismissProgressDialog();
            }
            mProducts = products;
            // A type outside TYPE_MOBILE to TYPE_WATCHES calls no listener, although the list has
            // already been replaced.
            switch (mType) {
                case Constants.TYPE_MOBILE:
                    ((MobileOnCompleteListener) mListener).mobileOnCompleteBackgroundTask();
                    break;
                case Constants.TYPE_MEN:
                    ((MenOnCompleteListener) mListener).menOnCompleteBackgroundTask();
                    break;
                case Constants.TYPE_WOMEN:
                    ((WomenOnCompleteListener) mListener).womenOnCompleteBackgroundTask();
                    break;
                case Constants.TYPE_HANDBAGS:
                    ((HandBagsOnCompleteListener) mListener).handBagsOnCompleteBackgroundTask();
                    break;
                case Constants.TYPE_WATCHES:
                    ((WatchesOnCompleteListener) mListener).watchesOnCompleteBackgroundTask();
                    break;
            }
        }
    }
}
