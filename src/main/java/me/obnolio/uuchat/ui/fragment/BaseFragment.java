/*
 * Common base for the app's fragments, the counterpart of BaseActivity: onCreateView inflates the
 * subclass layout and binds its views with ButterKnife, then calls initView and initData. It
 * reports page timing to MobclickAgent, and gives the fragments the host screen's loading dialog,
 * a toast helper and default EventBus handlers, which subclasses extend by calling super.
 */
package me.obnolio.uuchat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;

import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.BaseActivity;
import me.obnolio.uuchat.util.LogUtil;
import me.obnolio.uuchat.util.ToastUtil;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentView(), container, false);
        ButterKnife.inject(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    protected abstract int getContentView();

    protected void initView() {
    }

    protected abstract void initData();

    public void showToast(String message) {
        if (getActivity() != null) {
            ToastUtil.show(getActivity(), message);
        }
    }

    public void showDialog(String message) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showDialog(message);
        }
    }

    public void dismissDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).dismissDialog();
        }
    }

    public void onEventMainThread(SuccessEvent event) {
        LogUtil.i("EVENT", event.toString());
    }

    public void onEventMainThread(ErrorEvent event) {
        LogUtil.e("EVENT", event.toString());
    }
}
