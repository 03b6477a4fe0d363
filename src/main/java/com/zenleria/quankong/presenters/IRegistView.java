/*
 * Callbacks a registration screen gets when a code request succeeds and when registration
 * completes.
 */
package com.zenleria.quankong.presenters;

public interface IRegistView {
    void onGetCodeSuccess();
    void onRegistSuccess();
}
