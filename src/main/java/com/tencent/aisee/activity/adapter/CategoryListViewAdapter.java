/*
 * Shows a list of Category items as rows that display each item's level name, with a check icon on
 * at most one selected row. getView reuses recycled rows through a holder stored as the view tag,
 * and the index in checked decides which row shows the icon.
 */
package com.tencent.aisee.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.aisee.R;
import com.tencent.aisee.network.model.Category;

import java.util.List;

public class CategoryListViewAdapter extends BaseAdapter {

    public Context context;
    /**
     * May be null, in which case getCount reports zero rows.
     */
    public List<Category> datas;
    // 选中的位置
    public int checked = -1;

    public CategoryListViewAdapter(Context context, List<Category> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return null != datas ? datas.size() : 0;
    }

    @Override
    public Category getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CategoryViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_category, null);
            viewHolder = new CategoryViewHolder();
            viewHolder.titleView = convertView.findViewById(R.id.tv_category_title);
            viewHolder.checkView = convertView.findViewById(R.id.iv_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }
        // A null entry leaves the title text untouched, so a recycled row keeps the title it last
        // showed.
        if (datas.get(position) != null) {
            viewHolder.titleView.setText(datas.get(position).getLevelName());
        }
        // Both branches set visibility because a recycled row may still show the icon from another
        // position; the default of -1 matches no row, so nothing is checked.
        if(checked == position) {
            viewHolder.checkView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Only stores the index; the caller must call notifyDataSetChanged so that visible rows rebind
     * and move the icon.
     */
    public void setChecked(int checked) {
        this.checked = checked;
    }

    public static class CategoryViewHolder {

        public ImageView checkView;
        public TextView titleView;

    }
}
