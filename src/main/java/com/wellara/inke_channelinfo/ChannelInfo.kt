/*
 * Immutable holder for the three channel fields, with a shared fallback instance returned whenever
 * channel values cannot be read from the package.
 */
package com.wellara.inke_channelinfo

data class ChannelInfo(val licenceId:String, val adCode:String, val channelCode:String)

{

    // 默认渠道信息
    companion object{
        @JvmField
        val sDefaultChannelInfo = ChannelInfo("3000000000000000", "GF10000", "GF10000")
    }


    override fun toString(): String {
        return ("ChannelInfo{" +
        "licenceId='" + licenceId + '\'' +
        ", adCode='" + adCode + '\'' +
        ", channelCode='" + channelCode + '\'' +
        '}')
    }
}
