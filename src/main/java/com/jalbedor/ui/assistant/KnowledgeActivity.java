/*
 * Shows a fixed list of pregnancy knowledge cards (fetal movement, counting, when to see a doctor)
 * that expand and collapse when tapped. onCreate builds the screen, wires the back button, fills
 * the in-memory list, then attaches an adapter that reads that same list from the enclosing
 * activity. Each card keeps its own expanded flag. A tap flips the flag and asks the adapter to
 * rebind that row, and the rebind builds the bullet rows only while the card is expanded.
 */
package com.jalbedor.ui.assistant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.R;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeActivity extends AppCompatActivity {

    private TextView tvBack;
    private RecyclerView rvKnowledge;
    /**
     * Written only by initData. The adapter indexes into this field directly rather than holding a
     * copy, so list order is display order.
     */
    private List<KnowledgeItem> knowledgeItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge);

        // Runs after setContentView, because findViewById returns null until the layout is
        // inflated and the back-button listener would then fail.
        initViews();
        initData();
        setupRecyclerView();
    }

    private void initViews() {
        tvBack = findViewById(R.id.tv_back);
        rvKnowledge = findViewById(R.id.rv_knowledge);

        tvBack.setOnClickListener(v -> finish());
    }

    /**
     * Adds five cards in display order. Each detail array is stored by reference in its item and
     * turned into bullet rows only when that card is expanded.
     */
    private void initData() {
        // 初始化知识点数据
        knowledgeItems.add(new KnowledgeItem(
                "什么是正常胎动？",
                "胎动是指胎儿在子宫内的活动，包括伸手、踢腿、打嗝等。多数孕妇在孕18-20周开始感受到胎动。",
                new String[] {
                        "正常胎动通常每小时3-5次，12小时约30-40次",
                        "胎动在孕28-32周最为活跃",
                        "胎动减少50%应引起警惕"
                }));

        knowledgeItems.add(new KnowledgeItem(
                "什么是有效胎动？",
                "根据医学标准，5分钟内连续胎动只算1次有效胎动。有节律的打嗝通常不计入有效胎动。",
                new String[] {
                        "连续动作（踢腿、翻身等）只能算1次",
                        "间隔超过5分钟才算下一次",
                        "数胎动重点看趋势，不必纠结精确到秒"
                }));

        knowledgeItems.add(new KnowledgeItem(
                "如何正确计数胎动？",
                "推荐使用\"10次胎动法\"：每天数够10次胎动所用的时间，如果超过2小时需要注意。",
                new String[] {
                        "选择舒适姿势，侧卧或坐位最佳",
                        "建议在早、中、晚饭后各数一小时",
                        "12小时有效胎动>30次为正常",
                        "有效胎动<10次或减少50%需警惕"
                }));

        knowledgeItems.add(new KnowledgeItem(
                "何时需要就医？",
                "如果发现胎动明显减少或消失，应及时就医。",
                new String[] {
                        "24小时内胎动少于10次",
                        "胎动突然剧烈后停止",
                        "胎动模式与平时明显不同",
                        "伴有腹痛、阴道出血等症状"
                }));

        knowledgeItems.add(new KnowledgeItem(
                "孕晚期注意事项",
                "进入孕晚期（28周后），需要更加关注胎动和身体变化。",
                new String[] {
                        "继续坚持每日数胎动",
                        "注意休息，避免过度劳累",
                        "准备好待产包",
                        "了解临产征兆：见红、破水、规律宫缩"
                }));
    }

    private void setupRecyclerView() {
        rvKnowledge.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is an inner class, so it reaches knowledgeItems, getResources and dpToPx
        // through the activity without extra wiring.
        rvKnowledge.setAdapter(new KnowledgeAdapter());
    }

    class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_knowledge, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // position runs from 0 to size minus one, matching the index into knowledgeItems.
            KnowledgeItem item = knowledgeItems.get(position);
            holder.bind(item, position);
        }

        @Override
        public int getItemCount() {
            return knowledgeItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle;
            private TextView tvIntro;
            private TextView tvExpand;
            private LinearLayout llDetails;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_title);
                tvIntro = itemView.findViewById(R.id.tv_intro);
                tvExpand = itemView.findViewById(R.id.tv_expand);
                llDetails = itemView.findViewById(R.id.ll_details);
            }

            /**
             * Every view is rewritten on each bind because holders are recycled between rows. The
             * expanded state lives in the item, not the holder, so a reused holder always shows
             * the state of its current item.
             */
            void bind(KnowledgeItem item, int position) {
                tvTitle.setText(item.title);
                tvIntro.setText(item.intro);

                // 根据展开/收起状态显示
                if (item.isExpanded) {
                    tvExpand.setText("-");
                    llDetails.setVisibility(View.VISIBLE);

                    // 添加详细内容
                    llDetails.removeAllViews();
                    for (String detail : item.details) {
                        TextView textView = new TextView(itemView.getContext());
                        textView.setText("• " + detail);
                        textView.setTextSize(14);
                        textView.setTextColor(getResources().getColor(R.color.themeTextPrimary));

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The 8 dp top margin goes through dpToPx, so on a density of 2.0 it
                        // becomes 16 px between bullets.
                        params.setMargins(0, dpToPx(8), 0, 0);
                        textView.setLayoutParams(params);

                        llDetails.addView(textView);
                    }
                } else {
                    tvExpand.setText("+");
                    llDetails.setVisibility(View.GONE);
                }

                // A new listener replaces the old one on every bind. It toggles the item's flag,
                // and notifyItemChanged makes the adapter call bind again for that position, which
                // redraws the card as expanded or collapsed.
                itemView.setOnClickListener(v -> {
                    item.isExpanded = !item.isExpanded;
                    notifyItemChanged(position);
                });
            }
        }
    }

    /**
     * isExpanded starts false, so every card opens collapsed. The list is rebuilt in onCreate, so
     * expansion state does not survive the activity being recreated.
     */
    class KnowledgeItem {
        String title;
        String intro;
        String[] details;
        boolean isExpanded;

        KnowledgeItem(String title, String intro, String[] details) {
            this.title = title;
            this.intro = intro;
            this.details = details;
            this.isExpanded = false;
        }
    }

    /**
     * Multiplies by screen density and rounds to the nearest pixel. For example, 8 dp at density
     * 1.5 gives 12 px, and at 2.625 gives 21 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
