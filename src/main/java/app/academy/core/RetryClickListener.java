/*
 * Handles the splash screen's retry button: with a network it hides the button, shows progress and
 * repeats the version check, and without one it shows the no-internet error again.
 */
package app.academy.core;

import android.view.View;

import app.common.AppUtils;

import com.norvirex.academy.R;
import com.norvirex.academy.SplashActivity;

/**
 * Retry click event.
 */
public class RetryClickListener implements View.OnClickListener {
    public final SplashActivity activity;

    public RetryClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isNetworkAvailable(activity)) {
            activity.retryButton.setVisibility(View.INVISIBLE);
            activity.syncProgress.setVisibility(View.VISIBLE);

            // The version check begins the startup chain again, and VersionCheckCallback receives
            // its reply.
            SplashActivity.checkAppVersion(activity);
        } else {
            activity.syncProgress.setVisibility(View.GONE);
            SplashActivity.showError(activity, activity.getResources().getString(R.string.alert_no_internet_found));
        }
    }
}
