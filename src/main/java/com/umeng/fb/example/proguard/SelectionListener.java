package com.umeng.fb.example.proguard;

/**
 * Reports that count consecutive items from index start were set to isSelected.
 */
public interface SelectionListener {
    void onRangeSelected(int start, int count, boolean isSelected);
}
