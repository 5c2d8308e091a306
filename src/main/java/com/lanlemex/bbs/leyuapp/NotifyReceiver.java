/*
 * Starts MessageService whenever a broadcast it is registered for arrives. It does this only if
 * the "msg_on" preference is on (read as true when it was never stored) and no service of that
 * class name is already running.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

public class NotifyReceiver extends BroadcastReceiver {
    public NotifyReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("applog", "onReceive: aaaa");
        boolean switch_state = (Boolean)SharedPreferencesUtil.getData(context.getApplicationContext(),"msg_on",true);
        if (switch_state && !FunctionTool.isServiceRunning(context.getApplicationContext(),"com.lanlemex.bbs.leyuapp.MessageService")){
            context.startService(new Intent(context,com.lanlemex.bbs.leyuapp.MessageService.class));
        }
    }
}
