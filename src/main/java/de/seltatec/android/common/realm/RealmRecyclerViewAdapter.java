/*
 * Shows an ordered Realm collection in a RecyclerView and redraws everything when its query
 * results change. It counts the RecyclerViews it is attached to. The change listener is registered
 * on the first attach and removed on the last detach. A listener is only used when autoUpdate is
 * set and the data is a RealmResults; any other collection is shown as it is and never redraws by
 * itself. updateData moves the listener to the new collection only while the adapter is attached.
 * Otherwise the next first attach registers it on the field's current value.
 */
package de.seltatec.android.common.realm;

import androidx.recyclerview.widget.RecyclerView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmChangeListener;
import io.realm.RealmModel;
import io.realm.RealmResults;

/**
 * RecyclerView adapter over a Realm collection. With autoUpdate it redraws when query results change,
 * while it is attached to a RecyclerView.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Fixed at construction; when false, addListener and removeListener do nothing, so the list
     * changes only through updateData.
     */
    private final boolean autoUpdate;
    private OrderedRealmCollection<T> data;
    /**
     * Number of RecyclerViews this adapter is attached to; it reaches zero again only when every
     * attach has been matched by a detach.
     */
    private int attachedViews = 0;

    private final RealmChangeListener<RealmResults<T>> listener = new RealmChangeListener<RealmResults<T>>() {
        @Override
        public void onChange(RealmResults<T> results) {
            // Any change in the results redraws every row, because no change set is passed on to
            // the RecyclerView.
            notifyDataSetChanged();
        }
    };

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Post-increment makes only the step from 0 to 1 register the listener, so a second
        // RecyclerView does not add it twice.
        if (attachedViews++ == 0) {
            addListener(data);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (--attachedViews == 0) {
            removeListener(data);
        }
    }

    @Override
    public int getItemCount() {
        // A collection that is no longer valid, for example after its Realm was closed, counts as
        // empty instead of being read.
        return data != null && data.isValid() ? data.size() : 0;
    }

    public T getItem(int index) {
        // Out-of-range indexes, null data and invalid data all give null rather than an exception.
        return data != null && data.isValid() && index >= 0 && index < data.size() ? data.get(index) : null;
    }

    public OrderedRealmCollection<T> getData() {
        return data;
    }

    /** shows another collection */
    public void updateData(OrderedRealmCollection<T> data) {
        // The listener comes off the old collection before this.data is replaced, because
        // removeListener needs the old reference.
        if (attachedViews > 0) {
            removeListener(this.data);
            addListener(data);
        }
        this.data = data;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void addListener(OrderedRealmCollection<T> data) {
        if (autoUpdate && data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private void removeListener(OrderedRealmCollection<T> data) {
        if (autoUpdate && data instanceof RealmResults) {
            ((RealmResults<T>) data).removeChangeListener(listener);
        }
    }
}
