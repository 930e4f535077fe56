/*
 * Times contractions with a start/stop button, keeps a newest-first list of finished ones and
 * persists it through MovementRecordStorage as UTC timestamp strings. While recording,
 * timerRunnable reposts itself each second on the main looper to count elapsedSeconds for the live
 * display; ending a contraction stops it, stamps the end time, computes the interval from the
 * previous start, inserts the contraction at index 0 and saves. loadContractions and
 * saveContractions convert between Contraction and the stored form, and lastContractionStart
 * carries the previous start between contractions and across restarts. A contraction still being
 * timed is never persisted.
 */
package com.jalbedor.ui.assistant;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.R;
import com.jalbedor.model.Contraction;
import com.jalbedor.model.DateUtils;
import com.jalbedor.model.MovementRecordStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ContractionActivity extends AppCompatActivity {

    private TextView tvBack;
    private TextView tvClear;
    private TextView tvStatus;
    private TextView tvElapsedTime;
    private TextView tvInterval;
    private Button btnRecord;
    private RecyclerView rvContractions;
    private TextView tvNoRecords;
    private FrameLayout flTimerBg;

    private MovementRecordStorage storage;
    private boolean isRecording = false;
    /**
     * Newest first: endContraction inserts at index 0, so index 0 holds the latest finished
     * contraction.
     */
    private List<Contraction> contractions = new ArrayList<>();
    private Contraction currentContraction;
    /**
     * Start of the most recent finished contraction, used for the next interval; null until one
     * exists or after clearAll.
     */
    private Date lastContractionStart;
    private Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts timer ticks for the live display only; the stored start and end come from the system
     * clock.
     */
    private int elapsedSeconds = 0;
    private ContractionAdapter adapter;

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting only while isRecording lets a stopped recording end the loop even if one
            // tick is already queued.
            if (isRecording) {
                elapsedSeconds++;
                updateTimerDisplay();
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contraction);

        // Order matters: the adapter must be attached before loadContractions calls
        // notifyDataSetChanged on it.
        initStorage();
        initViews();
        setupListeners();
        setupRecyclerView();
        loadContractions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick loop so it does not keep running after the activity is gone, then saves
        // the finished list; a contraction still being timed is dropped.
        timerHandler.removeCallbacks(timerRunnable);
        saveContractions();
    }

    private void initStorage() {
        storage = MovementRecordStorage.getInstance(this);
    }

    private void initViews() {
        tvBack = findViewById(R.id.tv_back);
        tvClear = findViewById(R.id.tv_clear);
        tvStatus = findViewById(R.id.tv_status);
        tvElapsedTime = findViewById(R.id.tv_elapsed_time);
        tvInterval = findViewById(R.id.tv_interval);
        btnRecord = findViewById(R.id.btn_record);
        rvContractions = findViewById(R.id.rv_contractions);
        tvNoRecords = findViewById(R.id.tv_no_records);
        flTimerBg = findViewById(R.id.fl_timer_bg);
    }

    private void setupListeners() {
        tvBack.setOnClickListener(v -> finish());
        
        tvClear.setOnClickListener(v -> clearAll());
        
        btnRecord.setOnClickListener(v -> {
            if (isRecording) {
                endContraction();
            } else {
                startContraction();
            }
        });
    }

    private void setupRecyclerView() {
        adapter = new ContractionAdapter();
        rvContractions.setLayoutManager(new LinearLayoutManager(this));
        rvContractions.setAdapter(adapter);
    }

    /**
     * Timestamps are parsed with the same pattern and UTC time zone that saveContractions writes
     * with. The 'Z' is a literal, not a zone, so both sides must change together.
     */
    private void loadContractions() {
        List<MovementRecordStorage.StoredContraction> stored = storage.loadContractions();
        contractions.clear();
        // A null or empty stored end time means none was recorded, matching the empty string
        // saveContractions writes.
        for (MovementRecordStorage.StoredContraction sc : stored) {
            Contraction c = new Contraction();
            c.id = sc.id;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                c.startTime = sdf.parse(sc.startTime).getTime();
                if (sc.endTime != null && !sc.endTime.isEmpty()) {
                    c.endTime = sdf.parse(sc.endTime).getTime();
                }
            } catch (Exception e) {
                // A parse failure is only logged and the contraction is still added with whatever
                // times were set before it.
                e.printStackTrace();
            }
            c.interval = sc.interval;
            contractions.add(c);
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
        
        // Restores the previous start from the newest stored contraction, so the first interval
        // after reopening measures from it.
        if (!contractions.isEmpty()) {
            lastContractionStart = new Date(contractions.get(0).startTime);
        }
    }

    private void saveContractions() {
        List<MovementRecordStorage.StoredContraction> toSave = new ArrayList<>();
        for (Contraction c : contractions) {
            MovementRecordStorage.StoredContraction sc = new MovementRecordStorage.StoredContraction();
            sc.id = c.id;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            sc.startTime = sdf.format(new Date(c.startTime));
            if (c.endTime != null) {
                sc.endTime = sdf.format(new Date(c.endTime));
            } else {
                // An open end is stored as an empty string, which loadContractions reads back as
                // no end time.
                sc.endTime = "";
            }
            sc.interval = c.interval;
            toSave.add(sc);
        }
        storage.saveContractions(toSave);
    }

    private void startContraction() {
        currentContraction = new Contraction();
        currentContraction.startTime = System.currentTimeMillis();
        isRecording = true;
        elapsedSeconds = 0;
        tvStatus.setText(R.string.contraction_recording);
        btnRecord.setText(R.string.end_contraction);
        btnRecord.setBackgroundResource(R.drawable.bg_button_accent);
        updateTimerDisplay();
        timerHandler.postDelayed(timerRunnable, 1000);
    }

    private void endContraction() {
        // Returns early when nothing is being timed.
        if (currentContraction == null) return;

        timerHandler.removeCallbacks(timerRunnable);
        currentContraction.endTime = System.currentTimeMillis();

        if (lastContractionStart != null) {
            // Interval is start-to-start in whole seconds, e.g. a start 600000 ms after the
            // previous one gives 600, which the list shows as 间隔 10分. With no previous start, this
            // step sets no interval.
            currentContraction.interval = (int) ((currentContraction.startTime - lastContractionStart.getTime()) / 1000);
            tvInterval.setText(DateUtils.formatDuration(currentContraction.interval));
        }

        // Inserted and lastContractionStart advanced only after the interval is computed, so the
        // interval measures from the previous contraction rather than this one.
        contractions.add(0, currentContraction);
        lastContractionStart = new Date(currentContraction.startTime);

        adapter.notifyDataSetChanged();
        saveContractions();
        updateEmptyState();

        currentContraction = null;
        isRecording = false;
        elapsedSeconds = 0;
        tvStatus.setText(R.string.contraction_waiting);
        tvElapsedTime.setText("00:00");
        btnRecord.setText(R.string.start_contraction);
        btnRecord.setBackgroundResource(R.drawable.bg_button_secondary);
    }

    /**
     * Wipes the list in memory and in storage, discards any contraction being timed and resets all
     * display state, without asking for confirmation.
     */
    private void clearAll() {
        contractions.clear();
        currentContraction = null;
        isRecording = false;
        elapsedSeconds = 0;
        lastContractionStart = null;
        tvInterval.setText("--");
        tvStatus.setText(R.string.contraction_waiting);
        tvElapsedTime.setText("00:00");
        btnRecord.setText(R.string.start_contraction);
        btnRecord.setBackgroundResource(R.drawable.bg_button_secondary);
        timerHandler.removeCallbacks(timerRunnable);
        adapter.notifyDataSetChanged();
        saveContractions();
        updateEmptyState();
    }

    private void updateTimerDisplay() {
        tvElapsedTime.setText(DateUtils.formatDuration(elapsedSeconds));
    }

    private void updateEmptyState() {
        if (contractions.isEmpty()) {
            tvNoRecords.setVisibility(View.VISIBLE);
            rvContractions.setVisibility(View.GONE);
        } else {
            tvNoRecords.setVisibility(View.GONE);
            rvContractions.setVisibility(View.VISIBLE);
        }
    }

    class ContractionAdapter extends RecyclerView.Adapter<ContractionAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_contraction_record, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(contractions.get(position), position);
        }

        @Override
        public int getItemCount() {
            return contractions.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvIndex;
            private TextView tvDatetime;
            private TextView tvDuration;
            private TextView tvInterval;

            ViewHolder(View itemView) {
                super(itemView);
                tvIndex = itemView.findViewById(R.id.tv_index);
                tvDatetime = itemView.findViewById(R.id.tv_datetime);
                tvDuration = itemView.findViewById(R.id.tv_duration);
                tvInterval = itemView.findViewById(R.id.tv_interval);
            }

            void bind(Contraction c, int position) {
                // Position 0 is the newest, so the latest contraction shows as #1 and every older
                // number shifts up by one on each insert.
                tvIndex.setText("#" + (position + 1));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault());
                tvDatetime.setText(sdf.format(new Date(c.startTime)));
                tvDuration.setText("持续 " + DateUtils.formatDuration(c.getDuration()));
                // The interval shows in whole minutes by integer division, e.g. 150 seconds shows
                // as 2分; a zero or negative interval hides the field.
                if (c.interval > 0) {
                    tvInterval.setText("间隔 " + (c.interval / 60) + "分");
                    tvInterval.setVisibility(View.VISIBLE);
                } else {
                    tvInterval.setVisibility(View.GONE);
                }
            }
        }
    }
}
