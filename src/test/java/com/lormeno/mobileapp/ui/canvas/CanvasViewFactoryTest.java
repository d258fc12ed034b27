/*
 * Builds a canvas from a JSON view config through CanvasViewFactory and checks which child views
 * it creates, where each child's theme places it, and how setContentValues fills them from a row
 * by column name. It also checks how ViewFactory maps datatype strings to component classes,
 * including the cases that give null, and how DateFormatter parses displayed text back into a
 * Calendar. Sizes in the first test follow from the canvas size passed in and the fractions in
 * VIEW.
 */
package com.lormeno.mobileapp.ui.canvas;

import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.config_json.ConfigJsonChildData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.ui.views.*;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A view config builds the components its children name, placed by their theme, and shows row values (dates formatted). */
@RunWith(RobolectricTestRunner.class)
public class CanvasViewFactoryTest {
    /**
     * Eight children, three of which add no view (unknown datatype, HTML display without data,
     * child without base), leaving five: a label, three date/time views and a text box.
     */
    static final String VIEW = "{\"children\":["
            + "{\"base\":{\"datatype\":\"text_label\",\"col_name\":\"Title\"},"
            + "  \"theme\":{\"width\":0.5,\"height\":0.25,\"positionX\":0.1,\"positionY\":0.5}},"
            + "{\"base\":{\"datatype\":\"text_datetime\",\"col_name\":\"When\",\"formatDateTime\":\"yyyy/MM/dd\"}},"
            + "{\"base\":{\"datatype\":\"text_time\",\"col_name\":\"At\"}},"
            + "{\"base\":{\"datatype\":\"text_date\",\"col_name\":\"Day\"}},"
            + "{\"base\":{\"datatype\":\"NoSuchType\"}},"
            + "{\"base\":{\"datatype\":\"ToolHTMLDisplay\"}},"
            + "{\"theme\":{}},"
            + "{\"base\":{\"datatype\":\"TextBox\",\"col_name\":\"Input\"},\"theme\":{\"width\":1,\"widthOverHeight\":4}}]}";

    @Test
    public void viewConfigBuildsItsComponentsAndShowsARow() throws Exception {
        Context context = Robolectric.buildActivity(SmartApplicationImpl.class).setup().get();
        ConfigJsonGeneralViewData viewData = new ConfigJsonGeneralViewData(new JSONObject(VIEW), true);
        // The 400 by 200 size is what the theme fractions are taken of.
        CanvasViewInterface canvas = CanvasViewFactory.getView(context, "m1", viewData, 400, 200, null, false);
        ViewGroup group = (ViewGroup) canvas.getView();

        // unknown type, html without data and a child without base add nothing
        assertEquals(5, group.getChildCount());
        Class<?>[] expected = {TextComponent.class, DateTimeTextView.class, DateTimeTextView.class,
                DateTimeTextView.class, EditTextComponent.class};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], group.getChildAt(i).getClass());
        }
        // Title placement from its theme: width 0.5×400=200, height 0.25×200=50, left 0.1×400=40,
        // top 0.5×200=100.
        RelativeLayout.LayoutParams title = (RelativeLayout.LayoutParams) group.getChildAt(0).getLayoutParams();
        assertEquals(200, title.width);
        assertEquals(50, title.height);
        assertEquals(40, title.leftMargin);
        assertEquals(100, title.topMargin);
        // The text box has width 1 and widthOverHeight 4, so its height is 400/4=100, derived from
        // its width rather than from the canvas height.
        assertEquals(100, group.getChildAt(4).getLayoutParams().height);
        // A child's col_name becomes its tag.
        assertEquals("Title", group.getChildAt(0).getTag());

        ContentValues row = new ContentValues();
        row.put("Title", "Hello");
        row.put("When", "2016-03-05 14:30:00");
        row.put("At", "14:30");
        row.put("Day", "not a date");
        canvas.setContentValues(row, false);
        assertEquals("Hello", text(group, 0));
        // The child's formatDateTime pattern yyyy/MM/dd is applied to the stored date-time.
        assertEquals("2016/03/05", text(group, 1));
        // With no pattern, a time shows as h:mm a, so 14:30 becomes 2:30 PM.
        assertEquals("2:30 PM", text(group, 2));
        // A value that does not parse as a date is shown unchanged.
        assertEquals("not a date", text(group, 3));
        row.put("Day", "2016-03-05");
        canvas.setContentValues(row, false);
        // With no pattern, a date shows as MM/dd/yyyy.
        assertEquals("03/05/2016", text(group, 3));

        // a menu row: an empty canvas gets its children later from the item config
        CanvasViewInterface menuRow = CanvasViewFactory.getView(context, "m1", 400, 100, null, false);
        ViewGroup menuGroup = (ViewGroup) menuRow.getView();
        assertEquals(0, menuGroup.getChildCount());
        menuRow.setData(new ConfigJsonChildData(new JSONObject(VIEW), false));
        assertEquals(5, menuGroup.getChildCount());
        // Height 25, not 50: the same 0.25 fraction is now taken of this canvas's height of 100.
        assertEquals(25, menuGroup.getChildAt(0).getLayoutParams().height);

        // a page component frame, placed by its margins
        ViewGroup frame = (ViewGroup) CanvasViewFactory.getView(context, 10, 20, 300, 200).getView();
        assertEquals(300, frame.getLayoutParams().width);
        assertEquals(20, ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).topMargin);
        assertEquals(10, ((ViewGroup.MarginLayoutParams) frame.getLayoutParams()).leftMargin);
    }

    private static String text(ViewGroup group, int index) {
        // getText reads back what setContentValues put into the child.
        return ((ViewInterface) group.getChildAt(index)).getText();
    }

    @Test
    public void componentTypesMapToTheirClasses() {
        Context context = RuntimeEnvironment.getApplication();
        Object[][] cases = {{"TextLabelHTML", HtmlDisplayComponent.class}, {"text_html", WebViewComponent.class},
                {"Image", FullImageComponent.class}, {"img_thumbnail", ImageComponent.class},
                {"btn_whatever", ButtonComponent.class}, {"url_web", ExternalButtonComponent.class},
                {"ButtonIcon", ImageButtonComponent.class}, {"CheckBox", CheckboxToggleComponent.class},
                {"check_box", DisplayCheckboxToggleComponent.class}, {"DatePicker", PickerButtonComponent.class},
                {"classIcon", FolderImageComponent.class}, {"TextArea", EditTextComponent.class}};
        for (Object[] c : cases) {
            // The datatype is also used as the failure message. "btn_whatever" shows that a btn_
            // name does not have to be one listed anywhere to map to ButtonComponent.
            assertEquals((String) c[0], c[1], ViewFactory.getView(context, (String) c[0], false).getClass());
        }
        assertNull(ViewFactory.getView(context, "text_unknown", false));
        assertNull(ViewFactory.getView(context, null, false));
        // With the last argument true the mapping changes: "btn_share" gives NavigationComponent
        // and "TextLabel" gives null.
        assertEquals(NavigationComponent.class, ViewFactory.getView(context, "btn_share", true).getClass());
        assertNull(ViewFactory.getView(context, "TextLabel", true));
    }

    @Test
    public void calendarFromStoredText() {
        // Parsing reverses the display formats: MM/dd/yyyy for dates and h:mm a for times.
        Calendar day = DateFormatter.getCalendarFromString("03/05/2016");
        assertEquals(2016, day.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));
        assertEquals(5, day.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, DateFormatter.getCalendarFromString("2:05 PM").get(Calendar.HOUR_OF_DAY));
        // not lenient: a month 13 is no date, so the calendar stays at now
        long now = System.currentTimeMillis();
        // The one-minute window allows for the time between taking now and the parse.
        assertTrue(Math.abs(DateFormatter.getCalendarFromString("13/45/2016").getTimeInMillis() - now) < 60000);
    }
}
