/*
 * Shows a scrolling list of 22 rows labelled as percentages in steps of five, and reports the
 * numeric value of the row it settles on. When scrolling goes idle, MyScrollListener picks either
 * the first visible row or the next one, based on how far the first row is offset and on the last
 * scroll direction. It then posts a MoveRunnable that eases the row's offset to zero in 16 ms
 * steps. At zero the runnable reports an index, which MyAdapter.getValueForIndex turns into a
 * value for the OnValueChangeListener. The listener must be set before a scroll first settles,
 * because it is dereferenced directly.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pritalia.R;

public class MagneticListView extends FrameLayout {

    /**
     * Receives converted values; it stays null until setOnValueChangeListener is called.
     */
    private OnValueChangeListener _listener;

    public MagneticListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MagneticListView(Context context) {
        super(context);
        init();
    }

    public MagneticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.magneticlistview, this);
        ListView ls = (ListView) findViewById(R.id.listView);
        OnScrollPositionListener positionListener = new OnScrollPositionListener() {
            @Override
            public void scrollPositionChanged(int index) {
                // The index received is the snapped first-visible position plus one, which
                // MoveRunnable adds. So index 3 gives (3 - 1) * 5 = 10, and 22 matches getCount().
                MagneticListView.this._listener.OnValueChange(MyAdapter.getValueForIndex(index, 22));
            }
        };
        // The item height resource sets the pixel thresholds that onScrollStateChanged compares
        // the first row's offset against.
        ls.setOnScrollListener(new MyScrollListener(getResources().getDimensionPixelSize(R.dimen.assistant_value_item_height), positionListener));
        ls.setAdapter(new MyAdapter());
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this._listener = listener;
    }

    public interface OnValueChangeListener {
        void OnValueChange(int value);
    }


    /**
     * Rows 0 and 21 are blank padding and row 1 shows "--". Rows 2 to 20 show 5% to 95%, so row 20
     * is (20 - 1) * 5 = 95.
     */
    private static class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 22;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only its text is replaced below.
            if (convertView == null)
                convertView = View.inflate(parent.getContext(), R.layout.assistant_value_item, null);

            TextView txt = (TextView) convertView.findViewById(R.id.txt);
            txt.setText(getStringValueForIndex(position, getCount()));

            return convertView;
        }

        /**
         * The two padding rows map to 0, and every other index maps to (index - 1) * 5. Index 1
         * ("--") therefore also yields 0, and index 5 yields 20.
         */
        public static int getValueForIndex(int index, int max) {
            if (index == 0 || index == max - 1)
                return 0;
            return (index - 1) * 5;
        }

        /**
         * Labels match getValueForIndex except at index 1, which shows "--" instead of "0%".
         */
        public static String getStringValueForIndex(int index, int max) {
            if (index == 0)
                return "";
            if (index == 1)
                return "--";
            if (index == (max - 1))
                return "";
            return ((index - 1) * 5) + "%";
        }
    }


    /**
     * Each run repositions the list at _index with offset _top and reposts itself until the offset
     * has been applied as exactly zero. Only then does it report _index + 1.
     */
    public static class MoveRunnable implements Runnable {

        private ListView _view;
        private MyScrollListener.OnScrollStopListener _listener;
        private Handler _handler;
        private int _index = 0;
        private int _top = 0;

        public MoveRunnable(ListView view, MyScrollListener.OnScrollStopListener listener, Handler handler, int index, int top) {
            this._view = view;
            this._index = index;
            this._top = top;
            this._handler = handler;
            this._listener = listener;
        }

        @Override
        public void run() {
            this._view.setSelectionFromTop(this._index, this._top);
            // The offset shrinks by a quarter per frame, and integer division truncates toward
            // zero. From -40 it runs -30, -22, -16, -12, -9, -6, -4, -3, -2. At that point |top|
            // is no longer above 2, so it is set to 0 for one last frame before reporting.
            if (Math.abs(this._top) > 2) {
                this._top = 3 * this._top / 4;
                this._handler.postDelayed(this, 16);
            } else if (this._top != 0) {
                this._top = 0;
                this._handler.postDelayed(this, 16);
            } else
                this._listener.scrollStoped(this._index + 1);
        }
    }


    public static class MyScrollListener implements AbsListView.OnScrollListener {

        /**
         * _scrollscheduled blocks a second snap while one is running, and only _scrollListener
         * resets it. _lastFirst and _scrolldirection record the sign of the last change in the
         * first visible position.
         */
        private Handler _handler = new Handler();
        private boolean _scrollscheduled = false;
        private int _viewHeight = 0;
        private int _scrolldirection = 0;
        private int _lastFirst = 0;
        private OnScrollStopListener _scrollListener = new OnScrollStopListener() {
            @Override
            public void scrollStoped(int index) {
                // Clearing the flag first lets the next idle state schedule a new snap.
                MyScrollListener.this._scrollscheduled = false;
                MyScrollListener.this._positionListener.scrollPositionChanged(index);
            }
        };
        private OnScrollPositionListener _positionListener;

        public MyScrollListener(int viewHeight, OnScrollPositionListener positionListener) {
            this._viewHeight = viewHeight;
            this._positionListener = positionListener;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            view.setSmoothScrollbarEnabled(true);

            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Once scrolling stops, snap to the nearest item depending on the scroll direction
                    if (!_scrollscheduled) {
                        _scrollscheduled = true;
                        // The snap starts from the first visible row and its current top offset;
                        // with no child the offset is taken as 0.
                        int index = view.getFirstVisiblePosition();
                        View v = view.getChildAt(0);
                        int top = (v == null) ? 0 : v.getTop();

                        int value;
                        // When the first visible position last decreased, the row is kept unless
                        // more than 80% of its height is off; otherwise, 20% suffices to move on.
                        // With a 100 px row and top -30, the list stays after an upward move (30 <
                        // 80) and advances after a downward one (30 ≥ 20).
                        if (_scrolldirection < 0)
                            value = (int) (_viewHeight * 0.8f);
                        else
                            value = (int) (_viewHeight * 0.2f);

                        if (Math.abs(top) < value)
                            _handler.postDelayed(new MoveRunnable((ListView) view, _scrollListener, _handler, index, top), 16);
                        else
                            _handler.postDelayed(new MoveRunnable((ListView) view, _scrollListener, _handler, index + 1, view.getChildAt(1).getTop()), 16);

                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Direction changes only when the first visible position changes, so small scrolls
            // within one row keep the previous sign.
            if (_lastFirst != firstVisibleItem) {
                _scrolldirection = firstVisibleItem - _lastFirst;
                _lastFirst = firstVisibleItem;
            }
        }

        public interface OnScrollStopListener {
            void scrollStoped(int index);
        }
    }

    public interface OnScrollPositionListener {
        void scrollPositionChanged(int index);
    }
}
