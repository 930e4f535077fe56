/*
 * Shows the user's diary entries as a list and switches, on the same screen, to a write view for
 * creating or editing one. Entries come from the shared MovementRecordStorage. loadEntries reads
 * and sorts them, and saveEntry writes the whole list back and reloads it. The two views are
 * toggled by visibility, and currentMood and editingId carry what the write view is editing. In
 * onCreate, views must be found before the mood selector is built, and the adapter must be set
 * before loadEntries notifies it.
 */
package com.jalbedor.ui.assistant;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

/**
 * 日记 Activity
 */
public class DiaryActivity extends AppCompatActivity {
    
    private MovementRecordStorage storage;
    /**
     * The adapter reads this field directly rather than holding its own copy. That is why
     * loadEntries can replace the list and then only call notifyDataSetChanged.
     */
    private List<MovementRecordStorage.StoredDiaryEntry> entries = new ArrayList<>();
    private DiaryAdapter adapter;
    
    private TextView tvBack;
    private TextView tvTitle;
    private TextView tvDiaryCount;
    private ScrollView svDiaryList;
    private ScrollView svWrite;
    private LinearLayout llEmpty;
    private LinearLayout llMoods;
    private RecyclerView rvDiary;
    private EditText etContent;
    private Button btnSave;
    private FrameLayout flFab;
    
    /**
     * Currently chosen mood emoji. It is matched against moodEmojis with equals, both for
     * highlighting and for looking up the label.
     */
    private String currentMood = "😊";
    /**
     * An empty string means the write view holds a new entry. Otherwise it is the id of the entry
     * being edited, which saveEntry reuses so the stored entry is replaced rather than duplicated.
     */
    private String editingId = "";
    
    /**
     * moodEmojis and moodLabels are parallel arrays: emoji i has label i. Index i is also the
     * position of that mood's item inside llMoods.
     */
    private String[] moodEmojis = {"😊", "😢", "😡", "😴", "🤗", "😰", "🥰", "😤"};
    private String[] moodLabels = {"开心", "难过", "生气", "疲惫", "感动", "焦虑", "幸福", "烦躁"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary);
        initStorage();
        initViews();
        setupListeners();
        setupMoodSelector();
        setupRecyclerView();
        loadEntries();
    }

    private void initStorage() {
        storage = MovementRecordStorage.getInstance(this);
    }

    private void initViews() {
        tvBack = findViewById(R.id.tv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvDiaryCount = findViewById(R.id.tv_diary_count);
        svDiaryList = findViewById(R.id.sv_diary_list);
        svWrite = findViewById(R.id.sv_write);
        llEmpty = findViewById(R.id.ll_empty);
        llMoods = findViewById(R.id.ll_moods);
        rvDiary = findViewById(R.id.rv_diary);
        etContent = findViewById(R.id.et_content);
        btnSave = findViewById(R.id.btn_save);
        flFab = findViewById(R.id.fl_fab);
    }

    private void setupListeners() {
        // While the write view is showing, back returns to the list without saving. Only from the
        // list does it close the activity.
        tvBack.setOnClickListener(v -> {
            if (svWrite.getVisibility() == View.VISIBLE) {
                showDiaryList();
            } else {
                finish();
            }
        });
        
        // null opens the write view empty, with the default mood and no editing id.
        flFab.setOnClickListener(v -> showWriteView(null));
        
        btnSave.setOnClickListener(v -> saveEntry());
    }

    /**
     * Builds one vertical emoji-plus-label item per mood. removeAllViews runs first so a repeated
     * call does not stack duplicates. updateMoodSelection relies on the emoji being each item's
     * first child and on items being added in array order.
     */
    private void setupMoodSelector() {
        llMoods.removeAllViews();
        
        for (int i = 0; i < moodEmojis.length; i++) {
            final int index = i;
            LinearLayout moodItem = new LinearLayout(this);
            moodItem.setOrientation(LinearLayout.VERTICAL);
            moodItem.setGravity(Gravity.CENTER_HORIZONTAL);
            moodItem.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
            
            TextView emojiView = new TextView(this);
            emojiView.setText(moodEmojis[i]);
            emojiView.setTextSize(32);
            emojiView.setGravity(Gravity.CENTER);
            emojiView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            TextView labelView = new TextView(this);
            labelView.setText(moodLabels[i]);
            labelView.setTextSize(10);
            labelView.setTextColor(getResources().getColor(R.color.themeTextSecondary));
            labelView.setGravity(Gravity.CENTER);
            labelView.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            moodItem.addView(emojiView);
            moodItem.addView(labelView);
            
            // index is a final copy of the loop variable so that each listener sets its own mood.
            moodItem.setOnClickListener(v -> {
                currentMood = moodEmojis[index];
                updateMoodSelection();
            });
            
            llMoods.addView(moodItem);
        }
        
        updateMoodSelection();
    }

    /**
     * The selected emoji gets full opacity and every other one 0.4. If currentMood matches none of
     * the emojis, for example from an entry saved with another mood, all of them appear dimmed.
     */
    private void updateMoodSelection() {
        for (int i = 0; i < llMoods.getChildCount(); i++) {
            LinearLayout item = (LinearLayout) llMoods.getChildAt(i);
            TextView emoji = (TextView) item.getChildAt(0);
            if (moodEmojis[i].equals(currentMood)) {
                emoji.setAlpha(1.0f);
            } else {
                emoji.setAlpha(0.4f);
            }
        }
    }

    private void setupRecyclerView() {
        adapter = new DiaryAdapter();
        rvDiary.setLayoutManager(new LinearLayoutManager(this));
        rvDiary.setAdapter(adapter);
    }

    /**
     * Replaces the list with what storage returns and sorts it newest first by comparing the
     * yyyy-MM-dd strings. Zero-padded month and day make string order match calendar order. A
     * comparison that throws, such as one on a null date, counts as equal, and the sort is stable,
     * so such entries keep their stored order.
     */
    private void loadEntries() {
        entries = storage.loadDiaryEntries();
        
        // 按日期降序排列
        Collections.sort(entries, (a, b) -> {
            try {
                return b.date.compareTo(a.date);
            } catch (Exception e) {
                return 0;
            }
        });
        
        tvDiaryCount.setText("📝 " + entries.size() + " 篇日记");
        adapter.notifyDataSetChanged();
        
        // With no entries, the placeholder view is shown instead of the RecyclerView.
        if (entries.isEmpty()) {
            llEmpty.setVisibility(View.VISIBLE);
            rvDiary.setVisibility(View.GONE);
        } else {
            llEmpty.setVisibility(View.GONE);
            rvDiary.setVisibility(View.VISIBLE);
        }
    }

    private void showDiaryList() {
        svDiaryList.setVisibility(View.VISIBLE);
        svWrite.setVisibility(View.GONE);
        flFab.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.diary_title);
    }

    /**
     * Prefills the form from the tapped entry and remembers its id. With null, it clears the form
     * for a new entry. updateMoodSelection then highlights whichever mood was set.
     */
    private void showWriteView(MovementRecordStorage.StoredDiaryEntry entry) {
        if (entry != null) {
            etContent.setText(entry.content);
            currentMood = entry.mood;
            editingId = entry.id;
        } else {
            etContent.setText("");
            currentMood = "😊";
            editingId = "";
        }
        
        updateMoodSelection();
        
        svDiaryList.setVisibility(View.GONE);
        svWrite.setVisibility(View.VISIBLE);
        flFab.setVisibility(View.GONE);
        tvTitle.setText(R.string.write_diary);
    }

    /**
     * Content that is empty after trimming makes the method return at once, so nothing is saved
     * and the write view stays open.
     */
    private void saveEntry() {
        String content = etContent.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        
        // The entry is stamped with today's date in the same yyyy-MM-dd form that the sort and the
        // adapter's date labels compare against.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        
        MovementRecordStorage.StoredDiaryEntry entry = new MovementRecordStorage.StoredDiaryEntry();
        // A new entry gets the current epoch milliseconds as its id. An edit keeps the id it was
        // opened with.
        entry.id = editingId.isEmpty() ? String.valueOf(System.currentTimeMillis()) : editingId;
        entry.date = today;
        entry.content = content;
        entry.mood = currentMood;
        
        // 更新或添加
        int existingIndex = -1;
        // Linear search by id. A match is replaced in place, and otherwise the entry goes to the
        // front. loadEntries then re-sorts either way.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id.equals(entry.id)) {
                existingIndex = i;
                break;
            }
        }
        
        if (existingIndex >= 0) {
            entries.set(existingIndex, entry);
        } else {
            entries.add(0, entry);
        }
        
        // The whole list is written back, then reloaded from storage, so the screen shows what was
        // stored, in sorted order.
        storage.saveDiaryEntries(entries);
        loadEntries();
        showDiaryList();
    }

    /**
     * Converts dp to pixels with the screen density, rounding to the nearest pixel. For example, 4
     * dp at density 2.75 gives 11.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * The adapter holds no data of its own. It reads the activity's entries field at bind time.
     */
    class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_diary, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(entries.get(position));
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvMood;
            private TextView tvDate;
            private TextView tvMoodLabel;
            private TextView tvContent;

            ViewHolder(View itemView) {
                super(itemView);
                tvMood = itemView.findViewById(R.id.tv_mood);
                tvDate = itemView.findViewById(R.id.tv_date);
                tvMoodLabel = itemView.findViewById(R.id.tv_mood_label);
                tvContent = itemView.findViewById(R.id.tv_content);
            }

            /**
             * Fills one row. The date shows as 今天 or 昨天 when it matches today or yesterday, and
             * otherwise as month and day. Tapping the row opens it in the write view.
             */
            void bind(MovementRecordStorage.StoredDiaryEntry entry) {
                tvMood.setText(entry.mood);
                tvContent.setText(entry.content);
                
                // 找到 mood label
                int moodIndex = -1;
                for (int i = 0; i < moodEmojis.length; i++) {
                    if (moodEmojis[i].equals(entry.mood)) {
                        moodIndex = i;
                        break;
                    }
                }
                
                // 格式化日期
                String displayDate = entry.date;
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date entryDate = inputFormat.parse(entry.date);
                    String todayStr = todayFormat.format(new Date());
                    
                    // The stored string is compared directly with today's formatted string, so
                    // only dates stored in exactly yyyy-MM-dd form can match.
                    if (entry.date.equals(todayStr)) {
                        displayDate = "今天";
                    } else {
                        Calendar yesterday = Calendar.getInstance();
                        // Calendar.add handles month and year boundaries, so on the 1st yesterday
                        // is the last day of the previous month.
                        yesterday.add(Calendar.DAY_OF_MONTH, -1);
                        String yesterdayStr = todayFormat.format(yesterday.getTime());
                        
                        if (entry.date.equals(yesterdayStr)) {
                            displayDate = "昨天";
                        } else {
                            SimpleDateFormat outputFormat = new SimpleDateFormat("M月d日", Locale.getDefault());
                            displayDate = outputFormat.format(entryDate);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                tvDate.setText(displayDate);
                // A mood missing from moodEmojis gets an empty label while its emoji is still
                // shown.
                tvMoodLabel.setText(moodIndex >= 0 ? moodLabels[moodIndex] : "");
                
                // 点击编辑
                itemView.setOnClickListener(v -> showWriteView(entry));
            }
        }
    }
}
