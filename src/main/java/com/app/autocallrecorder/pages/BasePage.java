/*
 * Base for views that an activity inflates and hosts as pages. createView inflates the subclass's
 * layout without attaching it, keeps it as pageView and passes it to initViews. bindView runs
 * initViews again on that kept view, so createView must run first. The menu, hide and destroy
 * hooks do nothing by default, the title defaults to the activity's title, and the other helpers
 * forward to the owning activity.
 */
package com.app.autocallrecorder.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.app.autocallrecorder.activities.BaseActivity;

public abstract class BasePage {

    private final Activity activity;

    private View pageView;

    BasePage(final Activity activity) {
        this.activity = activity;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View parentView);

    protected View getPageView() {
        return pageView;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected Context getContext() {
        return getActivity();
    }

    protected Resources getResources() {
        return getActivity().getResources();
    }

    protected String getString(final int resId) {
        return getResources().getString(resId);
    }

    protected void launchIntent(Intent intent) {
        getActivity().startActivity(intent);
    }

    /**
     * The owning activity must be a BaseActivity, since it is cast to one here.
     */
    protected void hideKeyboard(View targetView) {
        ((BaseActivity) getActivity()).hideKeyBoard(targetView);
    }

    public View createView() {
        // A null root with attachToRoot false leaves the view for the caller to add to its
        // container.
        pageView = LayoutInflater.from(activity).inflate(getLayoutId(), null, false);
        initViews(pageView);
        return pageView;
    }

    public void inflateMenu(final Menu menu, final MenuInflater menuInflater) {
    }

    public void onPageHidden() {
    }

    public void onPageDestroyed() {
    }

    public void bindView() {
        initViews(getPageView());
    }

    public CharSequence getPageTitle() {
        return getActivity().getTitle();
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }
}
