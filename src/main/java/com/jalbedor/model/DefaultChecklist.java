/*
 * Supplies the starter birth packing list: 32 new ChecklistItem objects in three categories
 * (documents, things for the mother and things for the baby). Their sortOrder runs from 1 to 32
 * across all of them, so one sort also gives category order.
 */
package com.jalbedor.model;

import java.util.ArrayList;
import java.util.List;

public class DefaultChecklist {
    
    /**
     * Returns a new list on every call, so callers can change it freely. Item ids come from the
     * clock, so items built in one call may share an id, while name plus category stays distinct
     * for each entry.
     */
    public static List<ChecklistItem> getDefaultList() {
        List<ChecklistItem> list = new ArrayList<>();
        
        // Six documents, orders 1 to 6.
        list.add(new ChecklistItem("身份证", "证件", 1));
        list.add(new ChecklistItem("医保卡", "证件", 2));
        list.add(new ChecklistItem("产检档案", "证件", 3));
        list.add(new ChecklistItem("银行卡/现金", "证件", 4));
        list.add(new ChecklistItem("结婚证", "证件", 5));
        list.add(new ChecklistItem("户口本", "证件", 6));
        
        // Fifteen items for the mother, orders 7 to 21.
        list.add(new ChecklistItem("月子服 (2-3套)", "妈妈用品", 7));
        list.add(new ChecklistItem("哺乳内衣 (2-3件)", "妈妈用品", 8));
        list.add(new ChecklistItem("一次性内裤", "妈妈用品", 9));
        list.add(new ChecklistItem("产妇卫生巾", "妈妈用品", 10));
        list.add(new ChecklistItem("产褥垫", "妈妈用品", 11));
        list.add(new ChecklistItem("洗漱用品", "妈妈用品", 12));
        list.add(new ChecklistItem("吸奶器", "妈妈用品", 13));
        list.add(new ChecklistItem("防溢乳垫", "妈妈用品", 14));
        list.add(new ChecklistItem("弯头吸管/水杯", "妈妈用品", 15));
        list.add(new ChecklistItem("护肤品", "妈妈用品", 16));
        list.add(new ChecklistItem("拖鞋/棉拖鞋", "妈妈用品", 17));
        list.add(new ChecklistItem("冷敷贴", "妈妈用品", 18));
        list.add(new ChecklistItem("收腹带", "妈妈用品", 19));
        list.add(new ChecklistItem("胎监带", "妈妈用品", 20));
        list.add(new ChecklistItem("会阴冲洗器", "妈妈用品", 21));
        
        // Eleven items for the baby, orders 22 to 32.
        list.add(new ChecklistItem("婴儿衣服 (3-5套)", "宝宝用品", 22));
        list.add(new ChecklistItem("新生儿纸尿裤", "宝宝用品", 23));
        list.add(new ChecklistItem("抱被/包被", "宝宝用品", 24));
        list.add(new ChecklistItem("奶瓶/奶粉", "宝宝用品", 25));
        list.add(new ChecklistItem("湿巾/棉柔巾", "宝宝用品", 26));
        list.add(new ChecklistItem("婴儿帽/袜子", "宝宝用品", 27));
        list.add(new ChecklistItem("护臀膏", "宝宝用品", 28));
        list.add(new ChecklistItem("婴儿指甲剪", "宝宝用品", 29));
        list.add(new ChecklistItem("隔尿垫", "宝宝用品", 30));
        list.add(new ChecklistItem("口水巾", "宝宝用品", 31));
        list.add(new ChecklistItem("洗衣皂/液", "宝宝用品", 32));
        
        return list;
    }
}
