/*
 * Posts the first given name, URL-encoded, as app_name to the server's install path on AsyncTask's
 * background thread; both outcomes are ignored.
 */
package helper;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

/** The install report: sends the app name to the server, once as FirstActivity decides. */
public class DataTask extends AsyncTask<String, Void, Void> {

    public DataTask(Context context) {
    }

    @Override
    protected Void doInBackground(String... names) {
        // Uri.encode keeps spaces, & or = in the name from breaking the form body.
        ApiRequest.send("app_name=" + Uri.encode(names[0]), "install", true, new ApiRequest.ApiCallback() {
            @Override
            public void onSuccess(int code, String body) {
            }

            @Override
            public void onFailure(int code, String body) {
            }
        });
        return null;
    }
}
