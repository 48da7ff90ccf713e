/*
 * Buffers log entries in a static pool, each stored as its type and text joined by a semicolon,
 * and flushes them with submitLog, to logcat in debug mode and otherwise as one batch to
 * Utils.writeMiltLog.
 */
package com.lanrito.games.common.utils;

import android.content.Context;
import android.util.Log;

import com.lanrito.games.res.Const;

import java.util.ArrayList;

public class F2FLogInfo {
    public static  ArrayList<String> logPoolList = new ArrayList<String>();
    public static void putLogInfo(String pType, String plogInfo){
        logPoolList.add(pType +";" +plogInfo);
    }
    
    public static void clearPoolList(){
        logPoolList.clear();
    }
    
    public static void submitLog(Context pContext){
        if (logPoolList.size() > 0){
            ArrayList<String> sumitLog = new ArrayList<String>();
            for(int i = 0; i < logPoolList.size(); i++){
                sumitLog.add(logPoolList.get(i));
                if (Const.DEBUG_MODE){
                    Log.e("LOG1", sumitLog.get(i));
                }
            }
            if (!Const.DEBUG_MODE){
                Utils.writeMiltLog(pContext, sumitLog);
            }
            // The pool is emptied after either path, and an empty pool skips the whole flush.
            logPoolList.clear();
        }
    }
}
