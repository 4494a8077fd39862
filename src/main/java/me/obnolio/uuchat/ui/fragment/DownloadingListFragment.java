/*
 * Lists the download records returned by getDownloadingInfos(1). A background task loads them and
 * re-adds any record missing from the download service's task manager. The main thread then fills
 * the adapter, or clears it when no list came back.
 */
package me.obnolio.uuchat.ui.fragment;

import android.os.AsyncTask;
import android.widget.ListView;

import butterknife.InjectView;

import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadService;
import me.obnolio.uuchat.model.FileDownloadInfo;
import me.obnolio.uuchat.ui.adapter.DownloadingAdapter;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 下载中列表界面
 */
public class DownloadingListFragment extends BaseFragment {
    private static final String TAG = DownloadingListFragment.class.getSimpleName();

    @InjectView(R.id.downlaoding_list)
    ListView mListView;

    private DownloadingAdapter mDownloadingAdapter;
    private List<FileDownloadInfo> mFileDownloadInfos;
    private DownloadService mService;

    @Override
    protected int getContentView() {
        return R.layout.fragment_downloading_list;
    }

    @Override
    protected void initView() {
        // The adapter is given the ListView as well as being set on it.
        mDownloadingAdapter = new DownloadingAdapter(getActivity(), mListView);
        mListView.setAdapter(mDownloadingAdapter);
    }

    @Override
    protected void initData() {
        // The return value is not used. The service is read from the static field right after, so
        // this call has to come first.
        DownloadHelper.getInstance(getActivity());
        mService = DownloadHelper.mDownloadService;
        refreshStickerList();
    }

    private void refreshStickerList() {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<FileDownloadInfo>>() {
            @Override
            protected List<FileDownloadInfo> doInBackground(Void... params) {
                // Runs off the main thread, so the task lookups and additions in handlerInfo also
                // happen there.
                mFileDownloadInfos = handlerInfo(FileDownloadInfo.getDownloadingInfos(FileDownloadInfo.TYPE_STATUS_VIDEO));
                return mFileDownloadInfos;
            }

            @Override
            protected void onPostExecute(List<FileDownloadInfo> downloadInfos) {
                super.onPostExecute(downloadInfos);
                if (downloadInfos != null) {
                    mDownloadingAdapter.setList(downloadInfos);
                } else {
                    mDownloadingAdapter.clear();
                }
            }
        }, new Void[0]);
    }

    // 确保下载中的任务都已加入下载管理器
    private List<FileDownloadInfo> handlerInfo(List<FileDownloadInfo> downloadingInfos) {
        // A record whose id has no task in dlm is added with no second argument, and a record in
        // state 1 is switched to state 2 before that. Records that are already tracked are left
        // unchanged, and the same list is returned.
        for (FileDownloadInfo info : downloadingInfos) {
            if (!mService.dlm.isTaskExist(info.getDownloadId())) {
                if (info.getState() == FileDownloadInfo.DOWNLOADING) {
                    info.setState(FileDownloadInfo.PAUSE);
                }
                mService.dlm.addTask(info, null);
            }
        }
        return downloadingInfos;
    }
}
