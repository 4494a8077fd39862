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

import de.greenrobot.event.EventBus;

import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.BaseActivity;
import me.obnolio.uuchat.ui.OnRequestListener;
import me.obnolio.uuchat.util.LogUtil;
import me.obnolio.uuchat.util.ToastUtil;

public abstract class BaseFragment extends Fragment implements OnRequestListener {

    /** The inflated layout, so subclasses can look views up before onCreateView returns it. */
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentView(), container, false);
        mRootView = view;
        ButterKnife.inject(this, view);
        initView();
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        if (hasRequestHooks()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        if (hasRequestHooks()) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected View findViewById(int id) {
        return mRootView.findViewById(id);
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

    /**
     * As in BaseActivity: a String posted to the bus is sent as an analytics event.
     */
    public void onEvent(String onEventId) {
        MobclickAgent.onEvent(getActivity(), onEventId);
    }

    public void onEventMainThread(SuccessEvent event) {
        LogUtil.i("EVENT", event.toString());
        onRequestSuccess(event.getRequestId(), 0, event.getObj());
    }

    public void onEventMainThread(ErrorEvent event) {
        LogUtil.e("EVENT", event.toString());
        onRequestFailure(event.getRequestId(), 0, event.getCode(), event.getMsg());
    }

    /**
     * As in BaseActivity: the handlers above feed these hooks of the fragments written in the older
     * request style (resultCode is always 0), and such a fragment, which overrides onRequestSuccess
     * and does not register itself, is registered while resumed.
     */
    @Override
    public void onRequestSuccess(long requestId, int resultCode, Object response) {
    }

    @Override
    public void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
    }

    private boolean hasRequestHooks() {
        try {
            getClass().getDeclaredMethod("onRequestSuccess", long.class, int.class, Object.class);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
