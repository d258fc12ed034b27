/*
 * Turns views that implement ViewInterface into input pickers: it shows date, time, combined
 * date-time and dropdown dialogs and writes each choice back into the view's text and metadata. It
 * also asks the hosting activity for an image and receives the result through the OnImageRetrieve
 * callback. Each public method first checks the view type and does nothing for other views. State
 * is shared across calls: mMboid is set by showOptionsOnView and later passed on by
 * showSmartCamera, and mComponent is set by showSmartCamera so the later callback knows which view
 * to update. The date-time and camera paths cast the context to SmartModuleActivity, so they need
 * that activity as context.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.OnImageRetrieve;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that supports classes with various date and time picker use cases.
 *
 */
public class Pickers implements OnImageRetrieve {

    /**
     * Keys read from each JSON option object in setupDropdown: NAME gives the label shown and
     * stored as text, ID gives the value stored as selectedOptionId.
     */
    public static final String NAME = "name";
    public static final String ID = "id";
    /**
     * View waiting for an image; written by showSmartCamera and read when the retrieval callback
     * arrives, so one pending image request at a time is tracked.
     */
    private ViewInterface mComponent;
    private Context mContext;
    /**
     * Passed to retrieveImage; stays null until showOptionsOnView has run at least once.
     */
    private String mMboid;

    /**
     * The context is used for dialogs and toasts, and is also cast to the activity for its
     * inflater and for image retrieval.
     */
    public Pickers(final Context context) {
        mContext = context;
    }

    @Override
    public void onImageRetrieved(final Intent imageData) {
        setImageOnView(imageData);
    }

    /**
     * Normalizes an existing value: it prefers the visible text, falls back to the stored data,
     * passes it through DateFormatter.getDateTimeText, and writes the result into both text and
     * data so they match; if both are empty the view is left untouched.
     */
    public void prepareDateTimePickerOnView(final View view) {
        if (view instanceof ViewInterface) {
            final ViewInterface component = (ViewInterface) view;

            String initialValue = component.getText();
            if (TextUtils.isEmpty(initialValue)) {
                initialValue = component.getData();
            }

            if (!TextUtils.isEmpty(initialValue)) {
                final String adjustedText = DateFormatter.getDateTimeText(component, initialValue);
                component.setText(adjustedText);
                component.setData(adjustedText);
            }
        }
    }

    public void showDatePickerOnView(final View view) {
        if (view instanceof ViewInterface) {
            final ViewInterface component = (ViewInterface) view;

            // The dialog opens on the date parsed from the current text, so re-opening it starts
            // from the last choice.
            final Calendar c = DateFormatter.getCalendarFromString(component.getText());

            final DatePickerDialog datePickerDialog = new DatePickerDialog(
                    mContext,
                    new DatePickerDialog.OnDateSetListener() {

                        public void onDateSet(final DatePicker view,
                                              final int year, final int month, final int day) {
                            try {
                                final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                                // DatePicker months are zero-based, hence the +1; month 0 and day
                                // 5 give "1/5/..." here, which the formatter below pads to
                                // "01/05/...".
                                final Date date = sdf.parse((month + 1) + "/"
                                        + day + "/" + year);

                                final SimpleDateFormat sdfmt = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                                component.setText(sdfmt.format(date));
                                // The metadata keeps the unpadded string, while the text holds the
                                // padded form.
                                component.setMetaData("selectedDate", (month + 1) + "/"
                                        + day + "/" + year);
                            } catch (final ParseException e) {
                                // If parsing fails, the unpadded string goes into both the text
                                // and the metadata.
                                DebugLog.ex(e);

                                component.setText((month + 1) + "/"
                                        + day + "/" + year);
                                component.setMetaData("selectedDate", (month + 1) + "/"
                                        + day + "/" + year);
                            }
                        }
                    }, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    }

    public void showTimePickerOnView(final View view) {
        if (view instanceof ViewInterface) {
            final ViewInterface component = (ViewInterface) view;

            final Calendar cal = DateFormatter.getCalendarFromString(component.getText());

            // The false flag at the end opens the dialog in 12-hour mode, and it starts on the
            // hour and minute of the current text.
            final TimePickerDialog timePickerDialog = new TimePickerDialog(
                    mContext,
                    new TimePickerDialog.OnTimeSetListener() {

                        public void onTimeSet(final TimePicker timePicker,
                                              final int hours, final int mins) {
                            try {
                                final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                                // The 24-hour values are parsed and reformatted as 12-hour time;
                                // hours 14 and mins 5 give "14:5", which becomes "2:05 PM". Unlike
                                // the date picker, the metadata stores the formatted text under
                                // the same "selectedDate" key.
                                final Date time = sdf.parse(hours + ":" + mins);
                                final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
                                component.setText(timeFormat.format(time));

                                component.setMetaData("selectedDate", timeFormat.format(time));
                            } catch (final ParseException e) {
                                DebugLog.ex(e);
                                component.setText(hours + ":" + mins);
                                component.setMetaData("selectedDate", hours + ":" + mins);
                            }
                        }
                    }, cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE), false);
            timePickerDialog.show();
        }
    }

    public void showDateTimePickerOnView(final View view) {
        if (view instanceof ViewInterface) {
            final ViewInterface component = (ViewInterface) view;

            final Calendar cal = DateFormatter.getCalendarFromString(component.getText());
            // This cast fails unless the context is a SmartModuleActivity.
            final LayoutInflater inflater = ((SmartModuleActivity) mContext).getLayoutInflater();
            // Inflated without a parent because the dialog takes the view through setView.
            final View dateTimePicker = inflater.inflate(R.layout.datetimedialoglayout, null);
            final Builder dateTimePickerBuilder = new Builder(mContext);
            dateTimePickerBuilder.setTitle("Select Date and Time");
            dateTimePickerBuilder.setView(dateTimePicker);

            final DatePicker datePicker = (DatePicker) dateTimePicker.findViewById(R.id.dtPickerDate);
            final TimePicker timePicker = (TimePicker) dateTimePicker.findViewById(R.id.dtPickerTime);

            // Both pickers are preset from the current text before the dialog is shown.
            datePicker.updateDate(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

            dateTimePickerBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {

                public void onClick(final DialogInterface dialog,
                                    final int which) {
                    // The month is made one-based before building the string that is parsed below.
                    final String month = (datePicker.getMonth() + 1) + "";
                    final String day = datePicker.getDayOfMonth() + "";
                    final String year = datePicker.getYear() + "";

                    final String hours = timePicker.getCurrentHour() + "";
                    final String minutes = timePicker.getCurrentMinute() + "";
                    try {
                        // Single-letter H and the unpadded inputs let values such as "9:5" parse.
                        final SimpleDateFormat sdfParse = new SimpleDateFormat("MM/dd/yyyy H:mm", Locale.US);
                        final Date date = sdfParse.parse(month + "/" + day + "/" + year + " " + hours + ":" + minutes);
                        final SimpleDateFormat sdfFmt = new SimpleDateFormat("MM/dd/yyy hh:mm a", Locale.US);
                        // On success the same formatted string goes into the text and the
                        // metadata; on a parse failure nothing is written, unlike the other
                        // pickers.
                        component.setText(sdfFmt.format(date));
                        component.setMetaData("selectedDate", sdfFmt.format(date));
                    } catch (final ParseException e) {
                        DebugLog.ex(e);
                    }
                }
            });
            // Builder.show creates and shows the dialog in one step.
            dateTimePickerBuilder.show();
        }
    }

    public void showOptionsOnView(final View view, String mboid) {

        // Stored before the type check, so the id used later by showSmartCamera updates even when
        // the view is not a ViewInterface.
        mMboid = mboid;
        if (view instanceof ViewInterface) {
            final ViewInterface component = (ViewInterface) view;

            try {
                final Builder dropDownBuilder = new Builder(mContext);

                dropDownBuilder.setTitle(component.getPlaceholderText());

                // A non-empty "options" string is preferred; otherwise the options object from
                // metadata is used.
                final String optionsString = component.getMetaData("options");
                if (!TextUtils.isEmpty(optionsString)) {
                    /** Parse JSON string */
                    setupDropdown(component, dropDownBuilder, optionsString);
                } else {
                    /** Parse Object */
                    final Object optionsObject = component.getMetaDataObject("options");
                    setupDropdown(component, dropDownBuilder, optionsObject);
                }

                dropDownBuilder.setNegativeButton(view.getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialogPopup = dropDownBuilder.create();
                dialogPopup.show();
            } catch (final Exception e) {
                // Any failure while parsing options or building the dialog is logged, and no
                // dialog appears.
                DebugLog.ex(e);
            }

        }
    }

    /**
     * Builds the labels from either a JSON array string of objects with name and id, or a
     * ConfigRESTDropdown; any other type leaves the labels null. The click listener reads the same
     * source by position, so the label chosen and the id stored always come from the same entry.
     */
    private void setupDropdown(final ViewInterface component, final Builder dropDownBuilder, final Object optionsObject) throws JSONException {
        DebugLog.method(7, component, optionsObject);
        final JSONArray array;
        final ConfigRESTDropdown dropdown;
        final String[] options;
        if (optionsObject instanceof String) {
            // Malformed JSON throws JSONException, which propagates to the caller's catch block,
            // so no dialog is shown.
            array = new JSONArray((String) optionsObject);
            dropdown = null;
            options = new String[array.length()];
            for (int index = 0; index < array.length(); index++) {
                options[index] = array.getJSONObject(index).getString(NAME);
            }
        } else if (optionsObject instanceof ConfigRESTDropdown) {
            array = null;
            dropdown = (ConfigRESTDropdown) optionsObject;
            if (dropdown.options != null) {
                options = new String[dropdown.options.length];
                for (int index = 0; index < dropdown.options.length; index++) {
                    options[index] = dropdown.options[index].label;
                }
            } else {
                options = null;
            }
        } else {
            array = null;
            dropdown = null;
            options = null;
        }
        // The listener's item index matches the label's index in options, and therefore the index
        // in the array or dropdown it came from.
        dropDownBuilder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int item) {
                try {
                    // Both values stay empty if neither source is present.
                    String selectedOptionId = "";
                    String selectedOptionValue = "";

                    if (array != null) {
                        final JSONObject selectedOption = array.getJSONObject(item);
                        selectedOptionValue = selectedOption.getString(NAME);
                        selectedOptionId = selectedOption.getString(ID);
                    } else if (dropdown != null && dropdown.options != null) {
                        selectedOptionValue = dropdown.options[item].label;
                        selectedOptionId = dropdown.options[item].value;
                    }

                    // The id goes into metadata and the label becomes the text.
                    component.setMetaData("selectedOptionId", selectedOptionId);
                    component.setText(selectedOptionValue);
                } catch (final Exception e) {
                    DebugLog.ex(e);
                }

                // The dialog is dismissed even if reading the selection failed.
                dialog.dismiss();
            }
        });


    }

    /**
     * Remembers the view and hands this object to the activity as the callback, along with the
     * last stored mMboid, which may be null.
     */
    public void showSmartCamera(final View view) {
        if (view instanceof ViewInterface) {
            mComponent = (ViewInterface) view;
            ((SmartModuleActivity) mContext).retrieveImage(3, this, mMboid);
        }
    }

    /**
     * When an image has been retrieved, attach it to the ImagePicker view and
     * set the meta data.
     *
     * @param imageData either from Smartimage gallery, or app camera
     */
    private void setImageOnView(final Intent imageData) {
        DebugLog.d("imageData=" + imageData);

        // With no intent and no pending camera output URI there is nothing to show, so the user
        // gets a toast.
        if (imageData == null
                && ImageManager.sOutputFileUri == null) {
            Toast.makeText(mContext, R.string.Select_local_image,
                    Toast.LENGTH_SHORT).show();
        } else {
            String imageUri = null;

            // A pending camera output URI takes priority over the intent's data, and is cleared so
            // the next retrieval does not pick it up again.
            if (ImageManager.sOutputFileUri != null) {
                imageUri = ImageManager.sOutputFileUri.toString();
                ImageManager.sOutputFileUri = null;
            } else if (imageData != null
                    && imageData.getData() != null) {
                imageUri = imageData.getData().toString();
            }

            DebugLog.d("imageUri=" + imageUri);

            // mComponent is null if no view was stored by showSmartCamera, in which case only a
            // warning is logged.
            if (imageUri != null && mComponent != null) {
                /** To make image picker react the same as Date and Time Pickers, put a line of white space into the text. */
                mComponent.setText(" ");
                mComponent.setImageUri(imageUri);

                /**
                 * Set the selected image uri into the meta data.
                 */
                mComponent.setMetaData("selectedImageUri", imageUri);
            } else {
                // Reached when the intent carried no data URI or no view is waiting.
                DebugLog.w("No valid image data found.");
            }
        }
    }
}
