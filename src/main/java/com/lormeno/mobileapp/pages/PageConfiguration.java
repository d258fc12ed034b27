/*
 * Holds a page's id, the URL its configuration is fetched from, and the parsed configuration once
 * it is fetched. A null configDataPage means the configuration is not loaded yet. Only the id and
 * URL go into a parcel, so a copy rebuilt from one comes back unloaded and must be fetched again.
 */
package com.lormeno.mobileapp.pages;

import android.os.Parcel;
import android.os.Parcelable;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTPage;

public class PageConfiguration implements Parcelable {

    public String pageId;
    public String configurationUrl;
    public ConfigRESTPage configDataPage;

    public PageConfiguration(){}

    public boolean isLoaded(){
        return configDataPage != null;
    }

    @Override
    public String toString() {
        return "PageConfiguration{" +
                "pageId='" + pageId + '\'' +
                ", configurationUrl='" + configurationUrl + '\'' +
                ", configDataPage=" + configDataPage +
                '}';
    }

    /************** PARCELABLE METHODS ********************/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the private constructor, because parcel
        // values are read back by position.
        dest.writeString(pageId);
        dest.writeString(configurationUrl);
    }

    public static final Creator<PageConfiguration> CREATOR = new Creator<PageConfiguration>() {
        @Override
        public PageConfiguration createFromParcel(Parcel source) {
            return new PageConfiguration(source);
        }

        @Override
        public PageConfiguration[] newArray(int size) {
            return new PageConfiguration[size];
        }
    };

    /**
     * Reads in the same order as writeToParcel and leaves configDataPage null, so isLoaded returns
     * false on the result.
     */
    private PageConfiguration(Parcel in){
        pageId = in.readString();
        configurationUrl = in.readString();
    }
}
