/*
 * Shows a month calendar that marks days with stored movement records, and lists the records of
 * one selected day below it. onViewCreated wires the views, gets the storage singleton, sets the
 * month buttons and the adapters, and then loads the month markers and the selected day's list.
 * onResume loads both again. The fragment fields currentMonth, selectedDate, today and
 * daysWithRecords are shared state that CalendarAdapter reads directly. Changing the month only
 * reloads the markers, while tapping a day in the shown month changes selectedDate and reloads the
 * list. setupRecyclerViews must run before either loader, because both loaders use the adapters.
 */
package com.jalbedor.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.R;
import com.jalbedor.model.DateUtils;
import com.jalbedor.model.MovementRecordStorage;
import com.jalbedor.model.MovementRecordStorage.StoredMovementRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * 历史页面
 */
public class HistoryFragment extends Fragment {
    
    private TextView tvPrevMonth;
    private TextView tvNextMonth;
    private TextView tvMonthYear;
    private TextView tvNoRecords;
    private RecyclerView rvCalendar;
    private RecyclerView rvRecords;
    
    private MovementRecordStorage storage;
    /**
     * Only the year and month of currentMonth are read. generateDays works on a clone set to day
     * 1, so day-of-month clamping after add() does not matter.
     */
    private Calendar currentMonth = Calendar.getInstance();
    /**
     * selectedDate starts as the current day. Only its year, month and day are used, through
     * formatting or comparison.
     */
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * today is captured once, when the fragment is created.
     */
    private Calendar today = Calendar.getInstance();
    
    private CalendarAdapter calendarAdapter;
    private HistoryRecordAdapter recordAdapter;
    
    // 有记录的日期集合（按月存储）
    private Set<Integer> daysWithRecords = new HashSet<>();
    /**
     * This same list object is handed to recordAdapter, which keeps the reference.
     */
    private List<StoredMovementRecord> currentDateRecords = new ArrayList<>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the root's layout_ attributes are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_history, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initStorage();
        setupListeners();
        setupRecyclerViews();
        loadMonthData();
        loadSelectedDateRecords();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // 重新加载数据
        loadMonthData();
        loadSelectedDateRecords();
    }
    
    private void initViews(View view) {
        tvPrevMonth = view.findViewById(R.id.tv_prev_month);
        tvNextMonth = view.findViewById(R.id.tv_next_month);
        tvMonthYear = view.findViewById(R.id.tv_month_year);
        tvNoRecords = view.findViewById(R.id.tv_no_records);
        rvCalendar = view.findViewById(R.id.rv_calendar);
        rvRecords = view.findViewById(R.id.rv_records);
    }
    
    private void initStorage() {
        if (getContext() != null) {
            // storage stays null without a context, and both loaders then return early and show
            // nothing.
            storage = MovementRecordStorage.getInstance(getContext());
        }
    }
    
    private void setupListeners() {
        tvPrevMonth.setOnClickListener(v -> {
            // Calendar.add rolls the year, so going back from January gives December of the
            // previous year. selectedDate is not touched, so the record list keeps showing the
            // previously chosen day.
            currentMonth.add(Calendar.MONTH, -1);
            updateMonthYear();
            loadMonthData();
        });
        
        tvNextMonth.setOnClickListener(v -> {
            currentMonth.add(Calendar.MONTH, 1);
            updateMonthYear();
            loadMonthData();
        });
    }
    
    private void setupRecyclerViews() {
        // 日历
        calendarAdapter = new CalendarAdapter();
        rvCalendar.setLayoutManager(new GridLayoutManager(getContext(), 7));
        rvCalendar.setAdapter(calendarAdapter);
        
        // 记录列表
        recordAdapter = new HistoryRecordAdapter();
        rvRecords.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRecords.setAdapter(recordAdapter);
    }
    
    /**
     * 更新月份显示
     */
    private void updateMonthYear() {
        tvMonthYear.setText(DateUtils.getMonthYearString(currentMonth.getTime()));
    }
    
    /**
     * 加载当月数据（标记有记录的日期）
     */
    private void loadMonthData() {
        if (storage == null) return;
        
        int year = currentMonth.get(Calendar.YEAR);
        int month = currentMonth.get(Calendar.MONTH) + 1; // Calendar.MONTH 从 0 开始
        
        List<StoredMovementRecord> monthRecords = storage.getRecordsByMonth(year, month);
        daysWithRecords.clear();
        
        for (StoredMovementRecord record : monthRecords) {
            // 从 date 字符串中提取日 (格式: "yyyy-MM-dd")
            if (record.date != null && record.date.length() >= 10) {
                try {
                    int day = Integer.parseInt(record.date.substring(8, 10));
                    daysWithRecords.add(day);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // The grid is rebuilt only after the set is filled, because generateDays copies the set's
        // membership into each cell.
        calendarAdapter.generateDays();
        calendarAdapter.notifyDataSetChanged();
        // Calling updateMonthYear here also sets the title on the first load, since the month
        // buttons are the only other callers.
        updateMonthYear();
    }
    
    /**
     * 加载选中日期的记录
     */
    private void loadSelectedDateRecords() {
        if (storage == null) return;
        
        // The date is formatted in the same yyyy-MM-dd shape that loadMonthData reads from stored
        // records, so the lookup uses a matching key.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateString = sdf.format(selectedDate.getTime());
        
        currentDateRecords = storage.getRecordsByDate(dateString);
        recordAdapter.setRecords(currentDateRecords);
        
        // The empty-state label is visible only when the selected day has no records.
        if (currentDateRecords.isEmpty()) {
            tvNoRecords.setVisibility(View.VISIBLE);
        } else {
            tvNoRecords.setVisibility(View.GONE);
        }
    }
    
    /**
     * 日历日期数据模型
     */
    static class CalendarDay {
        /**
         * Padding cells from the previous and next months leave isToday, hasRecord and isSelected
         * at false.
         */
        int day;
        boolean isCurrentMonth;
        boolean isToday;
        boolean hasRecord;
        boolean isSelected;
    }
    
    /**
     * 日历适配器
     */
    private class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.ViewHolder> {
        
        private List<CalendarDay> days = new ArrayList<>();
        
        CalendarAdapter() {
            generateDays();
        }
        
        void generateDays() {
            days.clear();
            
            // The clone keeps currentMonth unchanged while it is moved to day 1.
            Calendar calendar = (Calendar) currentMonth.clone();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            
            // 获取当月第一天是星期几 (1=Sunday, 7=Saturday)
            int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            
            // 添加上月的几天
            Calendar prevMonth = (Calendar) calendar.clone();
            prevMonth.add(Calendar.MONTH, -1);
            int daysInPrevMonth = prevMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            
            // The grid's first column is Sunday, so firstDayOfWeek - 1 cells from the previous
            // month come first. For a month starting on Wednesday (4), i runs 2, 1, 0 and gives
            // 29, 30, 31 when the previous month has 31 days. A month starting on Sunday (1) gets
            // no leading cells.
            for (int i = firstDayOfWeek - 2; i >= 0; i--) {
                CalendarDay day = new CalendarDay();
                day.day = daysInPrevMonth - i;
                day.isCurrentMonth = false;
                days.add(day);
            }
            
            // 添加当月的所有天
            for (int i = 1; i <= daysInMonth; i++) {
                CalendarDay day = new CalendarDay();
                day.day = i;
                day.isCurrentMonth = true;
                day.isToday = isToday(i);
                day.hasRecord = daysWithRecords.contains(i);
                day.isSelected = isSelected(i);
                days.add(day);
            }
            
            // 添加下月的几天，凑满42格 (6周)
            int remainingDays = 42 - days.size();
            for (int i = 1; i <= remainingDays; i++) {
                CalendarDay day = new CalendarDay();
                day.day = i;
                day.isCurrentMonth = false;
                days.add(day);
            }
        }
        
        private boolean isToday(int day) {
            // The day is a number within the shown month, so the year and month come from
            // currentMonth.
            return today.get(Calendar.YEAR) == currentMonth.get(Calendar.YEAR) &&
                   today.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH) &&
                   today.get(Calendar.DAY_OF_MONTH) == day;
        }
        
        private boolean isSelected(int day) {
            return selectedDate.get(Calendar.YEAR) == currentMonth.get(Calendar.YEAR) &&
                   selectedDate.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH) &&
                   selectedDate.get(Calendar.DAY_OF_MONTH) == day;
        }
        
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_calendar_day, parent, false);
            return new ViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CalendarDay day = days.get(position);
            holder.bind(day);
        }
        
        @Override
        public int getItemCount() {
            return days.size();
        }
        
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvDay;
            private View viewDot;
            
            ViewHolder(View itemView) {
                super(itemView);
                tvDay = itemView.findViewById(R.id.tv_day);
                viewDot = itemView.findViewById(R.id.view_record_dot);
            }
            
            void bind(CalendarDay day) {
                tvDay.setText(String.valueOf(day.day));
                
                // A current-month day uses the themeCard text color when it is selected and
                // themeTextPrimary otherwise, and padding days are a fixed gray.
                if (day.isCurrentMonth) {
                    tvDay.setTextColor(ContextCompat.getColor(itemView.getContext(),
                            day.isSelected ? R.color.themeCard : R.color.themeTextPrimary));
                } else {
                    tvDay.setTextColor(Color.parseColor("#CCCCCC"));
                }
                
                // 设置记录标记
                viewDot.setVisibility((day.isCurrentMonth && daysWithRecords.contains(day.day)) ? View.VISIBLE : View.GONE);
                
                // 选中状态
                if (day.isSelected && day.isCurrentMonth) {
                    itemView.setBackgroundResource(R.drawable.bg_day_selected);
                } else if (day.isToday && day.isCurrentMonth) {
                    itemView.setBackgroundResource(R.drawable.bg_day_today);
                } else {
                    itemView.setBackgroundResource(R.drawable.bg_day_normal);
                }
                
                // 点击事件（仅当月日期可选）
                if (day.isCurrentMonth) {
                    itemView.setOnClickListener(v -> {
                        selectedDate.set(Calendar.YEAR, currentMonth.get(Calendar.YEAR));
                        selectedDate.set(Calendar.MONTH, currentMonth.get(Calendar.MONTH));
                        selectedDate.set(Calendar.DAY_OF_MONTH, day.day);
                        
                        // The grid is regenerated to move the selected highlight. The month's
                        // markers are unchanged, so storage is queried only for the day's list.
                        generateDays();
                        notifyDataSetChanged();
                        loadSelectedDateRecords();
                    });
                } else {
                    itemView.setOnClickListener(null);
                }
            }
        }
    }
    
    /**
     * 历史记录适配器
     */
    private class HistoryRecordAdapter extends RecyclerView.Adapter<HistoryRecordAdapter.ViewHolder> {
        
        private List<StoredMovementRecord> records = new ArrayList<>();
        
        void setRecords(List<StoredMovementRecord> records) {
            // The list reference is replaced, not copied, so this adapter shares the fragment's
            // currentDateRecords list.
            this.records = records;
            notifyDataSetChanged();
        }
        
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history_record, parent, false);
            return new ViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            StoredMovementRecord record = records.get(position);
            holder.bind(record);
        }
        
        @Override
        public int getItemCount() {
            return records.size();
        }
        
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvValidCount;
            private TextView tvActualCount;
            private TextView tvDuration;
            private TextView tvTime;
            
            ViewHolder(View itemView) {
                super(itemView);
                tvValidCount = itemView.findViewById(R.id.tv_valid_count);
                tvActualCount = itemView.findViewById(R.id.tv_actual_count);
                tvDuration = itemView.findViewById(R.id.tv_duration);
                tvTime = itemView.findViewById(R.id.tv_time);
            }
            
            void bind(StoredMovementRecord record) {
                tvValidCount.setText(String.valueOf(record.validCount));
                tvActualCount.setText(String.valueOf(record.actualCount));
                
                int duration = record.duration;
                // duration is in seconds, so 125 shows as 2分5秒 and 45 shows as 45秒.
                int minutes = duration / 60;
                int seconds = duration % 60;
                String durationText = minutes > 0 ? minutes + "分" + seconds + "秒" : seconds + "秒";
                tvDuration.setText(durationText);
                
                // 格式化时间 - 从 startTime 提取
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    // 解析 ISO 时间字符串
                    SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                    isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = isoFormat.parse(record.startTime);
                    tvTime.setText(date != null ? sdf.format(date) : "");
                } catch (Exception e) {
                    tvTime.setText("");
                }
            }
        }
    }
}
