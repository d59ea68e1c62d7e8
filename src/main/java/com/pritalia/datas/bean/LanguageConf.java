/*
 * Gson-mapped language settings: the JSON "languages" array becomes a list of strings, and
 * "defaultLanguage" becomes a single string. Both getters return null when their key is absent.
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LanguageConf{

    @SerializedName("languages")
    private ArrayList<String> mLanguages;
    @SerializedName("defaultLanguage")
    private String mDefaultLanguage;

    public ArrayList<String> getLanguages(){
        return mLanguages;
    }

    public String getDefaultLanguage(){
        return mDefaultLanguage;
    }
}
