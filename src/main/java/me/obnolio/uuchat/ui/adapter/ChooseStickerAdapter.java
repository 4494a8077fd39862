/*
 * Supplies Sticker items on the same choose_s_item row layout used for chartlets. bindView hands
 * each sticker's image list to the row's DynamicImageView and sets its position to 0. A Holder is
 * cached in each view's tag.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Sticker;
import me.obnolio.uuchat.ui.widget.DynamicImageView;

public class ChooseStickerAdapter extends ArrayListAdapter<Sticker> {

    public ChooseStickerAdapter(Context c) {
        super(c);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.choose_s_item, parent, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);
        Sticker sticker = mList.get(position);
        // A null or empty image list skips both calls and leaves the view as it was. The null
        // check comes first, so size is never called on null.
        if (sticker.getImages_() != null && sticker.getImages_().size() != 0) {
            holder.stickerImage.setmImages(sticker.getImages_());
            holder.stickerImage.setPosition(0);
        }
    }

    /**
     * The holder is created and tagged on the first bind of a view and reused afterwards, so ids
     * are looked up once per view.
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
