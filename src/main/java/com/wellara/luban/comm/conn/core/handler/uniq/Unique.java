/*
 * Keeps a bounded window of the largest message ids seen so far, so repeated messages can be
 * flagged, and reports the largest id it holds; both methods lock the same instance, so checking
 * and recording an id happen as one step.
 */
package com.wellara.luban.comm.conn.core.handler.uniq;

import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import xin.banana.base.Optional;

/**
 * 记录已收到的消息id，判断是否有重复消息；
 */

public class Unique {

    private final int maxSize;
    /**
     * Sorted in descending order, so first() is the largest id and last() the smallest.
     */
    final SortedSet<Long> ids;


    public Unique(int maxSize) {
        ConnUtils.checkState(maxSize > 0);
        ids = new TreeSet<>(Collections.reverseOrder());
        this.maxSize = maxSize;
    }

    /**
     * 是否有重复的消息号
     */
    public synchronized boolean isDuplicate(long id) {
        // 包含已有的id号，判定为重复消息
        if (ids.contains(id)) {
            return true;
        }

        ids.add(id);

        // 移除最小单位的，也就是最后一位的
        if (ids.size() > maxSize) {
            // Evicts the smallest id to keep at most maxSize entries; e.g. maxSize 2 holding {9,5}
            // and new id 7 gives {9,7,5}, then 5 is removed, leaving {9,7}.
            ids.remove(ids.last());
        }

        return false;
    }

    /**
     * 用于标记本地最大的消息id
     */
    public synchronized Optional<Long> getMaxId() {
        if (ids.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ids.first());
    }
}
