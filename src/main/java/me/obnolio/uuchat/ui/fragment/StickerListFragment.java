/*
 * Shows the stickers of one type in a grid and hands the tapped sticker's id back to the hosting
 * activity. initData takes the type from the arguments, titles the action bar with the name of one
 * sticker of that type, and starts a background load of all stickers of that type. That load fills
 * mGridStickers and the adapter. A tap puts stickerId in a RESULT_OK intent and finishes the
 * activity.
 */
package me.obnolio.uuchat.ui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.InjectView;

import com.activeandroid.query.Select;

import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Sticker;
import me.obnolio.uuchat.ui.adapter.ChooseStickerAdapter;
import me.obnolio.uuchat.util.TaskUtil;

public class StickerListFragment extends BaseFragment {
	private static final String TAG = StickerListFragment.class
			.getSimpleName();

	private int mType;

	@InjectView(R.id.sticker_grid)
	GridView mGridView;
	private ChooseStickerAdapter mChooseStickerAdapter;
	private List<Sticker> mGridStickers;

	@Override
	protected int getContentView() {
		return R.layout.fragment_sticker_list;		
	}
	
	@Override
	protected void initView() {//表情界面控件的初始化
		mChooseStickerAdapter = new ChooseStickerAdapter(
				getActivity());
		mGridView.setAdapter(mChooseStickerAdapter);
	}

	private Bundle bundle;
	
	@Override
	protected void initData() {//初始化表情界面的数据
		bundle = getArguments();
		if (bundle != null) {
			mType = bundle.getInt("type");
			// With no arguments, or a type of -1, nothing is queried and the grid stays empty; a
			// missing "type" key reads as 0, not -1.
			if(mType != -1){
				Sticker sticker = new Select().from(Sticker.class)
						.where("type=?", mType).executeSingle();
				if(sticker != null){
					getActivity().getActionBar().setTitle(sticker.getName());					
				}
				refreshStickerList(mType);
			}
		}
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position indexes mGridStickers, the same list the background load handed to
				// the adapter.
				int stickerId = mGridStickers.get(position).getStickerId();
				intent.putExtra("stickerId", stickerId);
				getActivity().setResult(getActivity().RESULT_OK, intent);
				getActivity().finish();
			}
		});
	}
	
	private void refreshStickerList(final int type) {
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Sticker>>() {

			@Override
			protected List<Sticker> doInBackground(Void... params) {
				// Stored in the field as well as returned, so item clicks can map a position to a
				// sticker.
				mGridStickers = new Select().from(Sticker.class)
						.where("type=?", type).execute();			
				return mGridStickers;
			}

			protected void onPostExecute(List<Sticker> sticker) {
				super.onPostExecute(sticker);
				if(sticker != null){
					mChooseStickerAdapter.setList(sticker);
				}else{
					mChooseStickerAdapter.clear();
				}
			};

		});

	}
}
