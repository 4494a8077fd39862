package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import me.obnolio.uuchat.ui.adapter.IIndexBarFilter;

/**
 * The column of section letters at the side of a sectioned list. Each section of the list gets an
 * equal slot from top to bottom, labelled with the section's entry in the list items. Touching or
 * sliding over a slot hands that section's row position and label to the filter (the list), once
 * per slot entered.
 */
public class IndexBarView extends View {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mMaxTextSize;
    private IIndexBarFilter mIndexBarFilter;
    /**
     * Shared with the fragment, which refills them in place: one entry per row of the list, and
     * the row positions of the section headers among them.
     */
    private ArrayList<String> mListItems;
    private ArrayList<Integer> mListSectionPos;
    private int mCurrentSection = -1;

    public IndexBarView(Context context) {
        this(context, null);
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        mTextPaint.setColor(0xFF666666);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PinnedHeaderListView listView, ArrayList<String> listItems,
            ArrayList<Integer> listSectionPos) {
        mIndexBarFilter = listView;
        mListItems = listItems;
        mListSectionPos = listSectionPos;
        invalidate();
    }

    private int getSectionCount() {
        return mListSectionPos == null ? 0 : mListSectionPos.size();
    }

    /**
     * The section whose slot holds y, counted from the top padding; a y above the first slot or
     * below the last gives the first or the last section. -1 when there are no sections.
     */
    int getSectionIndex(float y) {
        int count = getSectionCount();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (count == 0 || height <= 0) {
            return -1;
        }
        int index = (int) ((y - getPaddingTop()) * count / height);
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getSectionCount() == 0) {
                    return false;
                }
                mCurrentSection = -1;
                filterListItem(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                filterListItem(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mCurrentSection = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void filterListItem(float y) {
        int section = getSectionIndex(y);
        if (section == -1 || section == mCurrentSection) {
            return;
        }
        int position = mListSectionPos.get(section);
        // The fragment fills both lists off the main thread; a position past the items is skipped
        // until they agree again.
        if (position >= mListItems.size()) {
            return;
        }
        mCurrentSection = section;
        if (mIndexBarFilter != null) {
            float height = getHeight() - getPaddingTop() - getPaddingBottom();
            float percent = Math.max(0f, Math.min(1f, (y - getPaddingTop()) / height));
            mIndexBarFilter.filterList(percent, position, mListItems.get(position));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (2 * mMaxTextSize) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getSectionCount();
        if (count == 0 || mListItems == null) {
            return;
        }
        float slot = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / count;
        mTextPaint.setTextSize(Math.min(mMaxTextSize, slot * 0.8f));
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Moves the baseline down so that the text is centred in its slot.
        float offset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
        for (int i = 0; i < count; i++) {
            int position = mListSectionPos.get(i);
            if (position < mListItems.size()) {
                float y = getPaddingTop() + slot * i + slot / 2 + offset;
                canvas.drawText(mListItems.get(position), x, y, mTextPaint);
            }
        }
    }
}
