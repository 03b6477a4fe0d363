/*
 * Callbacks a login screen gets for the network login result and for the later SDK login success.
 */
package com.zenleria.quankong.presenters;

public interface ILoginView {
    void onLoginNetSuccess();
    void onLoginNetFail();
    void onLoginSDKSuccess();
}
