// Stand-in for the unserved library de.halfbit.pinnedsection: a ListView that keeps the header
// row of the section being scrolled through pinned at its top. The adapter marks which view
// types are section headers; the next header pushes the pinned one up as it arrives.
package de.halfbit.pinnedsection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

    /** An adapter whose rows of some view types are section headers to pin. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private OnScrollListener userScrollListener;
    /** The header row drawn over the top of the list, or null when none is pinned. */
    private View pinnedView;
    private int pinnedPosition = INVALID_POSITION;
    /** How far the next header pushes the pinned one up (zero or negative). */
    private int pinnedOffset;
    private boolean touchOnPinned;

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                updatePinned(firstVisibleItem, visibleItemCount);
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The list keeps its own listener to follow the sections and passes every call on.
        userScrollListener = listener;
    }

    /** The app's own adapter, unwrapped from the one ListView makes when headers are added. */
    private PinnedSectionListAdapter sectionAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isSection(ListAdapter adapter, PinnedSectionListAdapter sections, int position) {
        int type = adapter.getItemViewType(position);
        return type >= 0 && sections.isItemViewTypePinned(type);
    }

    private void updatePinned(int firstVisible, int visibleCount) {
        ListAdapter adapter = getAdapter();
        PinnedSectionListAdapter sections = sectionAdapter();
        if (adapter == null || sections == null || visibleCount == 0 || firstVisible >= adapter.getCount()) {
            clearPinned();
            return;
        }
        // The section the first visible row belongs to.
        int section = INVALID_POSITION;
        for (int p = firstVisible; p >= 0; p--) {
            if (isSection(adapter, sections, p)) {
                section = p;
                break;
            }
        }
        if (section == INVALID_POSITION) {
            clearPinned();
            return;
        }
        View first = getChildAt(0);
        if (section == firstVisible && first != null && first.getTop() >= getPaddingTop()) {
            // The header is fully in view at the top: nothing to pin over it.
            clearPinned();
            return;
        }
        if (section != pinnedPosition || pinnedView == null) {
            pinnedView = makePinnedView(adapter, section);
            pinnedPosition = section;
        }
        // The next header in view pushes the pinned one up.
        pinnedOffset = 0;
        int pinnedBottom = getPaddingTop() + pinnedView.getHeight();
        for (int i = 1; i < visibleCount && firstVisible + i < adapter.getCount(); i++) {
            if (isSection(adapter, sections, firstVisible + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < pinnedBottom) {
                    pinnedOffset = next.getTop() - pinnedBottom;
                }
                break;
            }
        }
        invalidate();
    }

    private View makePinnedView(ListAdapter adapter, int position) {
        View view = adapter.getView(position, null, this);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightSpec;
        if (params != null && params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private void clearPinned() {
        if (pinnedView != null) {
            pinnedView = null;
            pinnedPosition = INVALID_POSITION;
            pinnedOffset = 0;
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rows may have changed with the data: rebuild the pinned header from the adapter.
        pinnedView = null;
        pinnedPosition = INVALID_POSITION;
        updatePinned(getFirstVisiblePosition(), getChildCount());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int saved = canvas.save();
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restoreToCount(saved);
        }
    }

    private boolean isOnPinned(MotionEvent event) {
        if (pinnedView == null) {
            return false;
        }
        float top = getPaddingTop() + pinnedOffset;
        return event.getY() >= top && event.getY() < top + pinnedView.getHeight()
                && event.getX() >= getPaddingLeft() && event.getX() < getWidth() - getPaddingRight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A tap on the pinned header is a click on that header row, not on the row under it.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchOnPinned = isOnPinned(event);
        }
        if (touchOnPinned) {
            if (action == MotionEvent.ACTION_UP) {
                touchOnPinned = false;
                if (isOnPinned(event)) {
                    int position = pinnedPosition;
                    performItemClick(pinnedView, position, getAdapter().getItemId(position));
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                touchOnPinned = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
