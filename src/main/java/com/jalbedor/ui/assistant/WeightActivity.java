/*
 * Records the user's body weight, at most one entry per day, and shows the latest value above a
 * newest-first history list. Records are kept through the shared MovementRecordStorage instance.
 * loadRecords reads the whole list back, sorts it, updates the header and empty-state views, then
 * refreshes the adapter. The add dialog edits the same records field in memory, saves the full
 * list and calls loadRecords again. The adapter reads that field on each call, so it always sees
 * the latest list.
 */
package com.jalbedor.ui.assistant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.R;
import com.jalbedor.model.MovementRecordStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeightActivity extends AppCompatActivity {

    private TextView tvBack;
    private TextView tvWeight;
    private Button btnAddWeight;
    private RecyclerView rvWeights;
    private TextView tvNoRecords;

    /**
     * Replaced as a whole by loadRecords. The adapter and the dialog's confirm handler always go
     * through this field, never through an older reference.
     */
    private List<MovementRecordStorage.StoredWeightRecord> records = new ArrayList<>();
    private WeightAdapter adapter;
    private MovementRecordStorage storage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight);

        // The order matters. storage must exist before loadRecords, and setupRecyclerView must run
        // first because loadRecords calls adapter.notifyDataSetChanged.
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
        tvWeight = findViewById(R.id.tv_weight);
        btnAddWeight = findViewById(R.id.btn_add_weight);
        rvWeights = findViewById(R.id.rv_weights);
        tvNoRecords = findViewById(R.id.tv_no_records);
    }

    private void setupListeners() {
        tvBack.setOnClickListener(v -> finish());

        btnAddWeight.setOnClickListener(v -> {
            showAddDialog();
        });
    }

    private void setupRecyclerView() {
        adapter = new WeightAdapter();
        rvWeights.setLayoutManager(new LinearLayoutManager(this));
        rvWeights.setAdapter(adapter);
    }

    private void loadRecords() {
        records = storage.loadWeightRecords();
        // Dates are stored as zero-padded year-month-day strings, so string order matches calendar
        // order. Comparing b to a sorts newest first, which puts the latest record at index 0.
        Collections.sort(records, (a, b) -> b.date.compareTo(a.date));

        if (records.isEmpty()) {
            tvWeight.setText("-- kg");
            tvNoRecords.setVisibility(View.VISIBLE);
            rvWeights.setVisibility(View.GONE);
        } else {
            // 显示最新体重
            double latestWeight = records.get(0).weight;
            // Formats to one decimal in the device locale, so 62.37 shows as "62.4 kg". Some
            // locales use a comma as the decimal separator.
            tvWeight.setText(String.format(Locale.getDefault(), "%.1f kg", latestWeight));
            tvNoRecords.setVisibility(View.GONE);
            rvWeights.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    private void showAddDialog() {
        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_weight, null);
        EditText etWeight = dialogView.findViewById(R.id.et_weight);
        EditText etNote = dialogView.findViewById(R.id.et_note);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        // Cancel only closes the dialog. Nothing is saved.
        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnConfirm.setOnClickListener(v -> {
            String weightStr = etWeight.getText().toString().trim();
            // Blank input does nothing: no message appears and the dialog stays open.
            if (!weightStr.isEmpty()) {
                try {
                    double weight = Double.parseDouble(weightStr);
                    String note = etNote.getText().toString().trim();
                    // Uses the same pattern as stored dates so the equals check in the loop below
                    // can find today's entry.
                    String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

                    // 查找今天已有的记录
                    int todayIndex = -1;
                    for (int i = 0; i < records.size(); i++) {
                        if (records.get(i).date.equals(today)) {
                            todayIndex = i;
                            break;
                        }
                    }

                    MovementRecordStorage.StoredWeightRecord record = new MovementRecordStorage.StoredWeightRecord();
                    // The id is taken from the current time in milliseconds when the user
                    // confirms.
                    record.id = String.valueOf(System.currentTimeMillis());
                    record.date = today;
                    record.weight = weight;
                    record.note = note;

                    // Today's existing entry is replaced in place, otherwise the new one is put
                    // first. Position here is not final, because loadRecords sorts again after
                    // reading back from storage.
                    if (todayIndex >= 0) {
                        records.set(todayIndex, record);
                    } else {
                        records.add(0, record);
                    }
                    // Saves the complete list, not just the new record, then reloads so the screen
                    // shows what storage returns.
                    storage.saveWeightRecords(records);
                    loadRecords();

                    dialog.dismiss();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // Shown when the text is not a valid number. The dialog stays open so the user
                    // can correct it.
                    Toast.makeText(this, "请输入正确的体重", Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialog.show();
    }

    class WeightAdapter extends RecyclerView.Adapter<WeightAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_weight_record, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Index into the list already sorted by loadRecords, so row 0 is the most recent day.
            MovementRecordStorage.StoredWeightRecord record = records.get(position);
            holder.bind(record);
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvDate;
            private TextView tvNote;
            private TextView tvWeight;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvDate = itemView.findViewById(R.id.tv_date);
                tvNote = itemView.findViewById(R.id.tv_note);
                tvWeight = itemView.findViewById(R.id.tv_weight);
            }

            void bind(MovementRecordStorage.StoredWeightRecord record) {
                tvDate.setText(record.date);
                tvWeight.setText(String.format(Locale.getDefault(), "%.1f kg", record.weight));

                // Both branches set visibility because holders are reused. Otherwise a note shown
                // for one row could stay visible on a row with no note.
                if (record.note != null && !record.note.isEmpty()) {
                    tvNote.setText(record.note);
                    tvNote.setVisibility(View.VISIBLE);
                } else {
                    tvNote.setVisibility(View.GONE);
                }
            }
        }
    }
}
