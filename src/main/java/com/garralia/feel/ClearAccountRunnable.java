/*
 * Runnable that clears the current account through AccountManager each time it runs.
 */
package com.garralia.feel;

import com.z28j.account.AccountManager;

class ClearAccountRunnable implements Runnable {
    final HomeActivity activity;


    ClearAccountRunnable(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void run() {
        AccountManager.getInstance().clearAccount();
    }
}
