/*
 * Shows a fixed grid of 29 chartlets and returns the tapped one to the calling activity. initView
 * installs an empty adapter, and initData then fills both the list and that adapter before
 * installing the click handler. The handler puts the chosen Chartlet in the result intent under
 * "chartlet", sets RESULT_OK and finishes the activity.
 */
package me.obnolio.uuchat.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.InjectView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Chartlet;
import me.obnolio.uuchat.ui.adapter.ChooseChartletAdapter;

/**
 * 表情包列表界面
 */
public class ChartletListFragment extends BaseFragment {
    private static final String TAG = ChartletListFragment.class.getSimpleName();

    @InjectView(R.id.sticker_grid)
    GridView mGridView;

    private ChooseChartletAdapter mChooseStickerAdapter;
    /**
     * This is the same list handed to the adapter, and the grid has no header row, so a grid
     * position indexes it directly.
     */
    private List<Chartlet> mChartlets;

    @Override
    protected int getContentView() {
        return R.layout.fragment_sticker_list;
    }

    @Override
    protected void initView() {
        // Created here because refreshStickerList, run from initData, calls setList on this
        // adapter.
        mChooseStickerAdapter = new ChooseChartletAdapter(getActivity());
        mGridView.setAdapter(mChooseStickerAdapter);
    }

    @Override
    protected void initData() {
        // Fills mChartlets before the listener is installed, so a tap never finds the list null.
        refreshStickerList();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The cast requires Chartlet to implement Serializable; otherwise it throws
                // ClassCastException at the moment of the tap.
                intent.putExtra("chartlet", (Serializable) mChartlets.get(position));
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });
    }

    private void refreshStickerList() {
        // A fresh list is built on each call. All 29 entries share the same label and differ only
        // by drawable, added in display order.
        mChartlets = new ArrayList<>();
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_0000));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_0001));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_0002));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_0003));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_0004));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_0005));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_0006));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_0007));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_0008));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_0009));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00010));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00011));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00012));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00013));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00014));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00015));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00016));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00017));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00018));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00019));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00020));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00021));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00022));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00023));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00024));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00025));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00026));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00027));
        mChartlets.add(new Chartlet("贴图", R.drawable.tz_00028));
        if (mChartlets != null) {
            mChooseStickerAdapter.setList(mChartlets);
        }
    }
}
