/*
 * Orders Integer values ascending by their natural order.
 */
package com.soldeno.unifyhrs;

import java.util.Comparator;

public class IntegerComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer o1, Integer o2) {
        return o1.compareTo(o2);
    }
}
