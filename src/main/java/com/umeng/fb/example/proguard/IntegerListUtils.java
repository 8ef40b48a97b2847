/*
 * Static helpers for integer lists. They pair two lists into a map, turn positions into the gaps
 * between consecutive entries (with the last gap filling up to a total), and find an index that
 * falls back to 0.
 */
package com.umeng.fb.example.proguard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IntegerListUtils {
    public static HashMap<Integer, Integer> zipToMap(List<Integer> dataList, List<Integer> intervalList) {
        HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
        // Lists of different lengths give an empty map. A repeated key keeps the value from its
        // last occurrence.
        if (dataList.size() == intervalList.size()) {
            for (int i = 0; i < dataList.size(); i++) {
                result.put(dataList.get(i), intervalList.get(i));
            }
        }
        return result;
    }

    public static List<Integer> toIntervals(List<Integer> dataList, int total){
        List<Integer> intervalList = new ArrayList<Integer>();
        if(dataList == null){
            return null;
        }
        // A single entry gives [total]. An empty list skips the loop and returns an empty list.
        if(dataList.size() == 1){
            intervalList.add(total);
            return intervalList;
        }
        // Example: data [0, 10, 25] with total 40 gives [10, 15, 15]; the last value is 40 minus
        // the sum 25 of the earlier gaps.
        for (int i = 0; i < dataList.size(); i++) {
            if(i == (dataList.size() - 1)){
                intervalList.add(remainder(intervalList, total));
            }else {
                intervalList.add(dataList.get(i + 1) - dataList.get(i));
            }
        }
        return intervalList;
    }

    static int remainder(List<Integer> list, int total){
        int sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += list.get(i);
        }
        return total - sum;
    }

    public static int indexOf(List<Integer> list, int target){
        int size;
        if(list == null){
            // Both a null list and a missing target return 0, the same value as a match at index
            // 0.
            return 0;
        }
        size = list.size();
        for(int i = 0; i < size; i++){
            if(target == list.get(i)){
                return i;
            }
        }
        return 0;
    }
}
