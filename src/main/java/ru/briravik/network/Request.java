/*
 * Sends one POST, whose URL and JSON params a subclass sets, on an AsyncTask or on the calling
 * thread, then parses the JSON reply into the given Result and passes it to the callback. If the
 * reply's "_error" is TOKEN_NOT_VALID, it fetches a new token on the main thread, stores it in
 * User, writes it into the params as "_token" and re-sends the request asynchronously. The
 * callback then fires only for the retried reply. When offline it just shows a toast.
 */
package ru.briravik.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.briravik.db.models.User;
import ru.briravik.network.results.Result;
import ru.briravik.network.results.ResultToken;

/**
 * Base class for requesting to the server
 * */
public class Request<T extends Result> {
    public static final String TAG = "ru.briravik.network.Request";

    private Context mContext;
    private JSONObject mJSONBody;
    private String mUrlSpec;
    private JSONObject mJsonParams;

    private ResultCallback<T> mCallback;
    private T mResult;

    public Request(Context context) {
        this.mContext = context;
    }

    /**
     * The callback runs only when both result and callback are non-null; otherwise the reply is
     * fetched but nobody is told.
     */
    public Request(Context context, @Nullable T result, @Nullable ResultCallback<T> callback) {
        this.mContext = context;
        this.mResult = result;
        this.mCallback = callback;
    }

    private void runResponseHandler() {
        if (!ifNeededUpdateAccessToken()) {
            runCallback();
        }
    }

    private void runCallback() {
        if (mResult != null) {
            if (mCallback != null) {
                mResult.parse(mJSONBody);
                mCallback.onCompleted(mResult);
            }
        }
    }

    protected void setUrlSpec(String urlSpec) {
        this.mUrlSpec = urlSpec;
    }

    /**
     * Subclasses must set the URL and params before executing; the same params object is later
     * changed in place on token refresh.
     */
    protected void setJsonParams(JSONObject jsonParams) {
        this.mJsonParams = jsonParams;
    }

    /**
     * Launches an asynchronous request with a callback
     * */
    public void executeAsync() {
        if (!isNetworkAvailableAndConnected()) {
            // Offline, no callback is invoked at all, so code waiting on onCompleted gets nothing.
            Toast.makeText(mContext, "Отсутствует интернет соединение", Toast.LENGTH_SHORT).show();
            return;
        }

        RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this);
        requestAsyncTask.execute();
    }

    /**
     * Launches a synchronous request
     * */
    public void executeSync() {
        if (!isNetworkAvailableAndConnected()) {
            Toast.makeText(mContext, "Отсутствует интернет соединение", Toast.LENGTH_SHORT).show();
            return;
        }

        // Network I/O runs on the calling thread, which on Android must not be the main thread. On
        // failure, unlike the async path, the callback is not run.
        if (execute()) {
            runResponseHandler();
        }
    }

    private boolean execute() {
        // A failed request leaves no body, not the one from before a token refresh.
        mJSONBody = null;
        try {
            String jsonString = new Network().getUrlString(mUrlSpec, mJsonParams);
            mJSONBody = new JSONObject(jsonString);
        } catch (IOException ioe) {
            ioe.printStackTrace();

            return false;
        } catch (JSONException je) {
            je.printStackTrace();

            return false;
        }

        return true;
    }

    private boolean ifNeededUpdateAccessToken() {
        try {
            // Only this exact error value triggers a refresh; any other reply goes to the callback
            // for the Result to parse.
            if (mJSONBody.has("_error") && mJSONBody.getString("_error").equals("TOKEN_NOT_VALID")) {
                refreshAccessToken();

                return true;
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        return false;
    }

    private void refreshAccessToken() {
        // Starts the token request and the later re-send from the main looper, posting there
        // through a Handler when called from another thread.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            refreshAccessTokenImpl();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable refreshTokenRunnable = new Runnable() {
                @Override
                public void run() {
                    refreshAccessTokenImpl();
                }
            };
            mainHandler.post(refreshTokenRunnable);
        }
    }

    private void refreshAccessTokenImpl() {
        RequestApi
                .getToken(new ResultCallback<ResultToken>() {
                    @Override
                    public void onCompleted(ResultToken result) {
                        User user = User.get(mContext);
                        user.setToken(result.getToken()).apply();
                        try {
                            // Overwrites the previous "_token" in the same params object before
                            // re-sending. Each further TOKEN_NOT_VALID reply starts another
                            // refresh and re-send.
                            mJsonParams.put("_token", user.getToken());
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                        // Re-sends asynchronously even when the first call was executeSync, so the
                        // callback then arrives later on the main thread.
                        executeAsync();
                    }
                })
                .executeAsync();
    }

    private boolean isNetworkAvailableAndConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection at all.
        boolean isNetworkAvailable = cm.getActiveNetworkInfo() != null;
        return isNetworkAvailable && cm.getActiveNetworkInfo().isConnected();
    }

    public interface ResultCallback<T> {
        void onCompleted(T result);
    }

    /**
     * doInBackground runs execute() off the main thread, and onPostExecute dispatches the outcome
     * back on the main thread.
     */
    private final class RequestAsyncTask extends AsyncTask<Void, Boolean, Boolean> {
        private Request mRequest;

        public RequestAsyncTask(Request request) {
            this.mRequest = request;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return mRequest.execute();
        }

        @Override
        protected void onPostExecute(Boolean executeResult) {
            // Failed requests (I/O or JSON errors) reach the callback with no body, so the result
            // keeps what its parse gives for a failure.
            if (executeResult) {
                mRequest.runResponseHandler();
            } else {
                mRequest.runCallback();
            }
        }
    }
}
