/*
 * Feeds picture folders to a list view with an extra "all pictures" row at position 0, so position
 * i shows folders[i-1]. Row 0 shows the sum of every folder's photo count and the first folder's
 * cover. Other rows show their folder's name, count and cover through FolderViewHolder. Glide
 * loads covers cropped to the thumbnail dimension. selectedIndex uses the same position numbering,
 * where 0 means all pictures, and only that row shows the check mark.
 */
package cn.sylatec.library.picturetool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.library.picturetool.R;
import cn.sylatec.library.picturetool.model.Folder;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹Adapter
 */
public class FolderAdapter extends BaseAdapter {
    /**
     * setFolders keeps the list it is given by reference.
     */
    private List<Folder> folders = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    int thumbSize;
    int selectedIndex = 0;

    public FolderAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Thumbnail width and height in pixels, taken from a dimension resource and used for every
        // cover load.
        this.thumbSize = this.context.getResources().getDimensionPixelOffset(R.dimen.picture_folder_thumbnail_size);
    }

    /**
     * 设置文件夹集合
     */
    public void setFolders(List<Folder> folders) {
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra 1 is the all-pictures row, so an empty folder list still shows one row.
        return folders.size() + 1;
    }

    /**
     * 根据位置返回对应的文件夹
     */
    @Override
    public Object getItem(int i) {
        return getFolderAt(i);
    }

    /**
     * 根据位置返回对应的文件夹
     */
    public Folder getFolderAt(int i) {
        // Position 0 has no folder and yields null. Position 3 returns folders.get(2).
        return i == 0 ? null : folders.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 生成对应位置视图
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        // A recycled view already carries its holder as a tag, set in the FolderViewHolder
        // constructor.
        if (view == null) {
            view = inflater.inflate(R.layout.picture_list_folder_item, viewGroup, false);
            holder = new FolderViewHolder(view);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }
        if (holder != null) {
            if (i == 0) {
                holder.title.setText("所有图片");
                holder.count.setText(countAllPhotos() + "张");
                // 加载第一个文件夹的封面
                if (folders.size() > 0) {
                    // The all-pictures row borrows the first folder's cover.
                    Folder folder = folders.get(0);
                    Glide.with(context)
                            .load(new File(folder.cover.path))
                            .error(R.drawable.picture_icon_placeholder)
                            .override(thumbSize, thumbSize)
                            .centerCrop()
                            .into(holder.cover);
                }
            } else {
                holder.bind(getFolderAt(i));
            }
            // 文件夹选中对号
            if (selectedIndex == i) {
                holder.check.setVisibility(View.VISIBLE);
            } else {
                holder.check.setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }

    /**
     * 获取所有图片总数
     */
    private int countAllPhotos() {
        int total = 0;
        if (folders != null && folders.size() > 0) {
            for (Folder folder : folders) {
                // Folders holding 3 and 5 photos give a total of 8.
                total += folder.photos.size();
            }
        }
        return total;
    }

    /**
     * 设置选中文件夹位置
     */
    public void setSelectedIndex(int i) {
        // Setting the same index again skips the list refresh.
        if (selectedIndex != i) {
            selectedIndex = i;
            notifyDataSetChanged();
        }
    }

    /**
     * 获取选中文件夹位置
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    // ViewHolder
    class FolderViewHolder {
        ImageView cover;
        TextView title;
        TextView count;
        ImageView check;

        FolderViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.cover);
            title = (TextView) view.findViewById(R.id.title);
            count = (TextView) view.findViewById(R.id.count);
            check = (ImageView) view.findViewById(R.id.folder_check);
            // Storing the holder as a tag lets getView reuse it without repeating the findViewById
            // lookups.
            view.setTag(this);
        }

        void bind(Folder folder) {
            title.setText(folder.name);
            count.setText(folder.photos.size() + "张");
            Glide.with(context)
                    .load(new File(folder.cover.path))
                    .placeholder(R.drawable.picture_icon_placeholder)
                    .override(thumbSize, thumbSize)
                    .centerCrop()
                    .into(cover);
        }
    }
}
