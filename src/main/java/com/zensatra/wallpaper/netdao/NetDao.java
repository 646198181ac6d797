/*
 * Wraps three backend calls in static helpers that build a BaseRequest, send it through the shared
 * RequestManager singleton, and turn its untyped callback into a typed listener. Each method sets
 * the request's method name, and for the new-video list an extendArgs bean carrying the page
 * index. It passes the response class so RequestManager can build that type, then casts the
 * returned Object to it. In onSuccess, a null data object is reported through onFailed with the
 * server's code and message, so onSuccess here only receives a non-null bean. A null listener is
 * allowed, and results are then dropped.
 */
package com.zensatra.wallpaper.netdao;

import android.content.Context;

import com.zensatra.wallpaper.DataInterface;
import com.zensatra.wallpaper.bean.request.PageIndexRqbean;
import com.zensatra.wallpaper.bean.response.AppParamsRspBean;
import com.zensatra.wallpaper.bean.response.CheckUpdateData;
import com.zensatra.wallpaper.bean.response.VipResourceListRspBean;
import com.zensatra.wallpaper.httpmanager.BaseRequest;
import com.zensatra.wallpaper.httpmanager.RequestManager;

public class NetDao {

    /**
     * Callback for findSelectedVideoList; within this class onSuccess is only called with a
     * non-null bean.
     */
    public interface OnVipResourceListListener {
        void onSuccess(VipResourceListRspBean data);

        void onFailed(int errorCode, String msg);// 请求失败
    }

    public interface OnCheckUpdateListener {
        void onSuccess(CheckUpdateData data);

        void onFailed(int errorCode, String msg);// 请求失败
    }

    public interface OnAppParamsListener {
        void onSuccess(AppParamsRspBean data);

        void onFailed(int errorCode, String msg);// 请求失败
    }

    /**
     * 上新接口
     */
    public static void findSelectedVideoList(Context mContext, int pageIndex, final OnVipResourceListListener listener) {
        PageIndexRqbean rqbean = new PageIndexRqbean();
        rqbean.setPageIndex(pageIndex);

        BaseRequest baseRequest = new BaseRequest();
        // The method name selects the server action, and extendArgs carries the page index as that
        // action's arguments.
        baseRequest.method = DataInterface.MainModule.FIND_SELECTED_VIDEO;
        baseRequest.extendArgs = rqbean;

        // Posted to the main module; passing VipResourceListRspBean.class is what makes the cast
        // in onSuccess hold.
        RequestManager.getInstance().requestPost(mContext, DataInterface.MainModule.ModuleName, baseRequest, VipResourceListRspBean.class, new RequestManager.OnResponseListener() {
            @Override
            public void onFailure(int error_type, String message) {
                // Transport-level failures pass the error type straight through as the error code.
                if (listener != null) {
                    listener.onFailed(error_type, message);
                }
            }

            @Override
            public void onSuccess(Object data, int errorCode, String message) {
                if (listener != null) {
                    // A call can succeed at transport level yet return no payload; that case is
                    // reported as a failure with the server's code and message.
                    if (data != null) {
                        listener.onSuccess((VipResourceListRspBean) data);
                    } else {
                        listener.onFailed(errorCode, message);
                    }
                }
            }
        });
    }

    /**
     * 检测版本更新
     */
    public static void checkUpdate(Context mContext, final OnCheckUpdateListener listener) {
        BaseRequest baseRequest = new BaseRequest();
        // Here the method name is a literal and the request goes to the check-update URL, not the
        // module name.
        baseRequest.method = "douinCheckupdate";

        RequestManager.getInstance().requestGet(mContext, DataInterface.CHECK_UPDATE_URL, baseRequest, CheckUpdateData.class, new RequestManager.OnResponseListener() {
            @Override
            public void onFailure(int error_type, String message) {
            }

            @Override
            public void onSuccess(Object data, int errorCode, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((CheckUpdateData) data);
                    } else {
                        listener.onFailed(errorCode, message);
                    }
                }
            }
        });
    }

    /**
     * app参数获取
     */
    public static void getAppParams(Context mContext, final OnAppParamsListener listener) {
        BaseRequest baseRequest = new BaseRequest();
        baseRequest.method = DataInterface.MainModule.GET_APP_PARAMS;

        // Fetched with GET from the main module; the parsed AppParamsRspBean arrives as Object and
        // is cast below.
        RequestManager.getInstance().requestGet(mContext, DataInterface.MainModule.ModuleName, baseRequest, AppParamsRspBean.class, new RequestManager.OnResponseListener() {
            @Override
            public void onFailure(int error_type, String message) {

            }

            @Override
            public void onSuccess(Object data, int errorCode, String message) {
                if (listener != null) {
                    if (data != null) {
                        listener.onSuccess((AppParamsRspBean) data);
                    } else {
                        listener.onFailed(errorCode, message);
                    }
                }
            }
        });
    }
}
