/*
 * Lists filter effects in a RecyclerView as thumbnails of one original bitmap, each rendered with
 * its effect through the PGImageSDK, and tracks the one selected item. Callers must set the
 * original bitmap, the SDK, the click listener and the list (through setLists) before items bind.
 * onBindViewHolder shows the original at position 0, a cached rendering when one exists, and
 * otherwise queues a MyPGRendererMethod. That job's handler stores the result by position, shows
 * it only if the view still belongs to that position, and refreshes the list. A click selects an
 * item, clears the others and reports the item to the listener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.FilterType;
import me.obnolio.uuchat.ui.widget.RoundedImageView;
import me.obnolio.uuchat.util.ImageUtil;

import us.pinguo.androidsdk.PGColorBuffer;
import us.pinguo.androidsdk.PGImageSDK;
import us.pinguo.androidsdk.PGRendererMethod;

@SuppressLint("UseSparseArrays") public class
        FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder>{

    private List<FilterType> mLists = new ArrayList<>();
    /**
     * Selection flag for each position. onBindViewHolder unboxes it, so every position needs an
     * entry, which setLists and removeFocus provide.
     */
    private HashMap<Integer,Boolean> isCheckedStickers = new HashMap<>() ;
    /**
     * Rendered thumbnails keyed by position. Position 0 is never stored, because it always shows
     * the original.
     */
    private HashMap<Integer,Bitmap> isBitMaps = new HashMap<>() ;
    private LayoutInflater mInflater;
    public interface OnFilterItemClickLitener {
        void onItemClick(int position, boolean isChecked);
    }
    private OnFilterItemClickLitener mOnItemClickLitener;
    private PGImageSDK mPGImageSdk;
    private Bitmap mOrgBitmap = null;
    RecyclerView mFilterList;
    private Context mContext;

    public FilterAdapter(Context context,RecyclerView filter_list) {
        mContext=context;
        mFilterList=filter_list;
        mInflater=LayoutInflater.from(context);
    }

    public void setmOrgBitmap(Bitmap bitmap){
        this.mOrgBitmap = bitmap;
    }

    public void setmPGImageSdk(PGImageSDK sdk){
        this.mPGImageSdk = sdk;
    }


    /**
     * Sets the flags for positions 0 to size-1 to unselected, then replaces the list. setList
     * alone leaves the flags unchanged, so a longer list set that way has positions without a
     * flag.
     */
    public void setLists(List<FilterType> mLists) {
        for(int i=0;i<mLists.size();i++){
            isCheckedStickers.put(i, false) ;
        }
        setList(mLists);
    }

    /**
     * Clears the selection border on every item without calling the click listener.
     */
    public void removeFocus(){
        for(int i=0;i<mLists.size();i++){
            isCheckedStickers.put(i, false);
        }
        notifyDataSetChanged();
    }

    public void setList(List<FilterType> mLists) {
        this.mLists = mLists;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view=mInflater.inflate(R.layout.filter_item,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        FilterType type=mLists.get(i);
        viewHolder.mTv.setText(type.typeName);
        // The tag records the position this view now shows, so a render that finishes later can
        // tell whether the view has been rebound.
        viewHolder.image.setTag(i);

        if(isCheckedStickers.get(i)) {
            viewHolder.image.setBorderColor(mContext.getResources().getColor(R.color.color1_orange_normal));
        }else {
            viewHolder.image.setBorderColor(mContext.getResources().getColor(android.R.color.transparent));
        }

        // Clicking an unselected item makes it the only selected one and reports it with true.
        // Clicking the selected item only redraws. The listener must be set before any click.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCheckedStickers.get(i) == false) {
                    for (int j = 0; j < mLists.size(); j++) {
                        isCheckedStickers.put(j, false);
                    }
                    isCheckedStickers.put(i, true) ;
                    mOnItemClickLitener.onItemClick(i, true);
                }
                notifyDataSetChanged();
            }
        });

        if(i == 0)
            viewHolder.image.setImageBitmap(mOrgBitmap);
        else if (isBitMaps.get(i)!=null) {
            viewHolder.image.setImageBitmap(isBitMaps.get(i));
        } else {
            // The effect is passed to the SDK as "Effect=" plus the type's Effect value. The
            // rendered bitmap arrives later through the job's handler.
            String strEffectName = "Effect=" + type.Effect;
            mPGImageSdk.renderAction(new MyPGRendererMethod(strEffectName, viewHolder.image,i));
        }
    }


    public void setOnItemClickLitener(OnFilterItemClickLitener onFilterItemClickLitener) {
        this.mOnItemClickLitener = onFilterItemClickLitener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        @InjectView(R.id.filter_iv)
        RoundedImageView image;
        @InjectView(R.id.filter_name_tv)
        TextView mTv;
        @InjectView(R.id.focused_mark)
        TextView mFocuse;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);

        }

    }

    /**
     * Recycles each cached thumbnail for positions below the list size. The map keeps its entries,
     * so items must not be bound afterwards.
     */
    public void destroyList(){
        for(int i=0;i<mLists.size();i++){
            if (isBitMaps.get(i) != null)
                isBitMaps.get(i).recycle();
        }
    }

    /**
     * One render job per thumbnail. It holds the effect string, the target view and the position
     * it was created for.
     */
    class MyPGRendererMethod extends PGRendererMethod {
        public MyPGRendererMethod(String edit, ImageView imageView, int position) {
            this.curStrEffect = edit;
            this.position = position;
            this.imageView = imageView;
        }
        String curStrEffect;
        ImageView imageView;
        int position = 0;
        @Override
        public void rendererAction() {
            renderType(EM_MAKE_TYPE.RENDER_NORMAL);
            if (setImageFromARGB(0, ImageUtil.getArgb(mOrgBitmap), mOrgBitmap.getWidth(),
                    mOrgBitmap.getHeight())) {

                if (setEffect(curStrEffect) && make()) {
                    PGColorBuffer buffer = getMakedImage2Buffer();

                    if (null != buffer) {
                        Bitmap mResultBmp = Bitmap.createBitmap(buffer.getColorBuffer(),
                                buffer.getImageWidth(),
                                buffer.getImageHeight(), Bitmap.Config.ARGB_8888);

                        // msg.what carries the position, so the handler can match it against the
                        // view's tag and use it as the cache key.
                        Message msg = new Message();
                        msg.what = position;
                        msg.obj = mResultBmp;
                        mHandler.sendMessage(msg);
                    }

                }
            }
        }

        /**
         * Created together with the job, so results are delivered on the thread that ran
         * onBindViewHolder.
         */
        Handler mHandler = new Handler(){
            public void handleMessage(Message msg) {
                Bitmap mResultBmp = (Bitmap) msg.obj;
                // Integer.valueOf boxes the position so that equals can compare it with the
                // Integer tag.
                if (Integer.valueOf(msg.what).equals(imageView.getTag()))
                    imageView.setImageBitmap(mResultBmp);
                isBitMaps.put(msg.what, mResultBmp);
                // Refreshes while fewer than size-1 thumbnails are cached, size-1 being the number
                // of positions that get rendered. With 5 filters, the first three results each
                // call notifyDataSetChanged and the fourth does not.
                if(isBitMaps.size() < mLists.size() -1)
                    notifyDataSetChanged();
            };
        };
    }
}
