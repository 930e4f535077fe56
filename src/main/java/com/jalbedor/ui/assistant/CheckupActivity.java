/*
 * Lists dated checkup records held by MovementRecordStorage, highlights the nearest upcoming one
 * with a day countdown, and lets the user add records or tick them done. Every change flows
 * through loadRecords: it reloads the list from storage, marks past-dated records completed
 * (saving only if any changed), sorts them by date ascending, then refreshes the summary card
 * through updateNextCheckup and the list through the inner adapter. The adapter and its view
 * holders read the activity's records field directly, so replacing that list in loadRecords is
 * what the next bind sees. Adding a record and ticking one both save the whole list before
 * reloading.
 */
package com.jalbedor.ui.assistant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.R;
import com.jalbedor.model.MovementRecordStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckupActivity extends AppCompatActivity {

    private TextView tvBack;
    private TextView tvCheckupTitle;
    private TextView tvCheckupDate;
    private TextView tvDays;
    private TextView tvDaysSuffix;
    private TextView tvNoCheckup;
    private Button btnAdd;
    private RecyclerView rvCheckups;
    private TextView tvEmpty;

    private MovementRecordStorage storage;
    /**
     * Replaced wholesale by each loadRecords call; the adapter, the add dialog and the checkbox
     * listener all work on whatever list this field holds at that moment, and saveCheckupRecords
     * is always given the whole list.
     */
    private List<MovementRecordStorage.StoredCheckupRecord> records = new ArrayList<>();
    private CheckupAdapter adapter;
    /**
     * Main-looper handler used by the checkbox listener to defer a reload until its own callback
     * has returned.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkup);

        // Order matters: storage must exist before loadRecords reads it, and the adapter must be
        // attached before loadRecords calls notifyDataSetChanged on it.
        initStorage();
        initViews();
        setupListeners();
        setupRecyclerView();
        loadRecords();
    }

    private void initStorage() {
        storage = MovementRecordStorage.getInstance(this);
    }

    private void initViews() {
        tvBack = findViewById(R.id.tv_back);
        tvCheckupTitle = findViewById(R.id.tv_checkup_title);
        tvCheckupDate = findViewById(R.id.tv_checkup_date);
        tvDays = findViewById(R.id.tv_days);
        tvDaysSuffix = findViewById(R.id.tv_days_suffix);
        tvNoCheckup = findViewById(R.id.tv_no_checkup);
        btnAdd = findViewById(R.id.btn_add);
        rvCheckups = findViewById(R.id.rv_checkups);
        tvEmpty = findViewById(R.id.tv_empty);
    }

    private void setupListeners() {
        tvBack.setOnClickListener(v -> finish());
        btnAdd.setOnClickListener(v -> showAddDialog());
    }

    private void setupRecyclerView() {
        adapter = new CheckupAdapter();
        rvCheckups.setLayoutManager(new LinearLayoutManager(this));
        rvCheckups.setAdapter(adapter);
    }

    private void loadRecords() {
        // Takes a fresh list from storage, so any edit made to the old list and not saved is lost;
        // callers therefore save before reloading.
        records = storage.loadCheckupRecords();
        
        // Auto complete overdue records
        Calendar today = Calendar.getInstance();
        // Truncating to midnight makes the comparison below a whole-day one: a record dated today
        // is not before today and stays open.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        
        boolean hasChanges = false;
        for (MovementRecordStorage.StoredCheckupRecord record : records) {
            try {
                // A record whose date fails to parse is only logged and left as it was.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date recordDate = sdf.parse(record.date);
                Calendar cal = Calendar.getInstance();
                cal.setTime(recordDate);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                
                // Auto-completion runs on every reload, including the one that follows a checkbox
                // change, so a past-dated record that is unticked is marked completed again.
                if (cal.before(today) && !record.isCompleted) {
                    record.isCompleted = true;
                    hasChanges = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Writes back only when at least one record flipped, so an ordinary reload does not touch
        // storage.
        if (hasChanges) {
            storage.saveCheckupRecords(records);
        }
        
        // Sorts ascending by date, earliest first, which updateNextCheckup relies on. A pair where
        // either date fails to parse compares as equal.
        Collections.sort(records, (a, b) -> {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date dateA = sdf.parse(a.date);
                Date dateB = sdf.parse(b.date);
                return dateA.compareTo(dateB);
            } catch (Exception e) {
                return 0;
            }
        });
        
        updateNextCheckup();
        adapter.notifyDataSetChanged();
        
        // Only the empty-state text is toggled here; the list view itself keeps its visibility.
        if (records.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the earliest open record dated today or later and fills the summary card with its
     * title, a short date and the days remaining, or shows the no-checkup text when there is none.
     */
    private void updateNextCheckup() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        MovementRecordStorage.StoredCheckupRecord nextCheckup = null;
        // Because records are sorted ascending, the first open record that is not before today is
        // the nearest upcoming one, hence the break.
        for (MovementRecordStorage.StoredCheckupRecord record : records) {
            if (!record.isCompleted) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date recordDate = sdf.parse(record.date);
                    Calendar recordCal = Calendar.getInstance();
                    recordCal.setTime(recordDate);
                    
                    // A date parsed from yyyy-MM-dd is already local midnight, so this holds for
                    // today and every later day.
                    if (!recordCal.before(today)) {
                        nextCheckup = record;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (nextCheckup != null) {
            tvCheckupTitle.setVisibility(View.VISIBLE);
            tvCheckupDate.setVisibility(View.VISIBLE);
            tvDays.setVisibility(View.VISIBLE);
            tvDaysSuffix.setVisibility(View.VISIBLE);
            tvNoCheckup.setVisibility(View.GONE);
            
            tvCheckupTitle.setText(nextCheckup.title);
            
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // The display pattern drops zero padding, e.g. month 3 and day 7 show as 3月7日.
                SimpleDateFormat displaySdf = new SimpleDateFormat("M月d日", Locale.getDefault());
                Date date = sdf.parse(nextCheckup.date);
                tvCheckupDate.setText(displaySdf.format(date));
                
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                
                // Whole days, rounded so that a daylight-saving hour changes nothing, e.g. a
                // checkup three midnights ahead gives 259200000 / 86400000 = 3.
                long diff = calendar.getTimeInMillis() - today.getTimeInMillis();
                int days = (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
                
                // A same-day checkup shows a word instead of a number and hides the suffix; the
                // suffix was made visible above, so a later refresh to a future checkup brings it
                // back.
                if (days == 0) {
                    tvDays.setText("今天");
                    tvDaysSuffix.setVisibility(View.GONE);
                } else {
                    tvDays.setText(String.valueOf(days));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tvCheckupTitle.setVisibility(View.GONE);
            tvCheckupDate.setVisibility(View.GONE);
            tvDays.setVisibility(View.GONE);
            tvDaysSuffix.setVisibility(View.GONE);
            tvNoCheckup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the layout's own buttons instead of dialog buttons, so the dialog stays open when
     * validation fails and is dismissed only by cancel or a successful add.
     */
    private void showAddDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_checkup, null);
        EditText etTitle = dialogView.findViewById(R.id.et_title);
        DatePicker datePicker = dialogView.findViewById(R.id.date_picker);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnConfirm.setOnClickListener(v -> {
            String title = etTitle.getText().toString().trim();
            // An empty or whitespace-only title shows a toast and keeps the dialog open.
            if (title.isEmpty()) {
                Toast.makeText(this, "请填写产检名称", Toast.LENGTH_SHORT).show();
                return;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // DatePicker months start at 0, hence the +1; zero padding keeps the string in the
            // yyyy-MM-dd form every parser here expects, e.g. month index 0 and day 5 give -01-05.
            String dateStr = String.format(Locale.getDefault(), "%04d-%02d-%02d",
                    datePicker.getYear(),
                    datePicker.getMonth() + 1,
                    datePicker.getDayOfMonth());

            MovementRecordStorage.StoredCheckupRecord record = new MovementRecordStorage.StoredCheckupRecord();
            record.id = String.valueOf(System.currentTimeMillis());
            record.title = title;
            record.date = dateStr;
            record.isCompleted = false;

            // Appended and saved before loadRecords, because the reload replaces the list from
            // storage and would otherwise drop the new record.
            records.add(record);
            storage.saveCheckupRecords(records);
            
            loadRecords();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Holds no list of its own and reads the activity's records field, so notifyDataSetChanged
     * after that field is replaced is enough to show the new data.
     */
    class CheckupAdapter extends RecyclerView.Adapter<CheckupAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkup, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(records.get(position));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private CheckBox checkBox;
            private TextView tvTitle;
            private TextView tvDate;
            private TextView tvStatus;

            ViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checkbox);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvDate = itemView.findViewById(R.id.tv_date);
                tvStatus = itemView.findViewById(R.id.tv_status);
            }

            void bind(MovementRecordStorage.StoredCheckupRecord record) {
                // Clear any existing listener to prevent triggering during bind
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(record.isCompleted);
                tvTitle.setText(record.title);
                
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    SimpleDateFormat displaySdf = new SimpleDateFormat("M月d日", Locale.getDefault());
                    Date date = sdf.parse(record.date);
                    tvDate.setText(displaySdf.format(date));
                } catch (Exception e) {
                    tvDate.setText(record.date);
                }

                // Both branches set the title colour and status visibility, since a recycled
                // holder may still carry the previous record's styling.
                if (record.isCompleted) {
                    tvTitle.setTextColor(getResources().getColor(R.color.themeTextSecondary));
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText("已完成");
                    tvStatus.setTextColor(getResources().getColor(R.color.themeSuccess));
                } else {
                    tvTitle.setTextColor(getResources().getColor(R.color.themeTextPrimary));
                    tvStatus.setVisibility(View.GONE);
                }

                // Set listener after setting checked state
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The position is looked up at click time instead of capturing the bound
                    // record, and checked against the list size because the list may have been
                    // replaced since the bind.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= records.size()) {
                        return;
                    }
                    
                    MovementRecordStorage.StoredCheckupRecord currentRecord = records.get(position);
                    
                    // Prevent unnecessary updates
                    if (currentRecord.isCompleted == isChecked) {
                        return;
                    }
                    
                    currentRecord.isCompleted = isChecked;
                    
                    // The record is changed in place and the whole list saved, because the reload
                    // that follows re-reads everything from storage.
                    storage.saveCheckupRecords(records);
                    
                    // Update UI on main thread
                    mainHandler.post(() -> {
                        // The reload runs from a posted message, after this checkbox callback has
                        // returned; the guard skips it if the activity is closing by the time the
                        // message runs.
                        if (!isFinishing() && !isDestroyed()) {
                            loadRecords();
                        }
                    });
                });
            }
        }
    }
}
