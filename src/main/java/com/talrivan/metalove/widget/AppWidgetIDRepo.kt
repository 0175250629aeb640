/*
 * Keeps the IDs of placed app widgets in the default MMKV store, one string set per widget type.
 * Each change reads the set through fetchLocalWidgetIds, which returns a fresh mutable copy. It
 * edits that copy and writes it back only when something actually changed. fetchIntArrayWidgetIds
 * turns the stored strings back into ints for callers that need IDs for updates.
 */
package com.talrivan.metalove.widget

import android.util.Log
import com.google.gson.GsonBuilder
import com.tencent.mmkv.MMKV

const val WIDGET_IDS_KEY = "com.talrivan.metalove.WIDGET_IDS_KEY"

/**
 * 按 WidgetType 在 MMKV 中缓存 WidgetId
 * 注意：当widget 被删除的时候 缓存并不会被自动清理掉
 */
class AppWidgetIDRepo {

    companion object {

        /**
         * Only Widget2x2 has its own key; every other type reads and writes the 5x2 key.
         */
        private fun typeWidgetKey(type: WidgetType): String {
            return if (type == WidgetType.Widget2x2) "com.talrivan.metalove.WIDGET_IDS_KEY_2x2"
            else "com.talrivan.metalove.WIDGET_IDS_KEY_5x2"
        }

        /**
         * 缓存id
         */
        fun checkAndUpdateWidgetIds(type: WidgetType, widgetIds: IntArray) {
            // An empty array returns at once, without reading or writing.
            if (widgetIds.isEmpty()) {
                return
            }
            val local = fetchLocalWidgetIds(type = type )
            // IDs are only ever added here, so a size change is enough to detect new ones.
            // Example: stored {"3"} with input [3, 7] grows from 1 to 2 and is written back.
            val oldSize = local.size
            widgetIds.forEach {
                val idStr = it.toString()
                if (!local.contains(idStr)) {
                    local.add(idStr)
                }
            }
            val newSize = local.size
            if (oldSize != newSize) {
                Log.d(
                    "debug",
                    "更新 type:${type} 新的WidgetIDS：${GsonBuilder().create().toJson(local)}"
                )
                MMKV.defaultMMKV().putStringSet(typeWidgetKey(type), local)
            }
        }

        /**
         * Writes only when the ID is new; a duplicate changes nothing.
         */
        fun addWidgetId(type: WidgetType, id: Int) {
            val local = fetchLocalWidgetIds(type = type)
            val idStr = id.toString()
            if (!local.contains(idStr)) {
                local.add(idStr)
                MMKV.defaultMMKV().putStringSet(typeWidgetKey(type), local)
            }
        }

        /**
         * Removing an ID that is not stored writes nothing.
         */
        fun removeWidgetId(type: WidgetType, id: Int) {
            val local = fetchLocalWidgetIds(type)
            val idStr = id.toString()
            if (local.contains(idStr)){
                //删除
                local.remove(idStr)
                Log.d("debug", "移除 type:${type} 的WidgetID：${idStr}")
                MMKV.defaultMMKV().putStringSet(typeWidgetKey(type), local)

            }
        }

        /**
         * 清空id
         */
        fun clear(type: WidgetType){
            Log.d(
                "debug",
                "清空 type:${type} 的WidgetIDS"
            )
            // Stores an empty set under the type's key rather than deleting the key.
            MMKV.defaultMMKV().putStringSet(typeWidgetKey(type), emptySet())
        }

        /**
         * 获取Set集合缓存
         */
        fun fetchLocalWidgetIds(type: WidgetType): MutableSet<String> {
            // An absent key yields the empty default, so the null branch runs only if MMKV itself
            // returns null. In that case an empty set is stored for the key.
            val localStringArr: Set<String>? = MMKV.defaultMMKV()
                .getStringSet(
                    typeWidgetKey(type),
                    emptySet()
                )
            if (localStringArr == null) {
                val new = LinkedHashSet<String>()
                MMKV.defaultMMKV().putStringSet(typeWidgetKey(type), new)
                Log.d(
                    "debug",
                    "查询到Widget type:${type} IDS:${new}"
                )
                return new
            } else {
                Log.d(
                    "debug",
                    "查询到Widget type:${type} IDS:${localStringArr}"
                )
                // Returns a copy, so a caller's edits reach storage only through a later
                // putStringSet.
                return localStringArr.toMutableSet()
            }
        }

        /**
         * 获取int集合缓存
         */
        fun fetchIntArrayWidgetIds(type: WidgetType): IntArray {
            // Each stored string came from Int.toString in this class, so it parses back to an
            // int. Array order follows the set's iteration order.
            val localStringArr: MutableSet<String> = fetchLocalWidgetIds(type = type)
            val ints = IntArray(localStringArr.size)
            localStringArr.forEachIndexed { index, s -> ints[index] = s.toInt() }
            return ints
        }
    }
}
