/*
 * Settings for a custom alert tied to an event. It holds the names of the fields that carry the
 * event's date-time and name, the messages shown before and after, a default offset in seconds for
 * the first alert, and an alert type. An instance is built either from values passed in directly
 * or from a JSON object such as the one ParseConfigDataUtils.parseCustomAlertData reads under
 * "customAlert". The class is Serializable and logd dumps its fields for debugging.
 */
package com.lormeno.mobileapp.config_json;

import android.util.Log;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import java.io.Serializable;

import org.json.JSONObject;

public class ConfigJsonCustomAlertData extends ConfigDataBaseCls implements Serializable {
    /**
     * An explicit serialVersionUID; changing it makes instances serialized under the old value
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = ConfigJsonCustomAlertData.class.getSimpleName();


	/**
	 * The expected alertType values. mAlertType is stored exactly as read and is not checked
	 * against them.
	 */
	public static final class ConfigJsonCustomAlertTypeValues
    {
        public static final String auto = "auto";
        public static final String manual = "manual";
    }

	public static final class ConfigJsonCustomAlertNames
    {
        public static final String dateTimeField = "dateTimeField";
        public static final String firstAlertDefaultInSecs = "firstAlertDefaultInSecs";
        public static final String eventNameField = "eventNameField";
        public static final String messageAfter = "messageAfter";
        public static final String messageBefore = "messageBefore";
        public static final String alertType = "alertType";
    }


    public String mDateTimeField = null;
    public long mFirstAlertDefaultInSecs = 0;   // secs
    public String mEventNameField = null;
    public String mMessageAfter = null;
    public String mMessageBefore = null;
    public String mAlertType = null;


    /**
     * This constructor makes no explicit super call, so the base part is set up by
     * ConfigDataBaseCls's no-argument constructor.
     */
    public ConfigJsonCustomAlertData(String dateTimeField, long firstAlertDefaultInSecs, String eventNameField, String messageAfter, String messageBefore, String type)
    {
        this.mDateTimeField = dateTimeField;
        this.mFirstAlertDefaultInSecs = firstAlertDefaultInSecs;
        this.mEventNameField = eventNameField;
        this.mMessageAfter = messageAfter;
        this.mMessageBefore = messageBefore;
        this.mAlertType = type;
    }


    /**
     * Missing string keys become "" through optString rather than staying null; the fields keep
     * null only when selfJO is null. firstAlertDefaultInSecs falls back to 0.
     */
    public ConfigJsonCustomAlertData(JSONObject selfJO, boolean saveJo)
    {
        super(selfJO, saveJo);
        if(selfJO != null) {
            this.mDateTimeField = selfJO.optString(ConfigJsonCustomAlertNames.dateTimeField);
            this.mFirstAlertDefaultInSecs = selfJO.optLong(ConfigJsonCustomAlertNames.firstAlertDefaultInSecs, 0);
            this.mEventNameField = selfJO.optString(ConfigJsonCustomAlertNames.eventNameField);
            this.mMessageAfter = selfJO.optString(ConfigJsonCustomAlertNames.messageAfter);
            this.mMessageBefore = selfJO.optString(ConfigJsonCustomAlertNames.messageBefore);
            this.mAlertType = selfJO.optString(ConfigJsonCustomAlertNames.alertType);
        }
    }

    /**
     * Writes every field on its own line to the debug log under the class tag.
     */
    public void logd() {

        Log.d(TAG, "log: mDateTimeField=" + this.mDateTimeField + "\n" +
                " mFirstAlertDefaultInSecs=" + this.mFirstAlertDefaultInSecs + "\n" +
                " mEventNameField=" + this.mEventNameField + "\n" +
                " mMessageAfter=" + this.mMessageAfter + "\n" +
                " mMessageBefore=" + this.mMessageBefore + "\n" +
                " mAlertType=" + this.mAlertType
        );
    }
}
