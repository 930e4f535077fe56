/*
 * Shows the assistant tools as a two-column grid of tiles, and each tile opens its own activity
 * when tapped. onViewCreated runs three steps in order: it finds the RecyclerView, fills the
 * shared tools list, and then attaches a grid layout and the adapter. The adapter keeps no copy of
 * the list and reads the fragment's tools list by position, so the list must be filled before the
 * adapter is set. Binding a tile sets its texts, tints the circle behind the icon, and sets a
 * click listener that starts an explicit Intent for the tile's activity class.
 */
package com.jalbedor.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.R;
import com.jalbedor.ui.assistant.ChecklistActivity;
import com.jalbedor.ui.assistant.CheckupActivity;
import com.jalbedor.ui.assistant.ContractionActivity;
import com.jalbedor.ui.assistant.CycleActivity;
import com.jalbedor.ui.assistant.DiaryActivity;
import com.jalbedor.ui.assistant.DueDateActivity;
import com.jalbedor.ui.assistant.KnowledgeActivity;
import com.jalbedor.ui.assistant.WeightActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 助手页面
 */
public class AssistantFragment extends Fragment {
    
    private RecyclerView rvTools;
    
    /**
     * This list is shared with AssistantToolAdapter, which reads it by position, so each entry
     * here becomes one grid tile.
     */
    private List<AssistantTool> tools = new ArrayList<>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the root's layout_ attributes in fragment_assistant are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_assistant, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initTools();
        setupRecyclerView();
    }
    
    private void initViews(View view) {
        rvTools = view.findViewById(R.id.rv_tools);
    }
    
    private void initTools() {
        // The list is cleared first so that a second onViewCreated on the same fragment instance,
        // for example after its view is recreated, still shows eight tiles instead of sixteen.
        tools.clear();
        // Colors are written as "#" plus six hex digits because bind puts two alpha digits in
        // front of them before parsing.
        tools.add(new AssistantTool("🏅", "预产期", "计算预产期", "#26A69A", DueDateActivity.class));
        tools.add(new AssistantTool("⏱️", "宫缩", "记录宫缩间隔", "#5C6BC0", ContractionActivity.class));
        tools.add(new AssistantTool("🎒", "待产包", "物品清单", "#66BB6A", ChecklistActivity.class));
        tools.add(new AssistantTool("🌸", "生理期", "周期管理", "#EC407A", CycleActivity.class));
        tools.add(new AssistantTool("⚖️", "体重", "体重记录", "#FFA726", WeightActivity.class));
        tools.add(new AssistantTool("🏥", "产检", "产检倒计时", "#AB47BC", CheckupActivity.class));
        tools.add(new AssistantTool("📝", "日记", "孕期日记", "#29B6F6", DiaryActivity.class));
        tools.add(new AssistantTool("📚", "孕妈课堂", "孕期知识", "#7E57C2", KnowledgeActivity.class));
    }
    
    private void setupRecyclerView() {
        // With two columns, the eight tools fill four rows.
        rvTools.setLayoutManager(new GridLayoutManager(getContext(), 2));
        AssistantToolAdapter adapter = new AssistantToolAdapter();
        rvTools.setAdapter(adapter);
    }
    
    /**
     * 助手工具数据模型
     */
    class AssistantTool {
        String icon;
        String title;
        String subtitle;
        String color;
        Class<?> activityClass;
        
        AssistantTool(String icon, String title, String subtitle, String color, Class<?> activityClass) {
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
            this.color = color;
            this.activityClass = activityClass;
        }
    }
    
    /**
     * 助手工具适配器
     */
    class AssistantToolAdapter extends RecyclerView.Adapter<AssistantToolAdapter.ViewHolder> {
        
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_assistant_tool, parent, false);
            return new ViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AssistantTool tool = tools.get(position);
            holder.bind(tool);
        }
        
        @Override
        public int getItemCount() {
            return tools.size();
        }
        
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvIcon;
            private TextView tvTitle;
            private TextView tvSubtitle;
            private View iconBackground;
            
            ViewHolder(View itemView) {
                super(itemView);
                tvIcon = itemView.findViewById(R.id.tv_icon);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvSubtitle = itemView.findViewById(R.id.tv_subtitle);
                // The tinted circle is taken to be the icon's direct parent in
                // item_assistant_tool, so the tint depends on that layout nesting.
                iconBackground = (View) tvIcon.getParent();
            }
            
            void bind(AssistantTool tool) {
                tvIcon.setText(tool.icon);
                tvTitle.setText(tool.title);
                tvSubtitle.setText(tool.subtitle);
                
                // 设置图标背景颜色（带透明度）
                try {
                    ((GradientDrawable) iconBackground.getBackground().mutate())
                            .setColor(Color.parseColor("#20" + tool.color.substring(1)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // 打开对应的子页面
                itemView.setOnClickListener(v -> {
                    // getContext() is null once the fragment is detached, so a late click does
                    // nothing.
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), tool.activityClass);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
