/*
 * Keeps one shared Centre, created lazily by the first getInstance call, as a holder for the
 * current Config and CenterInfo. Both stay null until their setters run, and each setter replaces
 * the previous value.
 */
package com.pritalia.datas;

import com.pritalia.datas.bean.CenterInfo;

public class Centre {
    private static Centre sInstance;
    private Config mConfig;
    private CenterInfo mInfos;

    public static Centre getInstance() {
        if (sInstance == null) {
            sInstance = new Centre();
        }
        return sInstance;
    }

    public void setConfig(Config config) {
        mConfig = config;
    }

    public void setInfos(CenterInfo infos) {
        mInfos = infos;
    }

    public Config getConfig() {
        return mConfig;
    }

    public CenterInfo getInfos() {
        return mInfos;
    }
}
