/*
 * Describes one packing-list entry with a name, a category, a display order and a checked flag,
 * and is serializable with fixed version 1.
 */
package com.jalbedor.model;

import java.io.Serializable;

public class ChecklistItem implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String id;
    public String name;
    public String category;
    public int sortOrder;
    public boolean isChecked;

    public ChecklistItem() {
    }

    public ChecklistItem(String name, String category, int sortOrder) {
        // Builds the id from two reads of the millisecond clock, so items made within the same
        // millisecond can get equal ids.
        this.id = String.valueOf(System.currentTimeMillis()) + System.currentTimeMillis();
        this.name = name;
        this.category = category;
        this.sortOrder = sortOrder;
    }

    public static String getKey(ChecklistItem item) {
        return item.name + "|" + item.category;
    }
}
