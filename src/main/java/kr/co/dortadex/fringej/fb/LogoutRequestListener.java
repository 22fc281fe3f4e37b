/*
 * When the logout request completes, signals logout finished through SessionEvents.
 */
package kr.co.dortadex.fringej.fb;

public class LogoutRequestListener extends BaseRequestListener {
    @Override
    public void onComplete(String response, final Object state) {
        SessionEvents.onLogoutFinish();
    }
}
