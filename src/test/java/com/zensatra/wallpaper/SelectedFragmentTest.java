/*
 * Robolectric tests of the activity's refreshable video list, fed by the local server that
 * TestHost starts. One test scrolls to the footer until paging ends, then taps rows to check the
 * PreViewActivity intents. One stops the server to check that a failed refresh turns the spinner
 * off and ends load-more without losing rows. One calls NetDao.checkUpdate directly. Each test
 * builds a fresh MainActivity in setUp after the server is up, so the first page request is
 * answered.
 */
package com.zensatra.wallpaper;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.zensatra.wallpaper.activity.MainActivity;
import com.zensatra.wallpaper.activity.PreViewActivity;
import com.zensatra.wallpaper.bean.response.CheckUpdateData;
import com.zensatra.wallpaper.netdao.NetDao;
import com.zensatra.wallpaper.utils.IntentKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The selected tab's pages from the stand-in server, and the update check. */
@RunWith(RobolectricTestRunner.class)
public class SelectedFragmentTest {
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.common_refresh_recyclerview);
    }

    /** The footer's end view shows once load-more has ended. */
    private boolean loadMoreEnded() {
        // The footer is the last adapter position. findViewByPosition gives null while it is not
        // laid out, and that counts as not ended.
        View footer = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
        return footer != null && footer.findViewById(R.id.load_more_end).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pagesAppendUntilAnEmptyPageAndATapOpensThePreview() throws Exception {
        // Each time the footer comes into view the next page is asked for, until page 3 is empty.
        TestHost.waitFor(() -> {
            // Scrolling to the last position on every pass lays the footer out, and its bind asks
            // for the next page. waitFor's looper idling then runs the posted request and its
            // reply.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return loadMoreEnded();
        });
        // Eight video rows plus the footer. With StubServer.PAGE_SIZE of 6, page 1 gave 6 rows,
        // page 2 gave 2, and the empty page 3 ended load-more.
        assertEquals(8 + 1, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        // The scroll is only laid out once the looper idles. Without this, tap() could get null
        // from findViewByPosition.
        ShadowLooper.idleMainLooper();
        // Position 0 is the first video of page 1. Position 7 is the last of page 2.
        assertEquals("http://localhost:8089/files/video1.mp4", tap(0).getStringExtra(IntentKey.INTENT_VIDEO_PATH));
        list.scrollToPosition(7);
        ShadowLooper.idleMainLooper();
        Intent intent = tap(7);
        assertEquals(PreViewActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of matching by chance.
        assertEquals(1, intent.getIntExtra(IntentKey.INTENT_VIDEO_TYPE, -1));
        assertEquals("http://localhost:8089/files/video8.mp4", intent.getStringExtra(IntentKey.INTENT_VIDEO_PATH));
    }

    private Intent tap(int position) {
        // performClick runs the row's click listener at once. The started Intent is only recorded,
        // and getNextStartedActivity pops it, so each tap uses up one Intent.
        list.getLayoutManager().findViewByPosition(position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aFailedRequestStopsTheSpinnerAndEndsLoadMore() throws Exception {
        // Paging is allowed to finish first, so the list holds its final 9 items before requests
        // start failing.
        TestHost.waitFor(this::loadMoreEnded);
        // This stops only a server that TestHost started itself. If the port was already held by
        // another process, the server field is null, nothing stops and the requests below still
        // succeed.
        TestHost.stopServer();
        ((BaseQuickAdapter<?, ?>) list.getAdapter()).loadMoreComplete(); // the footer asks again
        SwipeRefreshLayout refresh = activity.findViewById(R.id.common_refresh);
        // The spinner is switched on first so the failure path can be seen switching it off.
        refresh.setRefreshing(true);
        // setRefreshing does not call the listener, so the layout's private listener is fetched by
        // reflection and called as a pull-to-refresh would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The adapter's private footer is read by reflection so its status can be polled.
        LoadMoreView footer = ReflectionHelpers.getField(list.getAdapter(), "loadMoreView");
        // Both must hold: the failed refresh clears the spinner, and the footer reaches its end
        // state.
        TestHost.waitFor(() -> !refresh.isRefreshing() && footer.getLoadMoreStatus() == LoadMoreView.STATUS_END);
        // Still 9, the eight rows and the footer, so the failed reload left the loaded data in
        // place.
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void checkUpdateHandsTheListenerTheServersVersion() throws Exception {
        // The callback fills this. The test reads it only after waitFor sees it set.
        AtomicReference<CheckUpdateData> result = new AtomicReference<>();
        NetDao.checkUpdate(RuntimeEnvironment.getApplication(), new NetDao.OnCheckUpdateListener() {
            @Override
            public void onSuccess(CheckUpdateData data) {
                result.set(data);
            }

            // A failure leaves result null, so the test then fails by timing out in waitFor.
            @Override
            public void onFailed(int errorCode, String msg) {
            }
        });
        TestHost.waitFor(() -> result.get() != null);
        assertEquals("1.1", result.get().getVersionName());
        assertEquals("http://localhost:8089/files/wallpaper.apk", result.get().getApkUrl());
        // The update check must not have finished the activity built in setUp.
        assertFalse(activity.isFinishing());
    }
}
