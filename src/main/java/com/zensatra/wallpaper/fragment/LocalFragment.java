/*
 * Lists the device's videos from MediaStore in a three-column grid grouped by month. Once the view
 * exists, it starts the scan directly below Android M; from M up, it first checks for or requests
 * storage permissions. When permission is granted, initAdapter builds the adapter and runs
 * scannerMedia on an io thread, and the list arrives on the main thread. scannerMedia collects
 * each video's path, modify time and a thumbnail file, creating and saving a thumbnail when
 * needed, and convertData then inserts month header items. Because shouldBindEvent returns true, a
 * RefreshMediaEvent posted to EventBus reruns the scan one second later.
 */
package com.zensatra.wallpaper.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.zensatra.wallpaper.LocalVideo;
import com.zensatra.wallpaper.R;
import com.zensatra.wallpaper.adapter.LocalVideoAdapter;
import com.zensatra.wallpaper.bean.event.RefreshMediaEvent;
import com.zensatra.wallpaper.utils.DateUtil;
import com.zensatra.wallpaper.utils.FileUtil;
import com.zensatra.wallpaper.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class LocalFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LocalVideoAdapter albumGridAdapter;
    private List<LocalVideo> listData;
    private String TAG = this.getClass().getSimpleName();
    /**
     * A grant starts the scan. A denial finishes the host activity, so the screen is never shown
     * without access.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            initAdapter();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            getActivity().finish();
        }
    };
    /**
     * A failed scan is logged and leaves the list as it is.
     */
    private Consumer<Throwable> scanFailed = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            Log.e(TAG, "media scan failed", throwable);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.fragment_local_recyclerview);
        // Runtime permissions start at M; below it the install-time grant is enough, so the scan
        // starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initAdapter();
        } else {
            requestReadExternalPermission();
        }
    }

    private void initAdapter() {
        albumGridAdapter = new LocalVideoAdapter(getActivity());
        recyclerView.setAdapter(albumGridAdapter);
        // For each position the adapter decides how many of the 3 columns the item spans.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return albumGridAdapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(manager);
        // The scan runs content queries and bitmap work, so it is kept off the main thread. It
        // emits one list and then stops without calling onComplete.
        Observable.create(new ObservableOnSubscribe<List<LocalVideo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LocalVideo>> e) throws Exception {
                e.onNext(scannerMedia());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LocalVideo>>() {
                    @Override
                    public void accept(List<LocalVideo> data) throws Exception {
                        // The result is dropped if the fragment has left its activity, or the
                        // activity is finishing, when the scan ends.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            listData = data;
                            albumGridAdapter.setNewData(data);
                        }
                    }
                }, scanFailed);
    }

    @Subscribe
    public void onRefreshMediaEvent(RefreshMediaEvent event) {
        // The rescan is posted 1000 ms after the event on the RecyclerView's queue. It updates
        // albumGridAdapter, which only initAdapter sets.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Observable.create(new ObservableOnSubscribe<List<LocalVideo>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<LocalVideo>> e) throws Exception {
                        e.onNext(scannerMedia());
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<LocalVideo>>() {
                            @Override
                            public void accept(List<LocalVideo> data) throws Exception {
                                listData = data;
                                albumGridAdapter.setNewData(data);
                            }
                        }, scanFailed);
            }
        }, 1000);

    }

    /**
     * 扫描多媒体文件
     */
    public List<LocalVideo> scannerMedia() {
        String[] thumbColumns = new String[]{MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        String[] mediaColumns = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED};
        // Sorting by DATE_MODIFIED descending puts the newest first and keeps videos of the same
        // month next to each other, which lets convertData add one header per run.
        Cursor c = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        List<LocalVideo> list = new ArrayList<>();
        if (c != null) {
            while (c.moveToNext()) {
                LocalVideo data = new LocalVideo();
                int videoId = c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                // 通过MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI和视频的id，构建可以获取视频缩略图的Cursor
                Cursor thumbCursor = getActivity().getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                        MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);
                String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // There are three thumbnail cases. If a thumbnail row exists and its file is
                // present, that path is used. If the row exists but the file is gone, a frame is
                // generated and saved at that same path. If there is no row, the frame is saved in
                // the app-private "images" directory under a name made from the current time in
                // milliseconds.
                if (thumbCursor.moveToFirst()) {
                    String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
                    if (Utils.fileIsExists(thumbPath)) {
                        data.setThumbPath(thumbPath);
                    } else {
                        Bitmap bmp = Utils.getVideoThumbnail(path);
                        FileUtil.saveOutput(bmp, thumbPath);
                        data.setThumbPath(thumbPath);
                    }
                } else {
                    String file = getActivity().getDir("images", Context.MODE_PRIVATE).getPath() + File.separator + System.currentTimeMillis();
                    Bitmap bmp = Utils.getVideoThumbnail(path);
                    FileUtil.saveOutput(bmp, file);
                    data.setThumbPath(file);
                }
                // DATE_MODIFIED is in seconds, so it is multiplied by 1000 for milliseconds; for
                // example, 1500000000 becomes 1500000000000.
                long time = c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                data.setModifyTime(DateUtil.generateTime(time * 1000));
                data.setVideoPath(path);
                list.add(data);
                // Each video's thumbnail cursor is closed after its row, and the main cursor is
                // closed after the loop.
                thumbCursor.close();
            }
            c.close();
        }
        // convertData changes the list in place, so the returned list already contains the header
        // items that the adapter renders.
        convertData(list);
        return list;
    }

    // Inserts a month header item before the first video of each month
    private void convertData(List<LocalVideo> list) {
        // Inserting at i moves the current video to i+1. The next pass sees it again with previous
        // in the same month, so no second header is added. For example, videos from March, March
        // and February give [March header, v1, v2, February header, v3]. An empty list stays empty.
        LocalVideo previous = null;
        for (int i = 0; i < list.size(); i++) {
            LocalVideo video = list.get(i);
            if (previous == null) {
                LocalVideo data = new LocalVideo();
                data.setItemType(LocalVideoAdapter.TYPE_HEADER);
                data.setModifyTime(video.getModifyTime());
                list.add(i, data);
            } else if (DateUtil.getMonth(previous.getModifyTime()) != DateUtil.getMonth(video.getModifyTime())) {
                LocalVideo data = new LocalVideo();
                data.setItemType(LocalVideoAdapter.TYPE_HEADER);
                data.setModifyTime(video.getModifyTime());
                list.add(i, data);
            }
            previous = video;
        }
    }

    @SuppressLint("NewApi")
    private void requestReadExternalPermission() {
        // The scan starts without asking only when both write and read storage are already
        // granted.
        if (AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.d(TAG, "READ permission is granted...");
            initAdapter();
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        // If the system asks for a rationale, a dialog from the library is shown. The outcome
        // reaches permissionListener, which starts the scan or finishes the activity.
        AndPermission.with(this)
                .requestCode(500)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(getActivity(), rationale).show();
                    }
                })
                .callback(permissionListener)
                .start();
    }

    @Override
    protected boolean shouldBindEvent() {
        return true;
    }
}
