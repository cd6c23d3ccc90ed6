/*
 * Subclasses supply the data count, item holders and item binding. This class lays header views,
 * advert rows and an optional footer around the data and maps adapter positions back to data
 * indexes. buildRows recomputes the body's row list from getDataCount() and the sorted adverts on
 * every count, type and lookup call, so it follows the current data. View types encode the row
 * kind: headers are negative, data rows 0, the footer 1 and each advert its layout id.
 */
package com.app.huibo.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.huibo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows in order: header views, then the data rows with the advert rows placed before the data
 * index each was inserted at (an advert at index == getDataCount() comes last), then a load-more
 * footer while load more is enabled, there is data and XRecyclerView.finishLoad has reported a
 * page (through setHasMore): "加载中..." while more may come, else "没有更多了".
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Header i gets type -1 - i, and advert layout ids are positive resource ids, so they stay
     * clear of these values.
     */
    private static final int TYPE_HEADER = -1;

    private final List<View> headers = new ArrayList<>();
    /**
     * Kept sorted by data position; an advert inserted at an existing position goes after the ones
     * already there.
     */
    private final List<AdvItem> adverts = new ArrayList<>();
    /** Per body row: the data index (>= 0) or -1 - advert index. */
    private final List<Integer> rows = new ArrayList<>();
    private boolean loadMoreEnabled = true;
    private boolean hasMore = true;
    /**
     * Stays false until the first setHasMore call, which keeps the footer hidden before any page
     * has been reported.
     */
    private boolean loadReported;

    public abstract int getDataCount();

    protected abstract DefaultViewHolder createItemViewHolder(ViewGroup parent);

    /** position is the adapter position, index the data index. */
    public abstract void bindItemView(DefaultViewHolder holder, int position, int index);

    public void bindAdvHolder(CustomViewHolder holder, AdvItem advItem, int position) {
    }

    public void addHeaderView(View view) {
        headers.add(view);
        refreshItems(false);
    }

    /** Places an advert row of layoutId before data index position. */
    public <T> void insertAdvItem(int layoutId, int position, int advType, T data) {
        AdvItem item = new AdvItem();
        item.layoutId = layoutId;
        item.position = position;
        item.advType = advType;
        item.data = data;
        // Finds the first advert with a larger position: with adverts at 2 and 5, inserting at 5
        // gives i = 2, after the existing 5.
        int i = 0;
        while (i < adverts.size() && adverts.get(i).position <= position) {
            i++;
        }
        adverts.add(i, item);
        refreshItems(false);
    }

    public void removeAdverts() {
        adverts.clear();
        refreshItems(false);
    }

    /** The advert at this adapter position, or null. */
    public AdvItem getAdvItem(int position) {
        int row = position - headers.size();
        buildRows();
        if (row < 0 || row >= rows.size() || rows.get(row) >= 0) {
            return null;
        }
        // Row values -1, -2 and -3 decode to advert indexes 0, 1 and 2.
        return adverts.get(-1 - rows.get(row));
    }

    /** The data index at this adapter position, or -1 for headers, adverts and the footer. */
    public int getDataPosition(int position) {
        int row = position - headers.size();
        buildRows();
        if (row < 0 || row >= rows.size()) {
            return -1;
        }
        // Advert codes are all -1 or lower, so max turns them into -1.
        return Math.max(rows.get(row), -1);
    }

    /** Redraws all rows; reset (a first page) also lets load more run again. */
    public void refreshItems(boolean reset) {
        if (reset) {
            // Only hasMore is re-armed, and loadReported stays as it was.
            hasMore = true;
        }
        notifyDataSetChanged();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        notifyDataSetChanged();
    }

    /** Footer state from XRecyclerView.finishLoad. */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        loadReported = true;
        notifyDataSetChanged();
    }

    private void buildRows() {
        rows.clear();
        int count = getDataCount();
        int a = 0;
        // The loop runs one step past the data so adverts at index count land after the last row.
        // An advert beyond count gets no row yet: with 3 items and adverts at 0, 3 and 7, rows are
        // [-1, 0, 1, 2, -2].
        for (int i = 0; i <= count; i++) {
            while (a < adverts.size() && adverts.get(a).position <= i) {
                rows.add(-1 - a);
                a++;
            }
            if (i < count) {
                rows.add(i);
            }
        }
    }

    private boolean hasFooter() {
        // There is no footer on an empty list, when load more is off, or before a page has been
        // reported.
        return loadMoreEnabled && loadReported && getDataCount() > 0;
    }

    @Override
    public int getItemCount() {
        buildRows();
        return headers.size() + rows.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER - position;
        }
        int row = position - headers.size();
        buildRows();
        // Any position past the body rows can only be the footer.
        if (row >= rows.size()) {
            return TYPE_FOOTER;
        }
        int value = rows.get(row);
        return value >= 0 ? TYPE_ITEM : adverts.get(-1 - value).layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TYPE_HEADER - viewType recovers the header index, so type -3 is header 2.
        if (viewType <= TYPE_HEADER) {
            return new CustomViewHolder(headers.get(TYPE_HEADER - viewType));
        }
        if (viewType == TYPE_ITEM) {
            return createItemViewHolder(parent);
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.common_load_more_footer, parent, false));
        }
        // Any other type is an advert layout id, inflated as it is.
        return new CustomViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DefaultViewHolder) {
            bindItemView((DefaultViewHolder) holder, position, getDataPosition(position));
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footer = (FooterViewHolder) holder;
            footer.progress.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            footer.text.setText(hasMore ? "加载中..." : "没有更多了");
        } else if (position >= headers.size()) {
            AdvItem item = getAdvItem(position);
            if (item != null) {
                bindAdvHolder((CustomViewHolder) holder, item, position);
            }
        }
    }

    public static class DefaultViewHolder extends RecyclerView.ViewHolder {
        public DefaultViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of header and advert rows. */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        public CustomViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class AdvItem {
        public int advType;
        public Object data;
        int layoutId;
        /**
         * The data index the advert comes before; both of these fields are set only by
         * insertAdvItem.
         */
        int position;
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progress;
        private final TextView text;

        FooterViewHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.pb_loadMore);
            text = itemView.findViewById(R.id.tv_loadMore);
        }
    }
}
