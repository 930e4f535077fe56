/*
 * Takes the first day of the last period from a date picker, then shows the due date, days
 * remaining and current pregnancy week and day, and keeps the picked date in
 * MovementRecordStorage. On start, loadSavedDate restores the stored date, or falls back to today,
 * and computes once. After that, each picker change recomputes and saves. DateUtils supplies the
 * due date and week figures, and this class derives only the days remaining.
 */
package com.jalbedor.ui.assistant;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalbedor.R;
import com.jalbedor.model.DateUtils;
import com.jalbedor.model.MovementRecordStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 预产期计算 Activity
 */
public class DueDateActivity extends AppCompatActivity {
    
    private MovementRecordStorage storage;
    
    private TextView tvBack;
    private DatePicker datePicker;
    private LinearLayout llResult;
    private TextView tvDueDate;
    private TextView tvDaysRemaining;
    private TextView tvPregnancyWeek;
    private TextView tvPregnancyDay;
    
    private Date selectedDate;
    private Date dueDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_due_date);
        initStorage();
        initViews();
        setupListeners();
        loadSavedDate();
    }

    private void initStorage() {
        storage = MovementRecordStorage.getInstance(this);
    }

    private void initViews() {
        tvBack = findViewById(R.id.tv_back);
        datePicker = findViewById(R.id.date_picker);
        llResult = findViewById(R.id.ll_result);
        tvDueDate = findViewById(R.id.tv_due_date);
        tvDaysRemaining = findViewById(R.id.tv_days_remaining);
        tvPregnancyWeek = findViewById(R.id.tv_pregnancy_week);
        tvPregnancyDay = findViewById(R.id.tv_pregnancy_day);
    }

    private void setupListeners() {
        tvBack.setOnClickListener(v -> finish());
        
        datePicker.init(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                (view, year, month, dayOfMonth) -> {
                    // Each change recomputes before saving, so the screen updates even if saving
                    // fails.
                    selectedDate = getDateFromPicker(year, month, dayOfMonth);
                    calculateDueDate();
                    saveSelectedDate();
                });
    }

    private void loadSavedDate() {
        // null means no date has been stored yet, and the code takes the today branch.
        Date saved = storage.loadLastPeriodDate();
        if (saved != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(saved);
            // 保留 setupListeners 中设置的日期变化监听
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
            // The field is set directly to the stored value, so the calculation uses it even if
            // the picker's listener does not fire.
            selectedDate = saved;
            calculateDueDate();
        } else {
            // Without a stored date, today is used and nothing is saved until the user changes the
            // picker.
            selectedDate = new Date();
            calculateDueDate();
        }
    }

    /**
     * getInstance carries the current time of day, and only the year, month and day are replaced.
     */
    private Date getDateFromPicker(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        return cal.getTime();
    }

    private void calculateDueDate() {
        // Guards against a calculation before any date has been chosen.
        if (selectedDate == null) return;
        
        dueDate = DateUtils.calculateDueDate(selectedDate);
        DateUtils.WeekInfo weekInfo = DateUtils.calculatePregnancyWeek(selectedDate, new Date());
        // Pregnancy is counted as 280 days, which is 40 weeks. For example, 10 weeks and 3 days
        // elapsed is 73 days, leaving 207.
        int daysRemaining = 280 - (weekInfo.weeks * 7 + weekInfo.days);
        
        llResult.setVisibility(View.VISIBLE);
        
        // Shows year, month, day and the locale's short weekday name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 E", Locale.getDefault());
        tvDueDate.setText(sdf.format(dueDate));
        tvDaysRemaining.setText("还有 " + daysRemaining + " 天");
        
        tvPregnancyWeek.setText(String.valueOf(weekInfo.weeks));
        tvPregnancyDay.setText(String.valueOf(weekInfo.days));
    }

    private void saveSelectedDate() {
        // A null date is never passed to storage.
        if (selectedDate != null) {
            storage.saveLastPeriodDate(selectedDate);
        }
    }
}
