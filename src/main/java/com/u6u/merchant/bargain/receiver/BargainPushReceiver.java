/*
 * Receives push events from the XG push library and turns them into in-app broadcasts. Both the
 * shown-notification callback and the pass-through text callback parse the custom content as JSON
 * into a PulishInfo. A hotelDemand type starts a background fetch of that demand by id and, when
 * the reply has status 1, an UPDATE_DEMAND_ACTION broadcast carrying it; anything else sends a
 * USER_PAY_ACTION broadcast. Both broadcasts are limited to this app's package. The tag,
 * registration, unregistration and click callbacks are left empty.
 */
package com.u6u.merchant.bargain.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.u6u.merchant.bargain.domain.PulishInfo;
import com.u6u.merchant.bargain.http.BusinessHttpTool;
import com.u6u.merchant.bargain.http.response.GetDemandResult;
import com.u6u.merchant.bargain.utils.CommonUtils;
import com.u6u.merchant.bargain.utils.LogUtils;

/**
 * 推送消息接收广播
 */
public class BargainPushReceiver extends XGPushBaseReceiver {

    private static final String TAG = BargainPushReceiver.class.getSimpleName();

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {

    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {

    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        // A null context or result ends the callback before any logging or broadcast.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        LogUtils.debug(TAG, "onNotifactionShowedResult====>" + "title:" + notifiShowedRlt.getTitle()
                + "，content:" + notifiShowedRlt.getContent() + "，customContent"
                + notifiShowedRlt.getCustomContent());
        PulishInfo pulishInfo = readPulishInfo(notifiShowedRlt.getCustomContent());
        // Any type other than hotelDemand, or empty or unreadable content, is treated as a
        // user-payment notice.
        if (pulishInfo != null && "hotelDemand".equals(pulishInfo.type)) {
            // 出价单消息
            String demandId = pulishInfo.demandId;
            getDemandDetail(context, demandId);
        } else {
            // 用户已支付消息
            sendUserPayNotify(context);
        }

    }

    /**
     * A push's custom content read as JSON, or null when it is empty or can't be read.
     */
    public static PulishInfo readPulishInfo(String customContent) {
        // Only JsonSyntaxException is caught, so malformed JSON yields null and the caller falls
        // into its user-payment branch.
        try {
            return new Gson().fromJson(customContent, PulishInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerMessage) {

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {

    }

    /**
     * 透传消息的处理方法
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        if (context == null || message == null) {
            return;
        }
        LogUtils.debug(TAG, "onTextMessage====>" + message.getCustomContent());
        // Same parsing and routing as onNotifactionShowedResult, so a pass-through message and a
        // shown notification with the same custom content lead to the same broadcast.
        PulishInfo pulishInfo = readPulishInfo(message.getCustomContent());
        if (pulishInfo != null && "hotelDemand".equals(pulishInfo.type)) {
            // 出价单消息
            String demandId = pulishInfo.demandId;
            getDemandDetail(context, demandId);
        } else {
            sendUserPayNotify(context);
        }
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {

    }

    private void getDemandDetail(final Context context, final String demandId) {
        LogUtils.debug(TAG, "收到出价单:" + demandId);
        // With no network the demand is dropped: nothing is fetched, retried or broadcast.
        if (CommonUtils.isNetworkAvailable(context)) {
            // A new thread per push runs the blocking HTTP lookup so the callback returns without
            // waiting on the network.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    GetDemandResult result = BusinessHttpTool.getSingleton().getDemandById(context, demandId);
                    // A null result or any status other than 1 ends the thread silently, with no
                    // broadcast.
                    if (result != null && result.status == 1) {
                        Intent intent = new Intent("com.u6u.merchant.bargain.UPDATE_DEMAND_ACTION");
                        Bundle bundle = new Bundle();
                        // The demand goes under the key demandInfo, which receivers of
                        // UPDATE_DEMAND_ACTION must read back with the same key.
                        bundle.putSerializable("demandInfo", result.data);
                        intent.putExtras(bundle);
                        // Only this app's own receivers get the demand.
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                }
            }).start();

        }
    }

    private void sendUserPayNotify(Context context) {
        // The broadcast carries no extras; it only signals that a payment notice arrived, so
        // receivers must load any details themselves.
        Intent intent = new Intent("com.u6u.merchant.bargain.USER_PAY_ACTION");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
