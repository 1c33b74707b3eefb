package com.fenvezo.android.wordweb.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.fenvezo.android.wordweb.activity.ActivityHelper;
import com.fenvezo.android.wordweb.activity.BaseActivity;

/**
 * Base fragment that keeps a reference to its host activity.
 */
public abstract class BaseFragment extends Fragment {

    BaseActivity activity;

    /**
     * Set up main views.
     */
    protected abstract void initViews();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (BaseActivity) getActivity();
    }


    /*
     * Lifecycle Events for Fragment >
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ActivityHelper.initApp(activity);

        initViews();
    }

    /* Lifecycle Events for Fragment <
     */
}
