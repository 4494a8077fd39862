/*
 * Lists GroupParty items, each drawn by its own PartyItem widget, which receives the row's
 * position and party on every bind.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.ui.widget.PartyItem;

public class PartyAdapter extends ArrayListAdapter<GroupParty> {

    private OnPartyViewClickListener mOnViewClickListener;

    private Context mContext;

    public PartyAdapter(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    public View newView(Context context, int i, ViewGroup viewGroup) {
        // The click listener is handed to each PartyItem when it is created, so it must be set
        // before the list first builds rows. Rows created earlier keep whatever listener they were
        // given, including null.
        return new PartyItem(mContext, mOnViewClickListener);
    }

    @Override
    public void bindView(Context context, int i, View view) {
        GroupParty party = mList.get(i);

        Holder holder = getHolder(view);

        holder.partyItem.setPosition(i);
        holder.partyItem.setParty(party);
    }

    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }

        return holder;
    }

    public void setOnViewClickListener(OnPartyViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    static class Holder {
        /**
         * The row view is the PartyItem itself, so the holder only caches the cast.
         */
        PartyItem partyItem;

        public Holder(View view) {
            partyItem = (PartyItem) view;
        }
    }

    public interface OnPartyViewClickListener {

        void onViewClick(PartyItem partyItem, GroupParty party, View view, int position);
    }
}
