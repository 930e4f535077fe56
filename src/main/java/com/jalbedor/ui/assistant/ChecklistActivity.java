/*
 * Shows a checklist built from the default item list, restoring each item's checked state from
 * MovementRecordStorage by the item's key. Category tabs filter both what the RecyclerView shows
 * and what the progress bar counts. Every toggle and every reset writes the checked state of the
 * whole list, across all categories, back to storage. The filtered list and the progress are
 * recomputed on each change rather than tracked.
 */
package com.jalbedor.ui.assistant;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.R;
import com.jalbedor.model.ChecklistItem;
import com.jalbedor.model.DefaultChecklist;
import com.jalbedor.model.MovementRecordStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChecklistActivity extends AppCompatActivity {

    private RecyclerView rvItems;
    private TextView tvBack;
    private TextView tvReset;
    private TextView tvProgress;
    private ProgressBar progressBar;

    private List<ChecklistItem> checklist = new ArrayList<>();
    private ChecklistAdapter adapter;

    private MovementRecordStorage storage;

    // 分类筛选
    private LinearLayout llTabsContainer;
    private List<String> categories = new ArrayList<>();
    private String selectedCategory = "全部";
    /**
     * Maps item key to checked state as last loaded or toggled. Saves are built from checklist,
     * not from this map.
     */
    private Map<String, Boolean> savedStates = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist);

        // Order matters here: storage and the adapter must exist before loadChecklist, which reads
        // storage and notifies the adapter.
        initStorage();
        initViews();
        setupListeners();
        setupRecyclerView();
        loadChecklist();
    }

    private void initStorage() {
        storage = MovementRecordStorage.getInstance(this);
    }

    private void initViews() {
        tvBack = findViewById(R.id.tv_back);
        tvReset = findViewById(R.id.tv_reset);
        tvProgress = findViewById(R.id.tv_progress);
        progressBar = findViewById(R.id.progress_bar);
        rvItems = findViewById(R.id.rv_items);
        llTabsContainer = findViewById(R.id.ll_tabs);
    }

    private void setupListeners() {
        tvBack.setOnClickListener(v -> finish());

        tvReset.setOnClickListener(v -> showResetConfirm());
    }

    private void setupRecyclerView() {
        adapter = new ChecklistAdapter();
        rvItems.setLayoutManager(new LinearLayoutManager(this));
        rvItems.setAdapter(adapter);
    }

    /**
     * 加载检查表 - 本地默认列表 + 本地存储的勾选状态
     */
    private void loadChecklist() {
        // 从本地获取默认列表
        List<ChecklistItem> defaultList = DefaultChecklist.getDefaultList();

        // 从本地存储加载勾选状态
        List<MovementRecordStorage.StoredChecklistItem> stored = storage.loadChecklist();
        savedStates.clear();
        // A stored entry whose key matches no default item stays in this map but never reaches
        // checklist, so the next save drops it.
        for (MovementRecordStorage.StoredChecklistItem item : stored) {
            savedStates.put(item.id, item.isChecked);
        }

        // 合并勾选状态
        checklist.clear();
        for (ChecklistItem item : defaultList) {
            String key = ChecklistItem.getKey(item);
            // A default item with no stored state keeps the checked value the default list gave
            // it.
            if (savedStates.containsKey(key)) {
                item.isChecked = savedStates.get(key);
            }
            checklist.add(item);
        }

        updateCategories();
        adapter.notifyDataSetChanged();
        updateProgress();
    }

    /**
     * 更新分类列表
     */
    private void updateCategories() {
        categories.clear();
        categories.add("全部");
        Set<String> catSet = new HashSet<>();
        for (ChecklistItem item : checklist) {
            catSet.add(item.category);
        }
        // Categories come from a HashSet, so after the leading "全部" tab their order need not
        // follow the list, and each category appears once.
        categories.addAll(catSet);

        // Every call rebuilds all tab views so that only the selected one gets the highlighted
        // style, and a tab click rebuilds them this way too.
        llTabsContainer.removeAllViews();
        for (String cat : categories) {
            TextView tab = new TextView(this);
            tab.setText(cat);
            tab.setTextSize(14);
            tab.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
            if (cat.equals(selectedCategory)) {
                tab.setTextColor(getResources().getColor(R.color.themeCard));
                tab.setBackgroundResource(R.drawable.bg_tab_selected);
            } else {
                tab.setTextColor(getResources().getColor(R.color.themeTextSecondary));
                tab.setBackgroundResource(R.drawable.bg_tab_normal);
            }
            tab.setOnClickListener(v -> {
                selectedCategory = cat;
                updateCategories();
                adapter.notifyDataSetChanged();
                updateProgress();
            });
            llTabsContainer.addView(tab);
        }
    }

    /**
     * 更新进度
     */
    private void updateProgress() {
        List<ChecklistItem> filtered = getFilteredChecklist();
        int total = filtered.size();
        int checked = 0;
        for (ChecklistItem item : filtered) {
            if (item.isChecked) checked++;
        }
        // With an empty filter the text reads 0/0 and the bar's max is 0.
        tvProgress.setText("已完成 " + checked + "/" + total);
        progressBar.setMax(total);
        progressBar.setProgress(checked);
    }

    private List<ChecklistItem> getFilteredChecklist() {
        // For the all tab the live list is returned, not a copy. Any other tab gets a new list
        // built on each call, and the adapter makes that call for every bind and every count.
        if (selectedCategory.equals("全部")) {
            return checklist;
        }
        List<ChecklistItem> filtered = new ArrayList<>();
        for (ChecklistItem item : checklist) {
            if (item.category.equals(selectedCategory)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * 切换勾选状态
     */
    private void toggleItem(ChecklistItem item) {
        item.isChecked = !item.isChecked;
        // The save below writes every item, not just the one toggled.
        savedStates.put(ChecklistItem.getKey(item), item.isChecked);
        saveChecklist();
        adapter.notifyDataSetChanged();
        updateProgress();
    }

    /**
     * 保存检查表到本地
     */
    private void saveChecklist() {
        List<MovementRecordStorage.StoredChecklistItem> stored = new ArrayList<>();
        for (ChecklistItem item : checklist) {
            MovementRecordStorage.StoredChecklistItem si = new MovementRecordStorage.StoredChecklistItem();
            si.id = ChecklistItem.getKey(item);
            si.isChecked = item.isChecked;
            stored.add(si);
        }
        storage.saveChecklist(stored);
    }

    /**
     * 重置确认
     */
    private void showResetConfirm() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.reset_confirm)
                .setMessage(R.string.reset_confirm_message)
                .setPositiveButton(R.string.confirm_reset, (dialog, which) -> {
                    resetChecklist();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * 重置检查表
     */
    private void resetChecklist() {
        // Reset clears items in every category, not only those in the visible tab.
        for (ChecklistItem item : checklist) {
            item.isChecked = false;
        }
        savedStates.clear();
        saveChecklist();
        adapter.notifyDataSetChanged();
        updateProgress();
    }

    private int dpToPx(int dp) {
        // Rounds to the nearest pixel, so 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * 检查表适配器
     */
    class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_checklist, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Positions index the filtered list, so the count and the bind both depend on the same
            // selectedCategory.
            ChecklistItem item = getFilteredChecklist().get(position);
            holder.bind(item);
        }

        @Override
        public int getItemCount() {
            return getFilteredChecklist().size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private View checkBox;
            private TextView tvCheck;
            private TextView tvName;

            ViewHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checkbox);
                tvCheck = itemView.findViewById(R.id.tv_check);
                tvName = itemView.findViewById(R.id.tv_name);
            }

            void bind(ChecklistItem item) {
                tvName.setText(item.name);
                if (item.isChecked) {
                    tvCheck.setVisibility(View.VISIBLE);
                    checkBox.setBackgroundResource(R.drawable.bg_checkbox_checked);
                    tvName.setTextColor(getResources().getColor(R.color.themeTextSecondary));
                } else {
                    tvCheck.setVisibility(View.GONE);
                    checkBox.setBackgroundResource(R.drawable.bg_checkbox);
                    tvName.setTextColor(getResources().getColor(R.color.themeTextPrimary));
                }
                // The listener is set again on each bind, so a recycled row toggles the item it
                // now shows.
                itemView.setOnClickListener(v -> toggleItem(item));
            }
        }
    }
}
