/*
 * Feeds photos to a grid of square tiles, optionally with a camera tile at position 0 that shifts
 * every photo one position later. There are two view types: the camera tile is inflated fresh each
 * time, while photo tiles reuse views through PhotoViewHolder. Every tile gets layout params sized
 * to the column width. The selection lives in selectedPhotos; toggleSelection and selectPaths
 * change it, and setPhotos clears it. The holder shows a check mark and mask on selected photos.
 * Photo images load only once setColumnWidth has set a positive width.
 */
package cn.sylatec.library.picturetool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.sylatec.library.picturetool.R;
import cn.sylatec.library.picturetool.model.Photo;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示Adapter
 */

public class PhotoAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private boolean showCamera = true;
    /**
     * Changing this through setShowCheckbox does not refresh the grid; the change appears as tiles
     * are next bound.
     */
    private boolean showCheckbox = true;

    /**
     * Zero until setColumnWidth is called, and while it is zero bind loads no images.
     */
    private int columnWidth;

    private List<Photo> photos = new ArrayList<>();
    private List<Photo> selectedPhotos = new ArrayList<>();

    /**
     * Starts as MATCH_PARENT in both directions and becomes a square of columnWidth on each width
     * change.
     */
    private AbsListView.LayoutParams itemLayoutParams;

    public PhotoAdapter(Context context, boolean showCamera) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showCamera = showCamera;
        this.itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    /**
     * The grid is refreshed only when the flag actually changes, since adding or removing the
     * camera tile shifts every position.
     */
    public void setShowCamera(boolean showCamera) {
        if (this.showCamera != showCamera) {
            this.showCamera = showCamera;
            notifyDataSetChanged();
        }
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    /**
     * 选中某个图片Item
     */
    public void toggleSelection(Photo photo) {
        // contains and remove rely on Photo's equals, so selecting the same photo twice removes
        // it.
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
        notifyDataSetChanged();
    }

    /**
     * 根据路径设置选中图片
     */
    public void selectPaths(ArrayList<String> paths) {
        // Paths are matched ignoring case against the current photos, and paths with no match are
        // skipped.
        for (String path : paths) {
            Photo photo = findPhotoByPath(path);
            if (photo != null) {
                selectedPhotos.add(photo);
            }
        }
        // 重新加载
        if (selectedPhotos.size() > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 根据路径查找图片
     */
    private Photo findPhotoByPath(String path) {
        if (photos != null && photos.size() > 0) {
            for (Photo photo : photos) {
                if (photo.path.equalsIgnoreCase(path)) {
                    return photo;
                }
            }
        }
        return null;
    }

    /**
     * 设置显示图片集合
     */
    public void setPhotos(List<Photo> photos) {
        // The selection is emptied before the photos are replaced, so selectPaths must be called
        // after setPhotos to restore checks.
        selectedPhotos.clear();
        if (photos != null && photos.size() > 0) {
            this.photos = photos;
        } else {
            this.photos.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 设置每列宽高
     */
    public void setColumnWidth(int width) {
        if (columnWidth != width) {
            columnWidth = width;
            // Square tiles: a width of 120 gives 120 by 120 params shared by every tile.
            this.itemLayoutParams = new AbsListView.LayoutParams(
                    columnWidth, columnWidth);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle camera and photo views separately.
        return 2;
    }

    /**
     * 获取Item相片位置类型
     */
    @Override
    public int getItemViewType(int position) {
        // With the camera shown, position 0 is type 0 and all others are type 1. Without it, every
        // position is type 1.
        return (showCamera && position == 0) ? 0 : 1;
    }

    @Override
    public int getCount() {
        // One extra slot for the camera tile when it is shown.
        return showCamera ? photos.size() + 1 : photos.size();
    }

    /**
     * 返回对应位置图片
     */
    @Override
    public Object getItem(int position) {
        return getPhotoAt(position);
    }

    public Photo getPhotoAt(int position) {
        // With the camera shown, position 3 returns photos.get(2) and position 0 returns null.
        // Without it, position 3 returns photos.get(3).
        return showCamera ? (position == 0 ? null : photos.get(position - 1)) : photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        if (type == 0) {
            // The null tag marks a camera view, so if the list hands it back for a photo position
            // the holder lookup below finds null and a photo view is inflated instead.
            view = inflater.inflate(R.layout.picture_list_camra_item, viewGroup, false);
            view.setTag(null);
        } else if (type == 1) {
            PhotoViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.picture_list_photo_item, viewGroup, false);
                holder = new PhotoViewHolder(view);
            } else {
                holder = (PhotoViewHolder) view.getTag();
                if (holder == null) {
                    view = inflater.inflate(R.layout.picture_list_photo_item, viewGroup, false);
                    holder = new PhotoViewHolder(view);
                }
            }
            // 绑定数据
            if (holder != null) {
                holder.bind(getPhotoAt(position));
            }
        }
        // 设置列宽
        AbsListView.LayoutParams lp
                = (AbsListView.LayoutParams) view.getLayoutParams();
        // Views whose height already equals the column width keep their params. Others get the
        // shared square params.
        if (lp.height != columnWidth) {
            view.setLayoutParams(itemLayoutParams);
        }
        return view;
    }

    // ViewHolder
    class PhotoViewHolder {
        ImageView image;
        ImageView check;
        View mask;

        PhotoViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.image);
            check = (ImageView) view.findViewById(R.id.checkmark);
            mask = view.findViewById(R.id.photo_mask);
            view.setTag(this);
        }

        void bind(Photo photo) {
            // A null photo, as at the camera position, leaves the tile untouched.
            if (photo == null) return;
            if (showCheckbox) {
                check.setVisibility(View.VISIBLE);
                if (selectedPhotos.contains(photo)) {
                    check.setImageResource(R.drawable.picture_selected);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    check.setImageResource(R.drawable.picture_unselected);
                    mask.setVisibility(View.GONE);
                }
            } else {
                check.setVisibility(View.GONE);
            }
            File photoFile = new File(photo.path);
            // Without a known width there is no override size, so loading waits until
            // setColumnWidth has run.
            if (columnWidth > 0) {
                Glide.with(context)
                        .load(photoFile)
                        .placeholder(R.drawable.picture_icon_placeholder)
                        .override(columnWidth, columnWidth)
                        .centerCrop()
                        .into(image);
            }
        }
    }
}
