/*
 * Shows a paged three-column grid of selected videos fetched through NetDao. mCurrentIndex holds
 * the page number. Pull-to-refresh, through onIRefresh, resets it to 1, and the adapter's
 * load-more callback adds one; both then call requestData. The callback replaces the data for page
 * 1, appends it for later pages, and stops the refresh spinner in every case. Tapping a cell opens
 * the preview with that video's resource URL. The layout must contain common_refresh, because
 * every callback calls refreshLayout.
 */
package com.zensatra.wallpaper.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zensatra.wallpaper.R;
import com.zensatra.wallpaper.bean.model.VideoBean;
import com.zensatra.wallpaper.bean.response.VipResourceListRspBean;
import com.zensatra.wallpaper.netdao.NetDao;
import com.zensatra.wallpaper.utils.IntentUtil;
import com.zensatra.wallpaper.utils.Utils;
import com.zensatra.wallpaper.widget.CustomLoadMoreView;

import java.util.List;

public class SelectedFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    private RecyclerView recyclerView;
    private VideoAdapter videoAdapter;
    /**
     * Page numbers start at 1. After pages 1 and 2 have loaded, the next scroll to the end
     * requests page 3.
     */
    private int mCurrentIndex = 1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selected_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super must run first so that refreshLayout is found before any requestData callback uses
        // it.
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.common_refresh_recyclerview);

        videoAdapter = new VideoAdapter();
        videoAdapter.setLoadMoreView(new CustomLoadMoreView());
        videoAdapter.setEnableLoadMore(true);
        // Attaching to recyclerView lets the adapter call onLoadMoreRequested when the list
        // scrolls to its last item.
        videoAdapter.setOnLoadMoreListener(this, recyclerView);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(videoAdapter);

        mCurrentIndex = 1;
        requestData(mCurrentIndex);

    }

    @Override
    protected void onIRefresh() {
        mCurrentIndex = 1;
        requestData(mCurrentIndex);
    }

    @Override
    public void onLoadMoreRequested() {
        mCurrentIndex = mCurrentIndex + 1;
        requestData(mCurrentIndex);
    }


    private void requestData(final int pageIndex) {
        NetDao.findSelectedVideoList(getActivity(), pageIndex, new NetDao.OnVipResourceListListener() {
            @Override
            public void onSuccess(VipResourceListRspBean bean) {
                // Only code "1" brings a page. Any other code is handled as a failure.
                if ("1".equals(bean.getBody().getCode())) {
                    refreshLayout.setRefreshing(false);
                    videoAdapter.loadMoreComplete();
                    List<VideoBean> list = bean.getBody().getResources();
                    // An empty or null page counts as the end: loadMoreEnd stops further load-more
                    // calls.
                    if (list != null && list.size() > 0) {
                        // Page 1 replaces the whole list, so a refresh drops the pages loaded
                        // before it.
                        if (pageIndex == 1) {
                            videoAdapter.setNewData(list);
                        } else {
                            videoAdapter.addData(list);
                        }
                    } else {
                        videoAdapter.loadMoreEnd();
                    }
                } else {
                    // A reply with any code other than "1" also ends paging.
                    refreshLayout.setRefreshing(false);
                    videoAdapter.loadMoreEnd();
                }
            }

            @Override
            public void onFailed(int errCode, String error) {
                // A failed request stops the spinner and ends paging in the same way.
                refreshLayout.setRefreshing(false);
                videoAdapter.loadMoreEnd();
            }
        });

    }

    private class VideoAdapter extends BaseQuickAdapter<VideoBean, BaseViewHolder> {

        private int mItemWidth;

        public VideoAdapter() {
            super(R.layout.item_localvideo, null);
            // Three cells share the screen width minus dimen_12. For example, with a 1080 px
            // screen and dimen_12 at 36 px, each cell is (1080 − 36) / 3 = 348 px.
            mItemWidth = (Utils.getScreenWidth(getActivity()) - getActivity().getResources().getDimensionPixelSize(R.dimen.dimen_12)) / 3;
        }

        @Override
        protected void convert(BaseViewHolder holder, final VideoBean videoBean) {
            ImageView itemImg = holder.getView(R.id.item_video_img);
            // The cast requires item_video_img to sit inside a LinearLayout in item_localvideo.
            // Width and height are both set to mItemWidth, which keeps each cell square.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemImg.getLayoutParams();
            params.width = mItemWidth;
            params.height = mItemWidth;
            itemImg.setLayoutParams(params);
            Glide.with(getActivity()).load(videoBean.getThumbUrl()).into(itemImg);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.toPreviewActivity(getActivity(), 1, videoBean.getResourceUrl());
                }
            });
        }
    }
}
