/*
 * Lists categories and marks the checked one with an icon and a highlight text color. Entries that
 * carry a form id are matched against the value from setCheckedFormId; entries without one are
 * matched by name against the value from setCheckedCategory. getView inflates or recycles a row,
 * sets the mark and color, and then the name.
 */
package com.calberia.cangjiaquan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.cangjiaquan.R;
import com.calberia.cangjiaquan.entity.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private List<CategoryEntity> data;
    private String mFormId;
    private String mCategory;

    public CategoryAdapter(Context context, List<CategoryEntity>data) {
        mInflater = LayoutInflater.from(context);
        setData(data);
    }

    /**
     * A null list is replaced by an empty one, so getCount returns 0 instead of failing.
     */
    public void setData(List<CategoryEntity>data){
        if(data != null){
            this.data = data;
        }else{
            this.data = new ArrayList<CategoryEntity>();
        }
    }

    /**
     * Only stores the value; rows show the new choice after the list redraws, e.g. after
     * notifyDataSetChanged.
     */
    public void setCheckedFormId(String formId){
        this.mFormId = formId;
    }

    public void setCheckedCategory(String category){
        this.mCategory = category;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CategoryEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.lv_item_category, null);
            holder = new ViewHolder();
            holder.categoryNameTv = (TextView) convertView.findViewById(R.id.category_name_tv);
            holder.checkedIv = (ImageView) convertView.findViewById(R.id.category_checked_iv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryEntity categoryEntity = data.get(position);
        // A form id takes precedence: an entry that has one is never compared with mCategory, even
        // if its name matches.
        if(categoryEntity.getForm_id() != null){
            if(mFormId != null && mFormId.equals(categoryEntity.getForm_id())){
                // Checked rows show the mark and the highlight color; unchecked rows hide the mark
                // with INVISIBLE, keeping its space, and use the default color.
                holder.checkedIv.setVisibility(View.VISIBLE);
                holder.categoryNameTv.setTextColor(Color.parseColor("#e85357"));
            }else{
                holder.checkedIv.setVisibility(View.INVISIBLE);
                holder.categoryNameTv.setTextColor(Color.parseColor("#6B6B6B"));
            }
        }else if(categoryEntity.getName() != null){
            if(mCategory != null && mCategory.equals(categoryEntity.getName())){
                holder.checkedIv.setVisibility(View.VISIBLE);
                holder.categoryNameTv.setTextColor(Color.parseColor("#e85357"));
            }else{
                holder.checkedIv.setVisibility(View.INVISIBLE);
                holder.categoryNameTv.setTextColor(Color.parseColor("#6B6B6B"));
            }
        }
        holder.categoryNameTv.setText(categoryEntity.getName());
        return convertView;
    }


    /**
     * Keeps the row's views in its tag, so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        TextView categoryNameTv;
        ImageView checkedIv;
    }

}
