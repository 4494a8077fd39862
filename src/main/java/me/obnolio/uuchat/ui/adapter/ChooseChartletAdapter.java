/*
 * Supplies Chartlet items through an ArrayListAdapter base. newView inflates the choose_s_item row
 * layout, and bindView loads the item's image into that row with Glide. A Holder is cached in each
 * view's tag.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Chartlet;
import me.obnolio.uuchat.ui.widget.DynamicImageView;

public class ChooseChartletAdapter extends ArrayListAdapter<Chartlet> {

    public ChooseChartletAdapter(Context c) {
        super(c);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.choose_s_item, parent, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);
        Chartlet chartlet = mList.get(position);
        // Only a nonzero image value is loaded. With zero, the row's image view is left unchanged
        // from its last bind.
        if (chartlet.getImage() != 0) {
            Glide.with(mContext)
                    .load(chartlet.getImage())
                    .into(holder.stickerImage);
        }
    }

    /**
     * Stores the Holder in the view's tag on first use, so the id lookups in the Holder
     * constructor run once per inflated view. Later binds of the same view reuse that holder.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    static class Holder {
        @InjectView(R.id.dynamic_iv)
        DynamicImageView stickerImage;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }


}
