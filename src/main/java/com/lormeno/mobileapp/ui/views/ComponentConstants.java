package com.lormeno.mobileapp.ui.views;

import android.graphics.Color;

/**
 * Component data types of the view configuration and the text defaults of components.
 */
public final class ComponentConstants {

    /**
     * Color.BLACK is opaque 0xFF000000. The hex form puts alpha last, unlike Color.parseColor,
     * which reads #AARRGGBB.
     */
    public static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    /** DEFAULT_TEXT_COLOR in the configuration's #RRGGBBAA form. */
    public static final String DEFAULT_TEXT_COLOR_HEX = "#000000FF";

    private ComponentConstants() {
    }

    /**
     * Horizontal text alignment; the order gives the index of the XML attribute value.
     */
    public enum TextAlignment {
        /**
         * The ordinals are the attribute values: center=0, right=1, left=2. Reordering the
         * constants changes the mapping.
         */
        center, right, left
    }

    /**
     * Data types of components; the names are the "datatype" strings of the configuration.
     */
    public enum ComponentType {
        /**
         * unknown has ordinal 0. valueOf matches mixed-case and underscore names exactly.
         */
        unknown,
        ButtonIcon, ButtonImage, ButtonText, ToolFlyout, ToolHTMLDisplay, ToolCarousel, TabComponent,
        Image, TextLabel, TextLabelHTML, TextBox, TextArea,
        CheckBox, CheckBoxOptIn, check_box, DropDown, DatePicker, TimePicker, DateTimePicker, ImagePicker,
        classesMenu, classIcon, classThumb, classImage,
        text_label, text_memo, text_email, text_address, text_phone, text_date, text_time, text_datetime,
        url_web, url_audio, url_video,
        btn_add, btn_add_camera_ar, btn_add_to_calendar, btn_bookmark, btn_bookmark_filter, btn_cancel,
        btn_customalert, btn_delete, btn_directions, btn_edit, btn_fastfill_netverify, btn_instr_done,
        btn_instr_next, btn_instr_open, btn_instr_prev, btn_map, btn_mark, btn_more, btn_multidevice,
        btn_optin_submit, btn_refine, btn_refresh, btn_reset, btn_rest_action, btn_rest_add,
        btn_rest_delete, btn_rest_edit, btn_rest_goto_searchresults, btn_save, btn_search, btn_select,
        btn_share, btn_udfsubmit
    }
}
