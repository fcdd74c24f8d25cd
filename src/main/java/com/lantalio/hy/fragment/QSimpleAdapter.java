package com.lantalio.hy.fragment;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List: subclasses create a row in newView and fill it in bindView. Child
 * views looked up once with setIdToTag are kept in the row's tag for getViewFromTag.
 */
public abstract class QSimpleAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private final List<T> mObjects;

    public QSimpleAdapter(Context context, List<T> objects) {
        this.mContext = context;
        this.mObjects = objects;
    }

    protected abstract View newView(Context context, ViewGroup parent);

    protected abstract void bindView(View view, Context context, T item, int position);

    @Override
    public int getCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? newView(mContext, parent) : convertView;
        bindView(view, mContext, getItem(position), position);
        return view;
    }

    protected View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    /**
     * Finds the child with the id and keeps it in the root's tag; returns the child.
     */
    @SuppressWarnings("unchecked")
    protected View setIdToTag(View root, int id) {
        SparseArray<View> holder = (SparseArray<View>) root.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            root.setTag(holder);
        }
        View child = root.findViewById(id);
        holder.put(id, child);
        return child;
    }

    @SuppressWarnings("unchecked")
    protected View getViewFromTag(View root, int id) {
        SparseArray<View> holder = (SparseArray<View>) root.getTag();
        return holder == null ? root.findViewById(id) : holder.get(id);
    }
}
