/*
 * Backs a grid of picked images followed by an add tile, with a delete button and an upload-status
 * overlay on each image. Each map in datas holds its image file path under the key "path".
 * Positions past the list show the add tile, which disappears once the list reaches maxImages.
 * Upload status per position is kept in uploadStatusMap and set through setUploadStatus, which
 * redraws the grid. Deleting an image removes it from datas, passes its position to the listener
 * and redraws.
 */
package com.tencent.aisee.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tencent.aisee.R;
import com.tencent.aisee.proguard.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridViewAddImagesAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    /**
     * Each entry must hold a non-null "path" value whose string form is a file path, because
     * getView reads it without checks.
     */
    public List<Map<String, Object>> datas;
    /**
     * Called after an image has already been removed from datas.
     */
    public OnDeleteActionListener onDeleteActionListener;
    // 默认传入GridView的最大列表长度
    public int maxImages = 9;
    // 上传状态 1-正在上传 2-上传失败
    public Map<Integer, Integer> uploadStatusMap;

    public GridViewAddImagesAdapter(List<Map<String, Object>> datas, Context context) {
        this.datas = datas;
        this.context = context;
        inflater = LayoutInflater.from(context);
        uploadStatusMap = new HashMap<>();
    }

    @Override
    public int getCount() {

        // Traced: with 3 images and maxImages 9 the grid has 4 tiles, the 3 images plus the add
        // tile; with 9 or more images it has exactly datas.size() tiles and no add tile; a null
        // list gives one tile, the add tile alone.
        int count = null != datas ?  datas.size() + 1 : 1;
        if(null != datas && datas.size() >= maxImages) {
            count = datas.size();
        }
        return count;
    }

    @Override
    public Map<String, Object> getItem(int position) {

        // The add tile's position equals datas.size(), so it gets a new empty map instead of an
        // index error.
        if(datas.size() > 0 && position < datas.size()) {
            return datas.get(position);
        }
        return new HashMap<>();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getMaxImages() {
        return maxImages;
    }

    /**
     * Returns the live map, so entries changed through it show on the next redraw.
     */
    public Map<Integer, Integer> getUploadStatusMap() {
        return uploadStatusMap;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageViewHolder imageViewHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_grid_add_pic, parent, false);
            imageViewHolder = new ImageViewHolder(convertView);
            convertView.setTag(imageViewHolder);
        } else {
            imageViewHolder = (ImageViewHolder) convertView.getTag();
        }

        // Position datas.size() is the add tile; its delete button, mask and status views are
        // hidden because a recycled view may have shown an image.
        if (null == datas || position >= datas.size()) {
            // 加载添加按钮图片
            ImageLoader.loadImage(context, R.mipmap.img_add, imageViewHolder.addImageView);
            imageViewHolder.addImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 隐藏删除按钮
            imageViewHolder.deleteView.setVisibility(View.GONE);
            imageViewHolder.maskView.setVisibility(View.GONE);
            imageViewHolder.statusView.setVisibility(View.GONE);
        } else {
            // 加载添加的图片
            File img = new File(datas.get(position).get("path").toString());
            ImageLoader.loadImage(context, img, imageViewHolder.addImageView);
            // 显示删除按钮
            imageViewHolder.deleteView.setVisibility(View.VISIBLE);
            // 根据上传状态显示 比如上传中 上传失败显示各自的蒙层
            // 仅在已记录上传状态时处理
            if(uploadStatusMap.containsKey(position) && uploadStatusMap.get(position) != null) {

                int status = uploadStatusMap.get(position);
                // Status 0 hides the overlay, 1 shows it with the loading icon and 2 with the
                // retry icon; any other value leaves the overlay views as they were.
                switch (status) {
                    // 隐藏蒙层
                    case 0:
                        imageViewHolder.maskView.setVisibility(View.GONE);
                        imageViewHolder.statusView.setVisibility(View.GONE);
                        break;
                    // 上传中
                    case 1:
                        imageViewHolder.maskView.setVisibility(View.VISIBLE);
                        imageViewHolder.statusView.setVisibility(View.VISIBLE);
                        imageViewHolder.statusView.setImageResource(R.mipmap.ic_loading);
                        break;
                    // 上传失败
                    case 2:
                        imageViewHolder.maskView.setVisibility(View.VISIBLE);
                        imageViewHolder.statusView.setVisibility(View.VISIBLE);
                        imageViewHolder.statusView.setImageResource(R.mipmap.ic_retry);
                        break;
                }
            }
            // 删除图片
            imageViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The item is removed before the listener runs, so the listener sees the list
                    // without it; position is the one captured when this tile was bound.
                    datas.remove(position);

                    if(null != onDeleteActionListener) {
                        onDeleteActionListener.onDelete(position);
                    }
                    // Redrawing shifts the later images down one position and brings the add tile
                    // back once the size drops below maxImages.
                    notifyDataSetChanged();
                }
            });
        }

        return convertView;
    }

    /**
     * 刷新数据适配器
     * @param datas
     */
    public void notifyDataSetChanged(List<Map<String, Object>> datas) {

        // Keeps the given list itself, not a copy, so later changes to it appear on the next
        // redraw.
        this.datas = datas;
        notifyDataSetChanged();
    }

    /**
     * 设置最大图片数量 默认为9
     * @param maxImages
     */
    public void setMaxImages(int maxImages) {
        // Read by getCount on the next redraw; this setter does not redraw by itself.
        this.maxImages = maxImages;
    }

    /**
     * 设置删除事件监听器
     * @param listener
     */
    public void setOnDeleteActionListener(OnDeleteActionListener listener) {
        onDeleteActionListener = listener;
    }

    /**
     * 设置上传状态 更新数据适配器
     * @param position
     * @param status
     */
    public void setUploadStatus(int position, int status) {

        // The key is the grid position and the value is one of the codes 0, 1 or 2 that getView
        // reads.
        uploadStatusMap.put(position, status);
        notifyDataSetChanged();
    }

    /**
     * Callback fired from the delete button, after removal and before the redraw.
     */
    public interface OnDeleteActionListener {

        void onDelete(int position);
    }

    public static class ImageViewHolder {

        public ImageView addImageView;
        public ImageView deleteView;
        public View maskView;
        public ImageView statusView;

        /**
         * The views are looked up once per inflated tile, so recycled tiles skip findViewById.
         */
        public ImageViewHolder(View convertView) {
            addImageView = convertView.findViewById(R.id.iv_add_pic);
            deleteView = convertView.findViewById(R.id.iv_delete);
            maskView = convertView.findViewById(R.id.v_mask);
            statusView = convertView.findViewById(R.id.iv_status);
        }
    }
}
