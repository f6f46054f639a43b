/*
 * Base fragment that reports page start and end to the TDHelper analytics wrapper, under the page
 * name a subclass supplies.
 */
package com.norvania.bstong.ui.fragment;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.norvania.bstong.utils.TDHelper;

@SuppressLint("NewApi")
public abstract class BaseFragment extends Fragment {


    public void onPageStart() {
        if (!TextUtils.isEmpty(getPageName())) {
            TDHelper.onPageStart(getActivity(), getPageName());
        }
    }

    public void onPageEnd() {
        if (!TextUtils.isEmpty(getPageName())) {
            TDHelper.onPageEnd(getActivity(), getPageName());
        }

    }

    /**
     * A null or empty name makes onPageStart and onPageEnd report nothing, so only subclasses that
     * override this are tracked.
     */
    protected String getPageName() {
        return null;
    }

}
