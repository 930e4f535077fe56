/*
 * Lets the user pick the first day of a period and a cycle length, then shows the predicted start
 * of the next period and the ovulation day. The date picker and the plus/minus buttons only update
 * fields and their labels. Nothing is computed until the calculate button runs calculateCycle,
 * which reads those fields and reveals the result panel.
 */
package com.jalbedor.ui.assistant;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalbedor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 经期计算 Activity
 */
public class CycleActivity extends AppCompatActivity {
    
    private TextView tvBack;
    private DatePicker datePicker;
    private TextView tvCycleLength;
    private TextView tvPeriodLength;
    private Button btnCycleMinus;
    private Button btnCyclePlus;
    private Button btnPeriodMinus;
    private Button btnPeriodPlus;
    private Button btnCalculate;
    private LinearLayout llResult;
    private TextView tvOvulation;
    private TextView tvNextPeriod;
    
    /**
     * Cycle length in days. The buttons keep it within 21 to 40, and it starts at 28.
     */
    private int cycleLength = 28;
    /**
     * Period length in days. The buttons keep it within 3 to 10, and it is only shown on screen,
     * not used in the calculation.
     */
    private int periodLength = 5;
    /**
     * Starts as the current moment because the picker's listener fires only when the user changes
     * the date. Until then, calculating uses today.
     */
    private Date selectedDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle);
        initViews();
        setupListeners();
    }

    private void initViews() {
        tvBack = findViewById(R.id.tv_back);
        datePicker = findViewById(R.id.date_picker);
        tvCycleLength = findViewById(R.id.tv_cycle_length);
        tvPeriodLength = findViewById(R.id.tv_period_length);
        btnCycleMinus = findViewById(R.id.btn_cycle_minus);
        btnCyclePlus = findViewById(R.id.btn_cycle_plus);
        btnPeriodMinus = findViewById(R.id.btn_period_minus);
        btnPeriodPlus = findViewById(R.id.btn_period_plus);
        btnCalculate = findViewById(R.id.btn_calculate);
        llResult = findViewById(R.id.ll_result);
        tvOvulation = findViewById(R.id.tv_ovulation);
        tvNextPeriod = findViewById(R.id.tv_next_period);
        
        // 初始化显示
        tvCycleLength.setText(String.valueOf(cycleLength));
        tvPeriodLength.setText(String.valueOf(periodLength));
    }

    private void setupListeners() {
        tvBack.setOnClickListener(v -> finish());
        
        // 日期选择
        datePicker.init(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                (view, year, month, dayOfMonth) -> {
                    // getInstance carries the current time of day, and set replaces only the year,
                    // month and day, so selectedDate keeps that clock time.
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, dayOfMonth);
                    selectedDate = cal.getTime();
                });
        
        // 周期长度调整
        btnCycleMinus.setOnClickListener(v -> {
            // The lower bound is checked before decrementing, so a press at 21 leaves both the
            // field and the label unchanged.
            if (cycleLength > 21) {
                cycleLength--;
                tvCycleLength.setText(String.valueOf(cycleLength));
            }
        });
        
        btnCyclePlus.setOnClickListener(v -> {
            if (cycleLength < 40) {
                cycleLength++;
                tvCycleLength.setText(String.valueOf(cycleLength));
            }
        });
        
        // 经期长度调整
        btnPeriodMinus.setOnClickListener(v -> {
            if (periodLength > 3) {
                periodLength--;
                tvPeriodLength.setText(String.valueOf(periodLength));
            }
        });
        
        btnPeriodPlus.setOnClickListener(v -> {
            // The upper bound 10 works the same way: a press at 10 does nothing.
            if (periodLength < 10) {
                periodLength++;
                tvPeriodLength.setText(String.valueOf(periodLength));
            }
        });
        
        // 计算按钮
        btnCalculate.setOnClickListener(v -> calculateCycle());
    }

    /**
     * Next period is the selected date plus cycleLength days, and ovulation is 14 days before
     * that. For example, a start on the 1st of a 31-day month with a 28-day cycle gives the 29th,
     * and ovulation on the 15th. Calendar.add rolls over month and year ends.
     */
    private void calculateCycle() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedDate);
        
        // 下次月经
        cal.add(Calendar.DAY_OF_MONTH, cycleLength);
        Date nextPeriod = cal.getTime();
        
        // 排卵日 (月经前14天)
        cal.setTime(nextPeriod);
        cal.add(Calendar.DAY_OF_MONTH, -14);
        Date ovulation = cal.getTime();
        
        // 显示结果
        SimpleDateFormat sdf = new SimpleDateFormat("M月d日", Locale.getDefault());
        // The pattern prints month and day only, so a result that crosses into the next year shows
        // no year.
        tvOvulation.setText(sdf.format(ovulation));
        tvNextPeriod.setText(sdf.format(nextPeriod));
        llResult.setVisibility(View.VISIBLE);
    }
}
