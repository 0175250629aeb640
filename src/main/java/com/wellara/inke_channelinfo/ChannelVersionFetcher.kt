/*
 * Reads channel identifiers that are encoded in the name of a zip entry starting with
 * META-INF/channel_ inside the installed package archive. Each getter first calls
 * checkChannelInfoLock, which loads the value once and caches it in mChannelInfo. Loading scans
 * the zip entries for the first matching name, strips the prefix, and splits the rest on
 * semicolons into ad code, channel code and licence id, then validates them. Any failure, missing
 * entry or empty field yields the shared default instance instead.
 */
package com.wellara.inke_channelinfo

import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.util.Log
import java.io.IOException
import java.util.zip.ZipFile

/**
 * 变现渠道信息拉取类
 * 变现渠道数据格式为：META-INF/channel_[adCode];[channelCode];[licenceId]（其中[]中的字段表示各个渠道所需的不同的值）
 */
class ChannelVersionFetcher(private val mApplicationInfo: ApplicationInfo) {
    /**
     * Volatile makes the write in checkChannelInfoLock visible to other threads that pass the
     * unsynchronized first null check.
     */
    @Volatile
    private var mChannelInfo: ChannelInfo? = null

    companion object {
        private const val META_KEY = "META-INF/channel_"
    }

    /**
     * 获取证书号
     */
    fun getLicenceId(): String {
        checkChannelInfoLock()
        // The assertion holds because a completed checkChannelInfoLock always leaves a non-null
        // value.
        return mChannelInfo!!.licenceId
    }

    /**
     * 获取网站渠道号
     */
    fun getChannelCode(): String {
        checkChannelInfoLock()
        return mChannelInfo!!.channelCode
    }

    /**
     * 获取广告渠道号
     */
    fun getAdTraceCode(): String {
        checkChannelInfoLock()
        return mChannelInfo!!.adCode
    }

    /**
     * 检查ChannelInfo是否被初始化
     */
    private fun checkChannelInfoLock() {
        // Double-checked locking: the outer check skips the lock once a value is cached, and the
        // inner check stops a thread that waited on the lock from loading a second time.
        if (mChannelInfo == null) {
            synchronized(this) {
                if (mChannelInfo == null) {
                    mChannelInfo = loadChannelInfo()
                }
            }
        }
    }

    /**
     * 读取渠道信息
     */
    private fun loadChannelInfo(): ChannelInfo? {
        var channelInfo: ChannelInfo? = ChannelInfo.sDefaultChannelInfo

        // An archive that cannot be opened raises a RuntimeException, which the catch below turns
        // into the default.
        try {
            channelInfo = readChannelInfoFromApk()
            if (!isValid(channelInfo)) {
                //渠道字段没有取到，使用默认值
                return ChannelInfo.sDefaultChannelInfo
            }
        } catch (e: Exception) {
            e.printStackTrace()
            //抛出异常崩溃，使用默认渠道字段
            return ChannelInfo.sDefaultChannelInfo
        }

        try {
            Log.d("\u4eceapk\u4e2d\u8bfb\u53d6\u5230\u6e20\u9053\u4fe1\u606f info: %s", channelInfo.toString())
        } catch (e: Exception) {
            // Log打印崩溃，直接返回读取结果
            e.printStackTrace()
        }

        return channelInfo
    }

    /**
     * 检查ChannelInfo是否可用
     */
    private fun isValid(channelInfo: ChannelInfo?): Boolean {
        // TextUtils.isEmpty treats null and "" alike, so an entry such as
        // "META-INF/channel_A1;B2;" parses to an empty licenceId and is rejected here.
        return channelInfo != null && !TextUtils.isEmpty(channelInfo.licenceId) && !TextUtils.isEmpty(channelInfo.adCode) && !TextUtils.isEmpty(channelInfo.channelCode)
    }

    /**
     * 从Apk中读取渠道字段信息
     */
    private fun readChannelInfoFromApk(): ChannelInfo? {
        val sourceDir = mApplicationInfo.sourceDir
        Log.d("\u4eceapk: %s", sourceDir)

        // With a single key the result has one slot, which stays null when no entry name starts
        // with the prefix; parse then returns null.
        val keys = arrayOf(META_KEY)
        val channelInfos = readChannelInfoFromApk(sourceDir, keys)
        Log.d("channelInfos: %s", channelInfos.contentToString())

        val source = channelInfos[0]
        return parse(source)
    }

    /**
     * 将String转化为ChannelInfo
     * 数据格式为：META-INF/channel_[adCode];[channelCode];[licenceId]
     */
    private fun parse(source: String?): ChannelInfo? {
        val value: String? = if (!TextUtils.isEmpty(source)) {
            // Drops the META_KEY prefix, so "META-INF/channel_A1;B2;C3" becomes "A1;B2;C3". A
            // null or empty source passes through unchanged.
            source!!.substring(META_KEY.length)
        } else {
            source
        }

        val array: Array<String> = if (value != null) {
            // Kotlin's split with limit 0 keeps trailing empty pieces, so "A1;B2;" gives three
            // pieces; any pieces after the third are ignored by the loop below.
            Regex(";").split(value, 0).toTypedArray()
        } else {
            arrayOf()
        }
        // Fewer than three pieces, e.g. "A1;B2", means the entry name is malformed, and null is
        // returned.
        if (array.size >= 3) {
            var licenceId = ""
            var adCode = ""
            var channelCode = ""

            for (i in array.indices) {
                val str = array[i]
                if (i == 0) {
                    //处理广告渠道参数
                    adCode = str
                } else if (i == 1) {
                    //处理后台流量渠道参数
                    channelCode = str
                } else if (i == 2) {
                    //处理版权号参数
                    licenceId = str
                }
            }
            return ChannelInfo(licenceId, adCode, channelCode)
        }
        //变现渠道信息错误
        return null
    }

    /**
     * Fills slot i with the first entry name, in the archive's enumeration order, that starts with
     * metaKeys[i]. Each entry fills at most one slot, and the scan stops once every slot is
     * filled.
     */
    private fun readChannelInfoFromApk(apkPath: String, metaKeys: Array<String>): Array<String?> {
        var found = 0
        val channelInfoList = arrayOfNulls<String>(metaKeys.size)

        val zipfile = try {
            ZipFile(apkPath)
        } catch (e: IOException) {
            //不会出现
            e.printStackTrace()
            throw RuntimeException("impossible", e)
        }

        try {
            val entries = zipfile.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                val entryName = entry.name

                for (i in metaKeys.indices) {
                    if (TextUtils.isEmpty(channelInfoList[i]) && entryName.startsWith(metaKeys[i])) {
                        channelInfoList[i] = entryName
                        found++
                        break
                    }
                }
                if (found == metaKeys.size) {
                    break
                }
            }

            return channelInfoList
        } finally {
            // Runs on the early break and on any exception during enumeration, so the archive is
            // always closed.
            this.closeZipFile(zipfile)
        }
    }

    private fun closeZipFile(zipfile: ZipFile?) {
        if (zipfile != null) {
            try {
                zipfile.close()
            } catch (e: IOException) {
                Log.e("channelInfos", "\u5173\u95edZipFile\u53d1\u751f\u5f02\u5e38")
            }
        }
    }
}
