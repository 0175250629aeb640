/*
 * Receives broadcasts for the 2x2 home-screen widget, keeps the stored widget ids in step with
 * them, and redraws the widgets. A delete broadcast only removes one id. Otherwise the ids carried
 * by the intent are stored first. Then either every id is blanked with an empty entity when the
 * clear-all flag is set, or each id is refreshed by requesting data from WidgetRepo and handing
 * the parsed response to WidgetUIUtil. When the broadcast carries no ids, the stored ids are used
 * instead. The class also holds its own renderer that picks a layout from the diary type, fills it
 * and pushes it, with Glide image loads that push the same RemoteViews again once a bitmap
 * arrives.
 */
package com.talrivan.metalove.widget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.talrivan.metalove.R
import com.talrivan.metalove.util.FitTransformations
import com.talrivan.metalove.util.ImgFit
import com.talrivan.metalove.util.JumpUtil
import com.talrivan.metalove.util.RoundedCornersTransformation
import com.talrivan.metalove.widget.model.AppExecutors
import com.talrivan.metalove.widget.model.CallResponse
import com.talrivan.metalove.widget.model.LoveDiaryEntity
import com.talrivan.metalove.widget.model.MoodEntity
import com.talrivan.metalove.widget.model.ResponseEntity
import com.talrivan.metalove.widget.model.WidgetDataEntity
import com.talrivan.metalove.widget.model.repo.WidgetRepo
import com.quavatro.ingkee.logger.IKLog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

const val INTENT_TAG_2X2 = "2x2"

class My2x2BroadcastReceiver : BroadcastReceiver() {

    /**
     * Intents without extras are ignored entirely. The order matters: deletion is handled before
     * anything is stored, storing happens before the clear-all check, and the stored ids are read
     * only after the intent's ids have been written.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        val bundle = intent?.extras
        Log.d("widget_ui", "Widget 2x2 extras:$bundle")
        if (bundle != null) {
            // Read under the same key the framework uses for its widget id array; declared var
            // because it may be replaced by the stored ids further down.
            var appWidgetIds: IntArray? = if (bundle.containsKey("appWidgetIds")) {
                bundle.getIntArray("appWidgetIds")
            } else {
                null
            }
            // The 2x2 ids are kept like the 5x2 ones: a removed widget's id is dropped, the ids a broadcast brings are stored.
            if (intent.action == AppWidgetManager.ACTION_APPWIDGET_DELETED) {
                // A delete broadcast carries a single id rather than the array, and Bundle.getInt
                // yields 0 when that extra is missing.
                AppWidgetIDRepo.removeWidgetId(WidgetType.Widget2x2, bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID))
                return
            }
            appWidgetIds?.let { AppWidgetIDRepo.checkAndUpdateWidgetIds(WidgetType.Widget2x2, it) }
            // Clearing needs both the flag and a non-empty id array from the intent; a flag with
            // no ids falls through to the normal refresh below.
            val clearAll = bundle.containsKey("EMPTY_KEY_CLEAR_ALL") && bundle.getBoolean("EMPTY_KEY_CLEAR_ALL", false)
            if (clearAll && appWidgetIds != null && appWidgetIds.isNotEmpty()) {
                for (appWidgetId in appWidgetIds) {
                    Log.d(
                        "widget_ui",
                        "-->${this.javaClass.simpleName} 清空小组件UI id:$appWidgetId"
                    )
                    // Every widget gets the same placeholder: code -99, an empty message, and a
                    // data object whose counts are 0 and whose mood and diary fields are empty or
                    // null.
                    val emptyEntity = ResponseEntity(
                        -99,
                        "",
                        WidgetDataEntity(
                            null,
                            0,
                            0,
                            0,
                            MoodEntity(0, "", null, null, null, null),
                            LoveDiaryEntity(null, null, null, null, null, null, null)
                        )
                    )
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    WidgetUIUtil.on2x2WidgetUIUpdate(
                        emptyEntity,
                        context,
                        appWidgetManager,
                        appWidgetId
                    )
                }
                return
            }

            // alarmTag and the timestamp only feed the log lines below; they do not change the
            // control flow.
            val alarmTag = bundle.containsKey("intent_extra_key_alarm_tag") && bundle.getBoolean("intent_extra_key_alarm_tag", false)
            val currentTimeStr = SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
            // Broadcasts without ids fall back to the ids stored earlier; since any ids the intent
            // did bring were stored at the top, this lookup includes them too.
            if (appWidgetIds.isNullOrEmpty()) {
                appWidgetIds = AppWidgetIDRepo.fetchIntArrayWidgetIds(WidgetType.Widget2x2)
                IKLog.i("alarm","-->alarm $currentTimeStr  alarmTag:$alarmTag  My2x2BroadcastReceiver，appWidgetIds为空，即时查询 结果size:${appWidgetIds?.size}")
            }
            // If neither the intent nor the store has any id, the broadcast ends without any data
            // request.
            if (!appWidgetIds.isNullOrEmpty()) {
                IKLog.i("alarm","-->alarm $currentTimeStr alarmTag:$alarmTag  My2x2BroadcastReceiver 手动调用onUpdate appWidgetIds:${GsonBuilder().create().toJson(appWidgetIds)}")
                val appWidgetManager = AppWidgetManager.getInstance(context)
                onUpdate(context, appWidgetManager, appWidgetIds)
            }
        }
    }

    /**
     * Starts one data request per widget id; each callback captures its own id, so replies that
     * come back in any order still update the widget they were requested for.
     */
    private fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        appWidgetIds.forEach {
            // The widget id is passed to the repo as a string.
            WidgetRepo.reqWidgetData(it.toString(), object :
                CallResponse<WidgetDataEntity> {
                override fun onResponse(response: ResponseEntity<WidgetDataEntity>) {
                    WidgetUIUtil.on2x2WidgetUIUpdate(response, context, appWidgetManager, it)
                }

                // The anonymous TypeToken keeps the generic argument at runtime, so Gson builds
                // data as a WidgetDataEntity instead of a generic map.
                override fun parseJson(json: String): ResponseEntity<WidgetDataEntity> {
                    return GsonBuilder().create().fromJson<ResponseEntity<WidgetDataEntity>>(
                        json,
                        object : TypeToken<ResponseEntity<WidgetDataEntity>>() {}.type
                    )
                }
            })
        }
    }

    /**
     * Renders only when dmError is 0 and data is present; any other response leaves the widget
     * untouched because updateAppWidget is never called. The layout is chosen first, then text,
     * images, the unread badge and click targets are set on one RemoteViews, which is pushed at
     * the end.
     */
    private fun on2x2WidgetUIUpdate(
        entity: ResponseEntity<WidgetDataEntity>,
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        val widgetData = entity.data
        val dmError = entity.dmError
        if (dmError == 0 && widgetData != null) {
            val views = parseViews(context, widgetData)
            val loveDays = widgetData.loveDiary?.loveDays ?: 0
            // The day counter replaces the title only when positive; a missing diary or a count of
            // 0 keeps whatever the layout shows.
            if (loveDays > 0){
                views.setTextViewText(R.id.AppWidgetTitleTv, "第${loveDays}天")
            }
            //1=心情播报,2=日记分享
            when (widgetData.loveDiary?.type) {
                // Type 0 shows a hint text in the hint colour in place of partner content.
                0 -> {
                    views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
                    views.setTextViewText(R.id.AppWidgetContentTv, "另一半更新心情和日记后，将显示在这里")
                    views.setTextColor(R.id.AppWidgetContentTv, context.resources.getColor(R.color.p1_light_hint_text, context.theme))
                }
                1 -> {
                    val loverMoodEntity = widgetData.loveDiary?.mood?.lover
                    if (loverMoodEntity != null) {
                        val moodName = loverMoodEntity.name
                        val moodText = loverMoodEntity.text
                        val moodVoiceUrl = loverMoodEntity.voice
                        val moodIconUrl = loverMoodEntity.icon
                        val moodVoiceDur = loverMoodEntity.dur ?: 0
                        // Converts 26 dp to pixels with the system density. For example, density
                        // 3.0 gives 78 px, which is used both as the transform size and as the
                        // override.
                        val iconSize = (Resources.getSystem().displayMetrics.density * 26).toInt()
                        // submit() returns at once, so the text below is set before the icon
                        // exists; the listener later adds the bitmap to the same RemoteViews and
                        // pushes a second update.
                        Glide.with(context)
                            .asBitmap()
                            .load(moodIconUrl)
                            .transform(FitTransformations(iconSize, iconSize, ImgFit.FILL_XY))
                            .override(iconSize, iconSize)
                            .listener(object:RequestListener<Bitmap>{
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    e?.printStackTrace()
                                    Log.d("net","加载了图片失败 url:${moodIconUrl} error:${e?.message}")
                                    // Returning true tells Glide the failure is handled; no icon
                                    // update is pushed.
                                    return true
                                }

                                override fun onResourceReady(
                                    resource: Bitmap,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // updateAppWidget runs on the main thread through
                                    // AppExecutors, and the views captured here are the ones the
                                    // outer method keeps filling.
                                    AppExecutors.mainThread.execute {
                                        views.setViewVisibility(R.id.AppWidgetMoodIv, View.VISIBLE)
                                        views.setImageViewBitmap(R.id.AppWidgetMoodIv, resource)
                                        appWidgetManager.updateAppWidget(appWidgetId, views)
                                    }
                                    // Returning true stops Glide from also delivering the bitmap
                                    // to the future's target, since the listener has already used
                                    // it.
                                    return true
                                }

                            })
                            .submit()
                        views.setTextViewText(R.id.AppWidgetMoodNameTv, moodName)
                        views.setViewVisibility(R.id.AppWidgetTextMoodLv, View.VISIBLE)
                        // A mood without a voice shows its text. One with a voice hides the text
                        // and shows the duration instead: dur 12 becomes 12'' and a null dur
                        // becomes 0''.
                        if (moodVoiceUrl.isNullOrEmpty()) {
                            views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
                            views.setViewVisibility(R.id.AppWidgetVoiceLv, View.GONE)
                            views.setTextViewText(R.id.AppWidgetContentTv, moodText)
                        } else {
                            views.setViewVisibility(R.id.AppWidgetVoiceLv, View.VISIBLE)
                            views.setViewVisibility(R.id.AppWidgetContentTv, View.GONE)
                            views.setTextViewText(R.id.AppWidgetVoiceTv, "${moodVoiceDur}''")
                        }
                    }
                }
                2 -> {
                    // A null feed matches none of the inner branches, so only the title, unread
                    // badge and clicks are set.
                    val loverDiary = widgetData.loveDiary?.feed
                    //1 文本，2图片，3语音
                    when (loverDiary?.type) {
                        //文本
                        1 -> {
                            // Text diaries show their text in the normal text colour; missing
                            // content or text shows an empty string.
                            val text = loverDiary.content?.text ?: ""
                            views.setTextViewText(R.id.AppWidgetContentTv, text)
                            views.setTextColor(R.id.AppWidgetContentTv, context.resources.getColor(R.color.p1_light_text, context.theme))
                            views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
                        }
                        //图片
                        2 -> {
                            // For image diaries, the title and the text both switch to white.
                            views.setTextColor(R.id.AppWidgetTitleTv, Color.WHITE)
                            val text = loverDiary.content?.text ?: ""
                            views.setTextViewText(R.id.AppWidgetContentTv, text)
                            views.setTextColor(R.id.AppWidgetContentTv, context.resources.getColor(R.color.white, context.theme))
                            views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
                            val images = loverDiary.content?.affix
                            if (!images.isNullOrEmpty())  {
                                // Only the first attachment is loaded, and only when its type is
                                // 1; for other attachment types the background and count stay as
                                // the layout has them.
                                val image = images[0]
                                when (image?.type) {
                                    1 -> {
                                        try {
                                            // 152.5 dp in pixels, e.g. density 2.0 gives 305 px.
                                            // The URL is switched from http to https before
                                            // loading, and the result is fitted to that square
                                            // with rounded corners of 16.
                                            val imageSize = (Resources.getSystem().displayMetrics.density * 152.5).toInt()
                                            Glide.with(context)
                                                .asBitmap()
                                                .load(image.url?.replace("http://", "https://"))
                                                .transform(FitTransformations(imageSize, imageSize, ImgFit.FILL_XY), RoundedCornersTransformation(16, 0))
                                                .override(imageSize, imageSize)
                                                .listener(object : RequestListener<Bitmap?> {
                                                    override fun onLoadFailed(
                                                        e: GlideException?,
                                                        model: Any?,
                                                        target: Target<Bitmap?>?,
                                                        isFirstResource: Boolean
                                                    ): Boolean {
                                                        e?.printStackTrace()
                                                        Log.d("net","加载了图片失败 url:${image.url} error:${e?.message}")
                                                        return true
                                                    }

                                                    override fun onResourceReady(
                                                        resource: Bitmap?,
                                                        model: Any?,
                                                        target: Target<Bitmap?>?,
                                                        dataSource: DataSource,
                                                        isFirstResource: Boolean
                                                    ): Boolean {
                                                        // Visibility is set inside the callback itself and
                                                        // the bitmap inside the posted block; both end up in
                                                        // the same RemoteViews before it is pushed again.
                                                        views.setViewVisibility(R.id.AppWidgetDiaryBgIv, View.VISIBLE)
                                                        AppExecutors.mainThread.execute {
                                                            views.setImageViewBitmap(R.id.AppWidgetDiaryBgIv, resource)
                                                            appWidgetManager.updateAppWidget(appWidgetId, views)
                                                        }
                                                        return true
                                                    }
                                                })
                                                .submit()
                                        } catch (e: Exception) {
                                            // A failure while setting up the load is caught here,
                                            // so the count and the final update below still run.
                                            e.printStackTrace()
                                        }
                                        // The count uses every attachment in the list, not just
                                        // the loaded one; three attachments show 共3图.
                                        views.setViewVisibility(R.id.AppWidgetImageNumTv, View.VISIBLE)
                                        views.setTextViewText(R.id.AppWidgetImageNumTv, "共${images.size}图")
                                    }
                                    2 -> {
                                    }
                                    else -> {

                                    }
                                }

                            }
                        }
                        //语音
                        3 -> {
                        }
                        else -> {}
                    }
                }
            }
            // With unread entries, the count and the alert icon are shown. Otherwise the count is
            // cleared, the widget_pebcil icon is shown and WidgetUIUtil.gotoPubDaily attaches its
            // action to that icon.
            val unreadNum = widgetData.unreadNum
            if ((unreadNum ?: 0) > 0) {
                views.setTextViewText(R.id.AppWidgetUnReadTv, "$unreadNum")
                views.setImageViewResource(R.id.AppWidgetAddIv, R.mipmap.widget_alert_unread)
            } else {
                views.setTextViewText(R.id.AppWidgetUnReadTv, "")
                views.setImageViewResource(R.id.AppWidgetAddIv, R.mipmap.widget_pebcil)
                WidgetUIUtil.gotoPubDaily(widgetData, context, views, R.id.AppWidgetAddIv, false)
            }
            // Both the mood row and AppWidgetDefRv open the index page through JumpUtil; they are
            // set before the final push so that this update carries them.
            JumpUtil.click2IndexPage(context, R.id.AppWidgetTextMoodLv, views)
            JumpUtil.click2IndexPage(context, R.id.AppWidgetDefRv, views)
            // This push may come before or after the Glide callbacks' pushes; each one sends the
            // RemoteViews as built up to that moment.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * Builds an empty RemoteViews for this app's package from the layout chosen by
     * parseLayoutResId, for the caller to fill.
     */
    private fun parseViews(
        context: Context,
        widgetData: WidgetDataEntity
    ): RemoteViews {
        val layoutResId = parseLayoutResId(widgetData)
        return RemoteViews(context.packageName, layoutResId)
    }



    private fun parseLayoutResId(widgetData: WidgetDataEntity?): Int {
        // This is true when the partner's voice is null or empty. Any missing link before the
        // voice in the chain gives false.
        val isVoiceEmpty = widgetData?.loveDiary?.let { loveDiary ->
            loveDiary.mood?.let { mood ->
                mood.lover?.let { lover ->
                    lover.voice.isNullOrEmpty()
                }
            }
        } ?: false
        // Every branch below returns directly, except a type 2 diary whose feed type is outside 1
        // to 3, which falls through to this default.
        var layoutResId = R.layout.my_appwidget_layout
        when (widgetData?.loveDiary?.type) {
            0 -> {
                return R.layout.my_appwidget_layout
            }
            1 -> {
                // For type 1, a null or empty voice gives the default layout, while a non-empty
                // voice gives the voice layout.
                if (isVoiceEmpty) {
                    return R.layout.my_appwidget_layout
                } else {
                    return R.layout.my_appwidget_voice_layout
                }
            }
            2 -> {
                val diaryEntity = widgetData?.loveDiary?.feed
                // Type 2 maps the feed type: a missing feed and text use the default layout, an
                // image uses the image layout, and a voice uses the voice layout.
                if (diaryEntity == null) {
                    return R.layout.my_appwidget_layout
                } else {
                    //1 文本，2图片，3语音
                    when(diaryEntity.type) {
                        1 -> {
                            return R.layout.my_appwidget_layout
                        }
                        2 -> {
                           return R.layout.my_appwidget_image_layout
                        }
                        3 -> {
                            return R.layout.my_appwidget_voice_layout
                        }
                        else -> {}
                    }
                }
            }
            else -> {
                // A null diary, a null type or any unlisted type uses the default layout.
                return R.layout.my_appwidget_layout
            }
        }
        return layoutResId
    }




}
