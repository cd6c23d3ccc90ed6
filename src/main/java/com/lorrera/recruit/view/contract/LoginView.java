/*
 * Login screen callbacks for loading feedback, the login result and starting a countdown.
 */
package com.lorrera.recruit.view.contract;

public interface LoginView {
    void showLoading(String message);

    void hideLoading();

    void finishLogin(boolean success);

    void startCountdown();
}
