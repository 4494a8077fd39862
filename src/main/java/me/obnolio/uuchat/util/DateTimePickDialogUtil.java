/*
 * Parses the stored starting text with the same pattern it later writes, so text the dialog has
 * already filled in can seed it again. It loads the parsed moment into the two pickers and shows
 * them in one vertical layout inside an alert dialog. Only the positive button reads the pickers
 * back and overwrites the TextView. Cancel leaves the TextView as it was.
 */
package me.obnolio.uuchat.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog with a date picker and a 24-hour time picker that writes the chosen moment into a
 * TextView as "yyyy年MM月dd日 HH:mm", the format the party screen parses back.
 */
public class DateTimePickDialogUtil {

    private static final String FORMAT = "yyyy年MM月dd日 HH:mm";

    private Activity mActivity;

    private String mInitDateTime;

    /**
     * initDateTime, in FORMAT, is the moment first shown; null or unparsable shows now.
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        mActivity = activity;
        mInitDateTime = initDateTime;
    }

    public void dateTimePicKDialog(final TextView inputDate) {
        // Locale.CHINA is fixed so the 年/月/日 pattern parses and prints the same way whatever the
        // device locale.
        final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(mInitDateTime)) {
            try {
                calendar.setTime(format.parse(mInitDateTime));
            } catch (ParseException e) {
                // now stays
            }
        }

        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(mActivity);
        // Calendar.MONTH and DatePicker months are both zero-based (January is 0), so the value
        // passes through unchanged; no change listener is set.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(mActivity);
        timePicker.setIs24HourView(true);
        // HOUR_OF_DAY gives 0 to 23, matching the 24-hour view set just above.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        // The title shows the starting moment once and does not follow later picker changes.
        new AlertDialog.Builder(mActivity)
                .setTitle(format.format(calendar.getTime()))
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = Calendar.getInstance();
                        // Seconds are set to 0; the pattern prints only down to minutes anyway.
                        chosen.set(datePicker.getYear(), datePicker.getMonth(),
                                datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute(), 0);
                        inputDate.setText(format.format(chosen.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
