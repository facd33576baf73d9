/*
 * isValid checks an address against Android's EMAIL_ADDRESS pattern. sendAlert and updateState
 * both call mailRecoveryAddress, which reads the saved recovery address from LockSettings. It then
 * posts address, subject and message to the server's mail path on a new thread, ignoring the
 * result.
 */
package pelleza.applock.appdata.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import helper.ApiRequest;
import prefs.LockSettings;

/** The e-mail address check, and the mails sent through the server to the recovery address. */
public class EmailUtils {

    public static boolean isValid(String address) {
        // Uses matches rather than find, so the whole string must fit; a stray trailing space
        // makes the address invalid.
        return Patterns.EMAIL_ADDRESS.matcher(address).matches();
    }

    /** Mails the message to the saved recovery address; nothing when none is saved. */
    public static void sendAlert(Context context, String message) {
        mailRecoveryAddress(context, "App Lock alert", message);
    }

    /** Confirms a newly saved recovery address to that address. */
    public static void updateState(Context context) {
        mailRecoveryAddress(context, "App Lock recovery address",
                "This address now receives the PIN recovery mails of App Lock.");
    }

    private static void mailRecoveryAddress(Context context, String subject, String message) {
        String address = new LockSettings(context).get("recovery_address", "");
        // No saved address means nothing is sent.
        if (address.equals("")) return;
        // Each value is URL-encoded, so an & or = in the message cannot split the form body.
        final String params = "email=" + Uri.encode(address) + "&subject=" + Uri.encode(subject)
                + "&message=" + Uri.encode(message);
        // A separate thread, because ApiRequest.send blocks and Android does not allow network
        // calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiRequest.send(params, "mail", true, new ApiRequest.ApiCallback() {
                    @Override
                    public void onSuccess(int code, String body) {
                    }

                    @Override
                    public void onFailure(int code, String body) {
                    }
                });
            }
        }).start();
    }
}
