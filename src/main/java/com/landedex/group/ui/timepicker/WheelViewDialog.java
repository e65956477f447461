/*
 * Lets the user pick a day and hands it back to the caller as a millisecond timestamp. onCreate
 * seeds the picker from the incoming extra or from today, then wires the OK button, which builds
 * the result and closes the screen.
 */
package com.landedex.group.ui.timepicker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;

import com.landedex.group.R;
import com.landedex.group.util.DateUtils;

import java.util.Calendar;

/**
 * Date picker shown as a dialog. Starts at the "old_date" extra (yyyy-MM-dd) when it is a valid
 * date, else today; OK returns RESULT_OK with the picked day's start as the long "back_time" (ms).
 */
public class WheelViewDialog extends AppCompatActivity {

    private DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_view_dialog);
        datePicker = findViewById(R.id.date_picker);

        Calendar calendar = Calendar.getInstance();
        String oldDate = getIntent().getStringExtra("old_date");
        if (oldDate != null && DateUtils.isValidDate(oldDate)) {
            // Only the date parts of this calendar are read below, so any time of day in the
            // parsed value is ignored.
            calendar.setTimeInMillis(DateUtils.parseToMillis(oldDate));
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        findViewById(R.id.btn_wheel_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                // clear resets every field, hour and minute included, so the result is midnight at
                // the start of the picked day in the default time zone. DatePicker months are
                // zero-based like Calendar's, so no shift is needed.
                picked.clear();
                picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                setResult(RESULT_OK, new Intent().putExtra("back_time", picked.getTimeInMillis()));
                finish();
            }
        });
    }
}
