/*
 * Shows each FileDownloadInfo as a list row with a name, size, progress and one action button
 * chosen by the download's status, and relays live progress from the shared DownLoadManager into
 * that row. bindView tags the row's views with the download id, registers a listener with the
 * manager, and lays out the row from the manager's current status. The listener posts each
 * RespObject to a Handler. The Handler finds the row again by tag inside the ListView, switches
 * its buttons, passes the new state to the FileDownloadInfo and the list entry, and calls
 * notifyDataSetChanged so the visible rows are bound again. Continue and pause clicks call resume
 * or pause on the same manager.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.DecimalFormat;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.download.DownloadHelper;
import me.obnolio.uuchat.download.DownloadService;
import me.obnolio.uuchat.download.manager.DownLoadManager;
import me.obnolio.uuchat.download.manager.DownloadMamagerListener;
import me.obnolio.uuchat.download.manager.RespObject;
import me.obnolio.uuchat.model.FileDownloadInfo;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.util.DialogUtil;
import me.obnolio.uuchat.util.NetUtil;
import me.obnolio.uuchat.util.ToastUtil;

public class DownloadingAdapter extends ArrayListAdapter<FileDownloadInfo> {
    private final LayoutInflater mLayoutInflater;
    /**
     * Download manager taken from the DownloadService; every status, progress, pause, resume and
     * callback call in this adapter goes through it.
     */
    private final DownLoadManager dlm;
    private Context mContext;
    private DownloadService mService;
    /**
     * The ListView the rows live in. The progress handler searches it by tag, so it must be the
     * list this adapter is set on.
     */
    private ListView listView;
    private User mUser;

    /**
     * DownloadHelper.getInstance is called before the static mDownloadService is read. If that
     * field is still null, reading mService.dlm throws NullPointerException.
     */
    public DownloadingAdapter(Context context,ListView listView) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        this.listView = listView;
        DownloadHelper.getInstance(context);
        mService = DownloadHelper.mDownloadService;
        DownloadHelper.getInstance(mContext);
        DownloadService mDownloadService = DownloadHelper.mDownloadService;
        dlm = mService.dlm;
    }


    /**
     * Inflates a fresh row without attaching it to the parent; bindView fills it and creates its
     * Holder on first use.
     */
    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_my_download, parent, false);
    }

    /**
     * Caches the Holder in the row's own tag, so a recycled row is injected only once and only a
     * new row creates one.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Runs for each row shown. The final locals captured here (info, position, the tags) tie this
     * bind's handler and click listeners to the download at position in mList.
     */
    @Override
    public void bindView(Context context, final int position, View view) {

        final FileDownloadInfo info = mList.get(position);

        // Tags let the handler find this row's views even after the list recycles them
        final String pbTag = info.getDownloadId() + "@2";
        final String pTag = info.getDownloadId() + "@3";
        final String continueTag = info.getDownloadId() + "@4";
        final String pauseTag = info.getDownloadId() + "@5";
        final String deleteTag = info.getDownloadId() + "@6";
        final String errorTag = info.getDownloadId() + "@7";
        final String waitTag = info.getDownloadId() + "@8";

        final Holder holder = getHolder(view);
        final ProgressBar progressBar = holder.progressBar;

        // The tags are set again on every bind, so they move with a recycled row. A handler from
        // an earlier bind of this row then no longer finds the views under its own download id.
        progressBar.setTag(pbTag);
        final TextView progressTv = holder.progress;
        progressTv.setTag(pTag);
        final Button pauseBt = holder.puase;
        pauseBt.setTag(pauseTag);
        final Button continueBt = holder.continueBt;
        continueBt.setTag(continueTag);
        final Button deleteBt = holder.delete;
        deleteBt.setTag(deleteTag);
        final Button errorBt = holder.error;
        errorBt.setTag(errorTag);
        final Button waitBt = holder.wait;
        waitBt.setTag(waitTag);

        // The row title is the content of the Status found by the download's source id. An empty
        // or null source id, or no Status found, falls back to a fixed label.
        Status status = null;

        if (!TextUtils.isEmpty(info.getSrcId())) {
            status = Status.getStatus(info.getSrcId());
        }

        if (status != null) {
            holder.name.setText(status.getContent());
        } else {
            holder.name.setText("视频");
        }

        // Size is shown in megabytes with two decimals. DecimalFormat(".00") prints no integer
        // digit below 1, so 524288 bytes gives ".50", which has length 3 and becomes "0.50M".
        // 3145728 bytes gives "3.00M".
        Float size = (float) info.getSize();
        DecimalFormat df = new DecimalFormat(".00");
        String p = df.format(size / (1024f * 1024f));
        if (p.length() == 3) {
            p = 0 + p;
        }
        holder.size.setText(p + "M");

        // Created on the thread running bindView, so its messages are handled there. Each bind
        // creates a new handler, which holds that bind's tags, info and position.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                RespObject respObj = (RespObject) msg.obj;

                ProgressBar progressBar = (ProgressBar) listView.findViewWithTag(pbTag);
                TextView percent = (TextView) listView.findViewWithTag(pTag);
                Button pause = (Button) listView.findViewWithTag(pauseTag);
                Button continueBt = (Button) listView.findViewWithTag(continueTag);
                Button deleteBt = (Button) listView.findViewWithTag(deleteTag);
                Button errorBt = (Button) listView.findViewWithTag(errorTag);
                Button waitBt = (Button) listView.findViewWithTag(waitTag);


                // All seven views are looked up by this download's tags. If the pause button is
                // not found, the row is off screen or has been rebound to another download, and
                // the update is dropped. Only pause is checked; the other lookups are used without
                // a null check.
                if (pause == null) {
                    return;
                }

                // Status codes as this switch treats them: 1 downloading, 2 paused, 3 failed, 4
                // finished, 5 waiting, 6 deleted, and -1 hides every control. Cases 1 to 5 each
                // show exactly one button.
                switch (respObj.status) {
                    case 1:
                        pause.setVisibility(View.VISIBLE);
                        continueBt.setVisibility(View.GONE);
                        deleteBt.setVisibility(View.GONE);
                        percent.setVisibility(View.VISIBLE);
                        errorBt.setVisibility(View.GONE);
                        waitBt.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        percent.setText(respObj.progress + "%");
                        progressBar.setProgress(respObj.progress);
                        // Returning on a zero total size only skips the super.handleMessage call
                        // at the end, because the views above are already updated.
                        if (respObj.getTotalsize() == 0) {
                            return;
                        } else {
                            break;
                        }
                    case 2:
                        pause.setVisibility(View.GONE);
                        continueBt.setVisibility(View.VISIBLE);
                        deleteBt.setVisibility(View.GONE);
                        errorBt.setVisibility(View.GONE);
                        percent.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        waitBt.setVisibility(View.GONE);
                        percent.setText(respObj.progress + "%");
                        // The paused state code 2 is passed to info.update together with the
                        // downloaded byte count and progress. The list entry's state is also set
                        // before notifyDataSetChanged rebinds the rows.
                        if (info != null) {
                            info.update("state=?,downbytes=?,progress=?", 2, respObj.downbytes, respObj.progress);
                        }

                        mList.get(position).setState(FileDownloadInfo.PAUSE);
                        progressBar.setProgress(respObj.progress);
                        notifyDataSetChanged();
                        break;
                    case 3:
                        pause.setVisibility(View.GONE);
                        continueBt.setVisibility(View.GONE);
                        deleteBt.setVisibility(View.GONE);
                        errorBt.setVisibility(View.VISIBLE);
                        percent.setVisibility(View.VISIBLE);
                        waitBt.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        percent.setText(respObj.progress + "%");
                        if (info != null) {
                            info.update("state=?,downbytes=?,progress=?", 3, respObj.downbytes, respObj.progress);
                        }
                        mList.get(position).setState(3);
                        progressBar.setProgress(respObj.progress);
                        ToastUtil.show(mContext, "下载失败!");
                        notifyDataSetChanged();
                        break;
                    case 4:
                        pause.setVisibility(View.GONE);
                        continueBt.setVisibility(View.GONE);
                        // A finished download shows only the delete button and hides the percent
                        // text. The bar is forced to 100 whatever respObj.progress says.
                        deleteBt.setVisibility(View.VISIBLE);
                        errorBt.setVisibility(View.GONE);
                        percent.setVisibility(View.GONE);
                        waitBt.setVisibility(View.GONE);
                        if (info != null) {
                            info.update("state=?,downbytes=?,progress=?", 4, respObj.downbytes, respObj.progress);
                        }
                        ToastUtil.show(mContext, "下载已完成!");
                        progressBar.setProgress(100);
                        mList.get(position).setState(4);
                        notifyDataSetChanged();
                        break;
                    case 5:
                        pause.setVisibility(View.GONE);
                        continueBt.setVisibility(View.GONE);
                        deleteBt.setVisibility(View.GONE);
                        errorBt.setVisibility(View.GONE);
                        percent.setVisibility(View.VISIBLE);
                        waitBt.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        percent.setText(respObj.progress + "%");
                        if (info != null) {
                            info.update("state=?,downbytes=?,progress=?", 5, respObj.downbytes, respObj.progress);
                        }
                        mList.get(position).setState(5);
                        progressBar.setProgress(respObj.progress);
                        notifyDataSetChanged();
                        break;
                    case 6:
                        // Deletion removes the record through info.delete and shows a toast. It
                        // changes no view and does not call notifyDataSetChanged.
                        info.delete();
                        ToastUtil.show(mContext, "下载已删除!");
                        break;
                    case -1:

                        pause.setVisibility(View.GONE);
                        continueBt.setVisibility(View.GONE);
                        deleteBt.setVisibility(View.GONE);
                        errorBt.setVisibility(View.GONE);
                        percent.setVisibility(View.GONE);
                        waitBt.setVisibility(View.GONE);

                        // As in case 1, returning on a zero total size only skips
                        // super.handleMessage.
                        if (respObj.getTotalsize() == 0) {
                            return;
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };


        // The manager calls onResponse with each status update. Wrapping it in a Message moves the
        // view work onto the handler's thread, because Android views may be changed only on the UI
        // thread.
        final DownloadMamagerListener listener = new DownloadMamagerListener() {
            @Override
            public void onResponse(RespObject respObj) {
                Message msg = new Message();
                msg.obj = respObj;
                handler.sendMessage(msg);
            }
        };


        // Shared by the continue and error buttons, so retrying a failed download also goes
        // through resume. Off Wi-Fi it first shows a confirm dialog: only the positive button
        // resumes, and the negative button gets a null listener.
        final View.OnClickListener continueListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtil.isWifiActive(mContext)) {
                    new DialogUtil(mContext).buildDialog(
                            mContext.getString(R.string.warm_hint),
                            mContext.getString(R.string.delete_is_wifi),
                            "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dlm.resume(info.getDownloadId(), listener);
                                    // The list entry is set to state 1 right after resume, before
                                    // any callback arrives from the manager.
                                    mList.get(position).setState(1);
                                    notifyDataSetChanged();
                                }
                            }, null);
                } else {
                    dlm.resume(info.getDownloadId(), listener);
                    mList.get(position).setState(1);
                    notifyDataSetChanged();
                }
            }
        };

        // Pauses through the manager and marks the list entry as paused straight away, then
        // rebinds the rows.
        final View.OnClickListener pauseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlm.pause(info.getDownloadId());
                mList.get(position).setState(FileDownloadInfo.PAUSE);
                notifyDataSetChanged();
            }
        };

        // Only pause, continue and error get click listeners here; the delete and wait buttons get
        // none.
        pauseBt.setOnClickListener(pauseListener);
        continueBt.setOnClickListener(continueListener);
        errorBt.setOnClickListener(continueListener);

        view.setClickable(true);
        // Registers this bind's listener for the download id, so the manager's status updates
        // reach the handler created above.
        dlm.setCallback(info.getDownloadId(), listener);

        // The initial layout comes from the manager's live status, not the stored state. Status 4
        // shows only the delete button, as the progress handler does.
        switch (dlm.getStatus(info.getDownloadId())) {
            case 1:
                pauseBt.setVisibility(View.VISIBLE);
                continueBt.setVisibility(View.GONE);
                errorBt.setVisibility(View.GONE);
                deleteBt.setVisibility(View.GONE);
                waitBt.setVisibility(View.GONE);

                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setText(dlm.getProgress(info.getDownloadId()) + "%");
                progressBar.setProgress(dlm.getProgress(info.getDownloadId()));
                break;
            case 2:
                pauseBt.setVisibility(View.GONE);
                continueBt.setVisibility(View.VISIBLE);
                errorBt.setVisibility(View.GONE);
                deleteBt.setVisibility(View.GONE);
                waitBt.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                progressBar.setProgress(dlm.getProgress(info.getDownloadId()));
                holder.progress.setText(dlm.getProgress(info.getDownloadId()) + "%");
                break;
            case 3:
                pauseBt.setVisibility(View.GONE);
                continueBt.setVisibility(View.GONE);
                errorBt.setVisibility(View.VISIBLE);
                deleteBt.setVisibility(View.GONE);
                waitBt.setVisibility(View.GONE);

                holder.progress.setVisibility(View.VISIBLE);
                progressBar.setProgress(dlm.getProgress(info.getDownloadId()));
                holder.progress.setText(dlm.getProgress(info.getDownloadId()) + "%");
                break;
            case 4:
                pauseBt.setVisibility(View.GONE);
                continueBt.setVisibility(View.GONE);
                errorBt.setVisibility(View.GONE);
                deleteBt.setVisibility(View.VISIBLE);
                waitBt.setVisibility(View.GONE);

                holder.progress.setVisibility(View.GONE);
                progressBar.setProgress(100);
                break;
            case 5:
                pauseBt.setVisibility(View.GONE);
                continueBt.setVisibility(View.GONE);
                errorBt.setVisibility(View.GONE);
                deleteBt.setVisibility(View.GONE);
                waitBt.setVisibility(View.VISIBLE);


                holder.progress.setVisibility(View.VISIBLE);
                progressBar.setProgress(dlm.getProgress(info.getDownloadId()));
                holder.progress.setText(dlm.getProgress(info.getDownloadId()) + "%");
                break;
            // Status -1 shows the delete button with an empty bar, unlike the handler's -1 case,
            // which hides every button.
            case -1:

                pauseBt.setVisibility(View.GONE);
                continueBt.setVisibility(View.GONE);
                errorBt.setVisibility(View.GONE);
                deleteBt.setVisibility(View.VISIBLE);
                waitBt.setVisibility(View.GONE);

                holder.progress.setVisibility(View.GONE);
                progressBar.setProgress(0);
                break;
            // Any other status leaves each button's visibility as the recycled row last had it.
            default:
                break;

        }


    }

    /**
     * The fields are package-private so that DownloadingAdapter$Holder$$ViewInjector can assign
     * them. Each annotation's id matches the id that injector looks up.
     */
    static class Holder {

        @InjectView(R.id.download_pic)
        ImageView bgPic;

        @InjectView(R.id.download_name)
        TextView name;

        @InjectView(R.id.download_ep)
        TextView ep;

        @InjectView(R.id.download_size)
        TextView size;

        @InjectView(R.id.downloader_list_progressbar)
        ProgressBar progressBar;

        @InjectView(R.id.download_progress_tv)
        TextView progress;

        @InjectView(R.id.continue_bt)
        Button continueBt;

        @InjectView(R.id.puase_bt)
        Button puase;

        @InjectView(R.id.error_bt)
        Button error;

        @InjectView(R.id.open_bt)
        Button delete;

        @InjectView(R.id.waiting_bt)
        Button wait;

        /**
         * ButterKnife.inject fills every field from the row view, and throws if an id is missing.
         */
        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
