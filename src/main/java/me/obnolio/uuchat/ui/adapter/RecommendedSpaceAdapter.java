/*
 * Shows recommended spaces as cards with a cover image and a name, and lets the user toggle each
 * card into a picked set. setPickedList seeds that set from a copy of the given list and redraws.
 * Card clicks then add or remove the space and flip its check mark in place. getPickedList hands
 * back the live set, not a copy.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;

public class RecommendedSpaceAdapter extends ArrayListAdapter<Space>
{

    private OnViewClickListener mOnViewClickListener;

    private List<Space> mPickedList = new ArrayList<Space>();

    public RecommendedSpaceAdapter( Context context )
    {
        super( context );
    }

    public void setPickedList( List<Space> pickedList )
    {
        // The set copies the caller's list instead of keeping it, so later edits to either list do
        // not affect the other. A null argument fails in addAll.
        mPickedList.clear();
        mPickedList.addAll( pickedList );
        notifyDataSetChanged();
    }

    public List<Space> getPickedList()
    {
        return mPickedList;
    }

    @Override
    public View newView( Context context, int position, ViewGroup parent )
    {
        return LayoutInflater.from( context ).inflate( R.layout.recommended_space_item, parent, false );
    }

    @Override
    public void bindView( Context context, int position, View view )
    {
        final Holder holder = getHolder( view );
        final Space space = mList.get( position );
        // DiskCacheStrategy.ALL makes Glide cache both the source and the transformed image on
        // disk.
        Glide.with( context ).load( space.getCover() ).diskCacheStrategy( DiskCacheStrategy.ALL ).into( holder.image );
        holder.name.setText( space.getName() );
        // Membership uses List.contains, so it follows Space.equals. INVISIBLE rather than GONE
        // keeps the row layout the same whether or not the space is picked.
        if( mPickedList.contains( space ) )
        {
            holder.checkBox.setVisibility( View.VISIBLE );
        }
        else
        {
            holder.checkBox.setVisibility( View.INVISIBLE );
        }
        holder.layout.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The toggle edits mPickedList and this row's check mark directly, without
                // notifyDataSetChanged.
                if( mPickedList.contains( space ) )
                {
                    mPickedList.remove( space );
                    holder.checkBox.setVisibility( View.INVISIBLE );
                }
                else
                {
                    mPickedList.add( space );
                    holder.checkBox.setVisibility( View.VISIBLE );
                }
            }
        } );
    }

    private Holder getHolder( View view )
    {
        // The tag must be null or a Holder. The first bind of a new view creates the holder and
        // caches it in the tag.
        Holder holder = (Holder) view.getTag();

        if( holder == null )
        {
            holder = new Holder( view );
            view.setTag( holder );
        }

        return holder;
    }

    static class Holder
    {

        @InjectView( R.id.space_item_layout )
        CardView        layout;
        @InjectView( R.id.space_img )
        ImageView image;
        @InjectView( R.id.name_txt )
        TextView        name;
        @InjectView( R.id.check_box )
        TextView checkBox;

        public Holder( View view )
        {
            ButterKnife.inject( this, view );
        }
    }

    public interface OnViewClickListener
    {
        void onViewClick( Space space, View v, int which );
    }
}
