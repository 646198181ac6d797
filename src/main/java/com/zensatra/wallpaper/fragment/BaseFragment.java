/*
 * Gives every fragment in this package three optional shared behaviors. When shouldBindEvent
 * returns true, the fragment is registered with the default EventBus in onCreate and unregistered
 * in onDestroy. A SwipeRefreshLayout with id common_refresh, if the layout has one, is styled and
 * forwards pulls to onIRefresh. A single ProgressDialog is kept for showBaseProgressDialog and
 * closeBaseProgressDialog. Subclasses that override onViewCreated must call super before they use
 * refreshLayout.
 */
package com.zensatra.wallpaper.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.zensatra.wallpaper.R;

import org.greenrobot.eventbus.EventBus;

abstract public class BaseFragment extends Fragment {

    private ProgressDialog progressDialog;
    protected SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy calls shouldBindEvent again, so an override must return the same value for the
        // fragment's whole life; otherwise the register and unregister calls do not pair.
        if (shouldBindEvent()){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays null when the inflated layout has no common_refresh view.
        refreshLayout = view.findViewById(R.id.common_refresh);
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.gray), getResources().getColor(R.color.gray_white),getResources().getColor(R.color.gray));
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onIRefresh();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shouldBindEvent()){
            EventBus.getDefault().unregister(this);
        }
    }


    protected void onIRefresh(){

    }

    protected boolean shouldBindEvent(){
        return false;
    }

    protected void showBaseProgressDialog(String message){
        // The dialog is created once and then reused. If the activity is finishing before any
        // dialog exists, the method returns without showing anything.
        if (!getActivity().isFinishing() && progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        if (progressDialog == null) {
            return;
        }
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Dismissing keeps the instance, so the next show reuses it with a new message.
     */
    protected void closeBaseProgressDialog(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
