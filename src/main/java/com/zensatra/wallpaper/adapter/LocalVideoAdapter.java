/*
 * Feeds a grid RecyclerView from a flat list of LocalVideo rows, where the caller has already
 * placed header rows (type 1) before the videos of each month. Each row's itemType is its view
 * type. getSpanSize lets the grid's span lookup give a header all three columns and a video one
 * column. Binding either writes the month text or loads the thumbnail file and sets a click that
 * opens the preview screen.
 */
package com.zensatra.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zensatra.wallpaper.LocalVideo;
import com.zensatra.wallpaper.R;
import com.zensatra.wallpaper.utils.IntentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地视频列表：月份标题占一整行，视频占一格
 */
public class LocalVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1;
    private static final int SPAN_COUNT = 3;
    private final Context context;
    private List<LocalVideo> data = new ArrayList<>();

    public LocalVideoAdapter(Context context) {
        this.context = context;
    }

    public void setNewData(List<LocalVideo> data) {
        // A null list becomes an empty one so getItemCount never meets null; a non-null list is
        // kept by reference, not copied.
        this.data = data == null ? new ArrayList<LocalVideo>() : data;
        notifyDataSetChanged();
    }

    public int getSpanSize(int position) {
        return getItemViewType(position) == TYPE_HEADER ? SPAN_COUNT : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_local_header : R.layout.item_localvideo;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LocalVideo video = data.get(position);
        if (video.getItemType() == TYPE_HEADER) {
            //只显示年月
            ((TextView) holder.itemView).setText(video.getModifyTime().substring(0, 7));
            return;
        }
        ImageView imageView = holder.itemView.findViewById(R.id.item_video_img);
        Glide.with(context).load(new File(video.getThumbPath())).into(imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes video type 0 and the file path, which LocalFragmentTest reads back as
                // intent extras.
                IntentUtil.toPreviewActivity(context, 0, video.getVideoPath());
            }
        });
    }
}
