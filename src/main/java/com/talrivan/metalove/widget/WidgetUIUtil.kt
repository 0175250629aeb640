/*
 * Builds and pushes RemoteViews for a 2x2 and a 5x2 home-screen widget from a
 * ResponseEntity<WidgetDataEntity>. It picks a layout from the diary type and feed type, then
 * fills in text, colors and click targets, and calls AppWidgetManager.updateAppWidget. Each entry
 * point first checks dmError: 0 renders the data, -99 renders placeholders, and any other value
 * returns without touching the widget. Diary photos and mood icons load through Glide submit().
 * Their listeners post back to AppExecutors.mainThread to set the bitmap on the same RemoteViews
 * object and push it again, so a widget usually gets one push with text and a later push with the
 * image. Taps open metalove-scheme URIs through PendingIntents, or the index page through
 * JumpUtil.
 */
package com.talrivan.metalove.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.talrivan.metalove.R
import com.talrivan.metalove.util.FitTransformations
import com.talrivan.metalove.util.ImgFit
import com.talrivan.metalove.util.JumpUtil
import com.talrivan.metalove.widget.model.AppExecutors
import com.talrivan.metalove.widget.model.FeedAffixEntity
import com.talrivan.metalove.widget.model.LoveDiaryEntity
import com.talrivan.metalove.widget.model.MoodEntity
import com.talrivan.metalove.widget.model.ResponseEntity
import com.talrivan.metalove.widget.model.WidgetDataEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Holds no instance state; every member lives in the companion object and is called without an
 * instance.
 */
class WidgetUIUtil {
    companion object {
        ///执行更新
        fun on2x2WidgetUIUpdate(
            response: ResponseEntity<WidgetDataEntity>,
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            // data may be null even when dmError is 0. parse2x2Views then falls back to the
            // default layout, the type switch matches nothing, and only the unread and click
            // wiring runs.
            val data = response.data
            // Only dmError -99 draws the placeholder. Any other nonzero code returns before any
            // updateAppWidget, so the widget keeps whatever it last showed.
            if (response.dmError != 0) {
                if (response.dmError == -99) {
                    val views = parse2x2Views(context, data)
                    applyLeftEmptyUI(views, context)
                    appWidgetManager.updateAppWidget(appWidgetId, views)
                }
                return
            }
            //开始更新
            val views = parse2x2Views(context, data)
            val type = data?.loveDiary?.type
            val loveDays = data?.loveDiary?.loveDays ?: 0
            // The title is replaced only for a positive count, e.g. loveDays 12 gives 第12天. Zero
            // or a missing diary leaves the layout's own title.
            if (loveDays > 0) {
                views.setTextViewText(R.id.AppWidgetTitleTv, "第" + loveDays + "天")
            }
            // type 2 is a diary feed, 1 a mood and 0 no content, as the inline notes mark. Null or
            // any other value skips to the shared unread and click wiring below.
            when (type) {
                2 -> { //日记
                    val feed = data?.loveDiary?.feed
                    val feedType = feed?.type
                    when (feedType) {
                        1 -> { //文字
                            val text = feed?.content?.text ?: ""
                            views.setTextViewText(R.id.AppWidgetContentTv, text)
                            views.setTextColor(
                                R.id.AppWidgetContentTv,
                                context.resources.getColor(R.color.p1_light_text, context.theme)
                            )
                            views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
                        }
                        2 -> { //图片
                            // In the photo branch both title and content text are set to white,
                            // and AppWidgetDiaryBgIv is made visible once the bitmap loads.
                            views.setTextColor(R.id.AppWidgetTitleTv, Color.WHITE)
                            val text = feed?.content?.text ?: ""
                            views.setTextViewText(R.id.AppWidgetContentTv, text)
                            views.setTextColor(
                                R.id.AppWidgetContentTv,
                                context.resources.getColor(R.color.white, context.theme)
                            )
                            views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
                            val affix: List<FeedAffixEntity>? = feed?.content?.affix

                            // Only the first attachment is drawn. The total count is shown
                            // separately in the badge further down.
                            if (affix != null && affix.size > 0) {
                                val feedAffixEntity = affix[0]
                                when(feedAffixEntity?.type) {
                                    1 -> { //图片
                                        try {
                                            // The target size is 152.5dp converted with the system
                                            // display metrics, e.g. density 2.0 gives 305 px;
                                            // toInt truncates any fraction.
                                            val px_size = (152.5 * Resources.getSystem().displayMetrics.density).toInt()
                                            Glide.with(context).asBitmap()
                                                .load(feedAffixEntity.url?.replace("http://", "https://"))
                                                .apply(
                                                    RequestOptions.bitmapTransform(
                                                        RoundedCorners(
                                                            dp2px(context, 20f).roundToInt()
                                                        )
                                                    )
                                                )
                                                .override(px_size, px_size)
                                                .listener(object : RequestListener<Bitmap> {
                                                    override fun onLoadFailed(
                                                        e: GlideException?,
                                                        model: Any?,
                                                        target: Target<Bitmap>?,
                                                        isFirstResource: Boolean
                                                    ): Boolean {
                                                        // A failure is only logged. Returning true marks it
                                                        // handled, so the widget keeps the text-only state
                                                        // pushed synchronously below.
                                                        e?.printStackTrace()
                                                        Log.d(
                                                            "net",
                                                            "2x2加载了图片失败 url:${feedAffixEntity.url}" + " error:${e?.message}"
                                                        )
                                                        return true
                                                    }

                                                    override fun onResourceReady(
                                                        resource: Bitmap?,
                                                        model: Any?,
                                                        target: Target<Bitmap>?,
                                                        dataSource: DataSource?,
                                                        isFirstResource: Boolean
                                                    ): Boolean {
                                                        val loadTime = SimpleDateFormat(
                                                            "MM-dd HH:mm:ss",
                                                            Locale.getDefault()
                                                        ).format(Date())
                                                        Log.d(
                                                            "alarm",
                                                            "2x2成功加载了图片 url:${feedAffixEntity.url}" + " at:$loadTime"
                                                        )
                                                        // The callback runs off the caller's thread. The
                                                        // edit of the shared views object and the push are
                                                        // posted to AppExecutors.mainThread instead of
                                                        // running on the callback thread.
                                                        AppExecutors.mainThread.execute {
                                                            views.setViewVisibility(
                                                                R.id.AppWidgetDiaryBgIv,
                                                                View.VISIBLE
                                                            )
                                                            views.setImageViewBitmap(
                                                                R.id.AppWidgetDiaryBgIv,
                                                                resource
                                                            )
                                                            // Pushes the whole views object again, so every
                                                            // text, color and click set earlier on it is sent
                                                            // together with the bitmap.
                                                            appWidgetManager.updateAppWidget(
                                                                appWidgetId,
                                                                views
                                                            )
                                                        }
                                                        // Returning true tells Glide the resource was
                                                        // handled, so the submitted target itself is not
                                                        // notified.
                                                        return true
                                                    }
                                                })
                                                .submit()
                                        } catch (ex: java.lang.Exception) {
                                            ex.printStackTrace()
                                        }
                                        // The badge depends only on the list size, e.g. 3
                                        // attachments gives 共3图. A single attachment hides the
                                        // badge with INVISIBLE, which keeps its space in the
                                        // layout.
                                        if (affix.size > 1) {
                                            views.setViewVisibility(
                                                R.id.AppWidgetImageNumTv,
                                                View.VISIBLE
                                            )
                                            views.setTextViewText(
                                                R.id.AppWidgetImageNumTv,
                                                "共" + affix.size + "图"
                                            )
                                        } else {
                                            views.setViewVisibility(
                                                R.id.AppWidgetImageNumTv,
                                                View.INVISIBLE
                                            )
                                        }
                                        // Pushes the text and badge right away, before the image
                                        // callback fires.
                                        appWidgetManager.updateAppWidget(appWidgetId, views)
                                    }
                                    // Voice attachments leave the views as the layout defines
                                    // them.
                                    2 -> { //语音

                                    }
                                }

                            }
                        }
                        // Voice feeds set nothing here; the voice layout was already picked by
                        // parse2x2LayoutResId.
                        3 -> {} //语音
                    }
                }
                1 -> { //心情
                    // Reads the mood from loveDiary.mood.lover. A null lover leaves every mood
                    // view as the layout defines it.
                    val lover = data?.loveDiary?.mood?.lover
                    if (lover != null) {
                        val name = lover.name
                        val text = lover.text
                        val voice = lover.voice
                        val icon = lover.icon
                        // A missing duration is shown as 0.
                        val dur = lover.dur ?: 0L
                        // The icon square is 26dp in pixels, e.g. density 3.0 gives 78 px.
                        val px_size = (26 * Resources.getSystem().displayMetrics.density).toInt()
                        // The icon is scaled by FitTransformations with FIT_CENTER into a px_size
                        // square.
                        Glide.with(context).asBitmap()
                            .load(icon)
                            .transform(FitTransformations(px_size, px_size, ImgFit.FIT_CENTER))
                            .override(px_size, px_size)
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    e?.printStackTrace()
                                    Log.d("net", "加载了图片失败 url:${icon}" + " error:${e?.message}")
                                    return true
                                }

                                override fun onResourceReady(
                                    resource: Bitmap?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // This block sets and pushes only the icon. Name and text were
                                    // applied synchronously below and travel with the same views
                                    // object.
                                    AppExecutors.mainThread.execute {
                                        views.setViewVisibility(
                                            R.id.AppWidgetMoodIv,
                                            View.VISIBLE
                                        )
                                        views.setImageViewBitmap(
                                            R.id.AppWidgetMoodIv,
                                            resource
                                        )
                                        appWidgetManager.updateAppWidget(appWidgetId, views)
                                    }
                                    return true
                                }
                            })
                            .submit()
                        views.setTextViewText(R.id.AppWidgetMoodNameTv, name)
                        views.setViewVisibility(R.id.AppWidgetTextMoodLv, View.VISIBLE)
                        // Null or empty voice shows the text and binds its tap to the diary detail
                        // page. Otherwise the voice row shows the duration with a double-prime
                        // suffix, e.g. 15 gives 15''.
                        if (voice.isNullOrEmpty()) {
                            views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
                            views.setViewVisibility(R.id.AppWidgetVoiceLv, View.GONE)
                            views.setTextViewText(R.id.AppWidgetContentTv, text)
                            applyGoDailyDetailPageClick(R.id.AppWidgetContentTv, data.loveDiary, context, views)
                        } else {
                            views.setViewVisibility(R.id.AppWidgetVoiceLv, View.VISIBLE)
                            views.setViewVisibility(R.id.AppWidgetContentTv, View.GONE)
                            views.setTextViewText(R.id.AppWidgetVoiceTv, dur.toString() + "''")
                        }
                        // Pushes the mood text now; the icon follows from the Glide callback.
                        appWidgetManager.updateAppWidget(appWidgetId, views)
                    }
                }
                0 -> { //无数据
                    // The no-content case shows the hint sentence in the hint color.
                    refresh2x2DefUI(views, context)
                }
            }

            //提示红点和写入按钮
            refresh2x2UnreadUI(data, views, context)

            //跳转心情
            JumpUtil.click2IndexPage(context, R.id.AppWidgetTextMoodLv, views)

            //跳转日记
            if (data?.loveDiary != null) {
                // Runs after the branch-specific wiring, so whenever a diary exists,
                // AppWidgetDefRv opens its detail page whatever the type.
                applyGoDailyDetailPageClick(R.id.AppWidgetDefRv, data?.loveDiary, context, views)
            }
            // Final synchronous push, carrying the unread badge and all click handlers. Glide
            // callbacks may push the same views again later.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Follows the same dmError rule as the 2x2 entry. The left panel comes from
         * on5x2A2x2WidgetUIUpdate; the right panel (mood button, unread badge, publish shortcuts)
         * comes from internalRefresh5x2MoodUI.
         */
        fun on5x2WidgetUIUpdate(
            response: ResponseEntity<WidgetDataEntity>,
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            val data = response.data
            if (response.dmError != 0) {
                if (response.dmError == -99) {
                    val views = parse5x5Views(context, data)
                    // The shared helper handles the -99 case itself by drawing both the left and
                    // right empty states.
                    on5x2A2x2WidgetUIUpdate(response, context, appWidgetManager, appWidgetId, views)
                }
                return
            }
            //开始更新
            val views = parse5x5Views(context, data)
            // The left panel is filled and pushed first; the right panel follows on the same views
            // object.
            on5x2A2x2WidgetUIUpdate(response, context, appWidgetManager, appWidgetId, views)
            //先更新心情icon
            val mood = data?.mood
            // stat 0 is treated as unset, as in internalRefresh5x2MoodUI, so only a set mood loads
            // its icon.
            if (mood != null && mood.stat != 0) { //显示新的icon和文案
                val iconUrl = mood.icon
                Glide.with(context)
                    .asBitmap()
                    .load(iconUrl)
                    .override(
                        (26 * Resources.getSystem().displayMetrics.density).toInt(), (26 * Resources.getSystem().displayMetrics.density).toInt()
                    )
                    .addListener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            e?.printStackTrace()
                            Log.d("net", "5x2加载了icon图片失败 url:${iconUrl}" + " error:${e?.message}")
                            return true
                        }

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean,
                        ): Boolean {
                            // A null bitmap is ignored, and the button image stays as the layout
                            // provides it.
                            if (resource != null) {
                                val loadTime = SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
                                Log.d("alarm", "5x2成功加载了icon图片 url:${iconUrl}" + " at:$loadTime")
                                AppExecutors.mainThread.execute {
                                    views.setImageViewBitmap(R.id.AppWidgetMoodBtnIv, resource)
                                    // Re-runs the whole right-panel refresh, which ends with its
                                    // own updateAppWidget. The bitmap is therefore pushed together
                                    // with the label, badge and click intents.
                                    internalRefresh5x2MoodUI(mood, views, data, context, appWidgetManager, appWidgetId)
                                }
                            }
                            return true
                        }
                    }).submit()
            }
            // Runs regardless of the icon load, so the label, badge and taps show before any
            // bitmap arrives.
            internalRefresh5x2MoodUI(mood, views, data, context, appWidgetManager, appWidgetId)
            // internalRefresh5x2MoodUI has already pushed; this repeats the push with the same
            // views.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        ///mood 内嵌的心情对象
        ///widget的参数
        internal fun internalRefresh5x2MoodUI(mood: MoodEntity?, views: RemoteViews, data: WidgetDataEntity?, context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            // The unset state restores the add icon and the default label. The set branch changes
            // only the label, because its icon bitmap comes from the caller's Glide load.
            if (mood == null || mood.stat == 0) { //未设置状态
                views.setImageViewResource(R.id.AppWidgetMoodBtnIv, R.mipmap.widget_add_feel)
                views.setTextViewText(R.id.AppWidgetMoodBtnTv, "心情")
            } else { //显示新的icon和文案
                views.setTextViewText(R.id.AppWidgetMoodBtnTv, mood.name)
            }
            //跳转心情
            val intent = Intent()
            // String templates write a null days or date as the text null. The Intent carries only
            // a data URI, so the system resolves the target activity from that URI.
            intent.data = Uri.parse("metalove://com.talrivan.metalove/publish_state_page?days=${data?.loveDiary?.loveDays}&date=${data?.loveDiary?.date}")
            // requestCode 0 is shared by every PendingIntent here. They stay distinct because
            // Intent equality includes the data URI, and FLAG_UPDATE_CURRENT reuses one whose URI
            // matches.
            views.setOnClickPendingIntent(
                R.id.AppWidgetMoodBoxLv,
                PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
            //提示红点和写入按钮
            val unread: Boolean = (data?.unreadNum ?: 0) > 0
            // A positive unreadNum shows the unread icon and its count, e.g. 4 shows 4. A null or
            // zero count shows the plain icon and 0.
            if (unread) { //显示提醒状态
                views.setImageViewResource(R.id.AppWidgetAlertBtnIv, R.mipmap.widget_alert_unread)
                views.setTextViewText(R.id.AppWidgetAlertNumTv, data?.unreadNum.toString())
            } else {
                views.setImageViewResource(R.id.AppWidgetAlertBtnIv, R.mipmap.widget_alert)
                views.setTextViewText(R.id.AppWidgetAlertNumTv, "0")
            }
            // Both shortcuts open the publish page. The camera shortcut differs only by
            // cameraUp=true, which also keeps the two PendingIntents distinct under requestCode 0.
            gotoPubDaily(data, context, views, R.id.AppWidgetAddFeelRv)
            gotoPubDaily(data, context, views, R.id.AppWidgetCameraBoxLv, cameraPopup = true)
            //跳转消息
            JumpUtil.click2IndexPage(context, R.id.AppWidgetAlertBtnLv, views)
            // Pushes the right-panel state; callers may push the same views again afterwards.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        //点击跳转发布日记页面
        fun gotoPubDaily(
            data: WidgetDataEntity?,
            context: Context,
            views: RemoteViews,
            resId: Int,
            cameraPopup: Boolean = false
        ) {
            val intent = Intent()
            // One Date instance feeds both formats, so the two strings always describe the same
            // day.
            val date = Date()
            //格式化失败时使用空日期和0
            var nowDate = ""
            var dateOrg = 0
            // If formatting or toInt throws, the defaults "" and 0 stay, and the URI carries them
            // whenever data has no value either.
            try {
                nowDate = SimpleDateFormat("MM.dd", Locale.getDefault()).format(date)
                dateOrg = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date).toInt()
            } catch (e: Exception) {
            }
            // days reads data.loveDays, not loveDiary.loveDays. A null data or null field is
            // written into the query as null.
            intent.data = Uri.parse(
                "metalove://com.talrivan.metalove/publish_daily_page?days=${data?.loveDays}&date=${data?.nowDate ?: nowDate}&dateOrg=${data?.dateOrig ?: dateOrg}&cameraUp=$cameraPopup"
            )
            val pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(resId, pendingIntent)
        }

        /**
         * Fills the left half of the 5x2 widget into the caller's views and pushes it. A nonzero
         * dmError or null data takes the empty path, which draws placeholders only for -99.
         */
        private fun on5x2A2x2WidgetUIUpdate(
            response: ResponseEntity<WidgetDataEntity>,
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            views: RemoteViews,
        ) {
            val data = response.data
            if (response.dmError != 0 || data == null) {
                if (response.dmError == -99) {
                    applyLeftEmptyUI(views, context, true)
                    applyRightEmptyUI(views, context)
                }
            } else {
                views.setViewVisibility(R.id.AppWidgetHeadRightRv, View.GONE)
                val type = data.loveDiary?.type
                ///恋爱天数
                val loveDays = data.loveDiary?.loveDays ?: 0
                // Same rule as the 2x2 title: only a positive loveDays replaces it.
                if (loveDays > 0) {
                    views.setTextViewText(R.id.AppWidgetTitleTv, "第" + loveDays + "天")
                }
                // The type dispatch matches the 2x2 entry, but it delegates to helpers that start
                // their own Glide loads and pushes. Null or other types leave the content
                // unchanged.
                when (type) {
                    2 -> { //日记
                        refresh2x2LoveDiaryUi(data, views, context, appWidgetManager, appWidgetId)
                    }
                    1 -> { //心情
                        refreshOtherMoodUI(data, views, context, appWidgetManager, appWidgetId)
                    }
                    0 -> { //无数据
                        refresh2x2DefUI(views, context)
                    }
                }
                //左侧区域跳转首页
                JumpUtil.click2IndexPage(context, R.id.AppWidget5x5LeftRv, views)
            }
            // Runs on every path, so AppWidgetHeadRightRv is INVISIBLE in the views pushed below.
            views.setViewVisibility(R.id.AppWidgetHeadRightRv, View.INVISIBLE)
            // Pushes now, before any Glide callback started by the helpers.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Resets the 5x2 right panel to its unset look. All four right-side targets open the index
         * page instead of the publish and mood deep links.
         */
        private fun applyRightEmptyUI(views: RemoteViews, context: Context) {
            views.setViewVisibility(R.id.AppWidgetTextMoodLv, View.VISIBLE)
            views.setTextViewText(R.id.AppWidgetMoodBtnTv, "心情")
            views.setImageViewResource(R.id.AppWidgetMoodBtnIv, R.mipmap.widget_add_feel)
            views.setImageViewResource(R.id.AppWidgetAlertBtnIv, R.mipmap.widget_alert)
            views.setTextViewText(R.id.AppWidgetAlertNumTv, "0")
            JumpUtil.click2IndexPage(context, R.id.AppWidgetAlertBtnLv, views)
            JumpUtil.click2IndexPage(context, R.id.AppWidgetCameraBoxLv, views)
            JumpUtil.click2IndexPage(context, R.id.AppWidgetAddFeelRv, views)
            JumpUtil.click2IndexPage(context, R.id.AppWidgetMoodBoxLv, views)
        }

        /**
         * Placeholder for the main content area: intro title, hint text in the hint color, diary
         * photo hidden, mood row hidden and emptied, and AppWidget5x5LeftRv opening the index
         * page. Only when is5x2 is true is AppWidgetHeadRightRv hidden as well.
         */
        private fun applyLeftEmptyUI(views: RemoteViews, context: Context, is5x2: Boolean = false) {
            views.setTextViewText(R.id.AppWidgetTitleTv, "情侣桌面")
            views.setTextViewText(R.id.AppWidgetContentTv, "另一半更新心情和日记后，将显示在这里")
            views.setTextColor(
                R.id.AppWidgetContentTv,
                context.resources.getColor(R.color.p1_light_hint_text, context.theme)
            )
            // Sets the bitmap to null and then the shape drawable before hiding the view, so the
            // image view holds the drawable and no photo.
            views.setImageViewBitmap(R.id.AppWidgetDiaryBgIv, null)
            views.setImageViewResource(R.id.AppWidgetDiaryBgIv, R.drawable.white_20_5_shape)
            views.setViewVisibility(R.id.AppWidgetDiaryBgIv, View.GONE)
            views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
            if (is5x2) {
                views.setViewVisibility(R.id.AppWidgetHeadRightRv, View.INVISIBLE)
            }
            views.setViewVisibility(R.id.AppWidgetTextMoodLv, View.GONE)
            views.setImageViewBitmap(R.id.AppWidgetMoodIv, null)
            views.setTextViewText(R.id.AppWidgetMoodNameTv, "")
            JumpUtil.click2IndexPage(context, R.id.AppWidget5x5LeftRv, views)
        }

        /**
         * Renders a diary feed for the 5x2 left panel. Unlike the 2x2 diary branch, text taps open
         * the diary detail page. The count badge is set inside the image callback, so it appears
         * only once the photo has loaded.
         */
        private fun refresh2x2LoveDiaryUi(
            data: WidgetDataEntity,
            views: RemoteViews,
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
        ) {
            val feed = data.loveDiary?.feed
            val type = feed?.type
            when (type) {
                1 -> { //文字
                    val text = feed?.content?.text ?: ""
                    views.setTextViewText(R.id.AppWidgetContentTv, text)
                    views.setTextColor(
                        R.id.AppWidgetContentTv,
                        context.resources.getColor(R.color.p1_light_text, context.theme)
                    )
                    views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
                    applyGoDailyDetailPageClick(R.id.AppWidgetContentTv, data.loveDiary, context, views)
                }
                2 -> { //图片
                    views.setTextColor(R.id.AppWidgetTitleTv, Color.WHITE)
                    val text = feed?.content?.text ?: ""
                    views.setTextViewText(R.id.AppWidgetContentTv, text)
                    views.setTextColor(
                        R.id.AppWidgetContentTv,
                        context.resources.getColor(R.color.white, context.theme)
                    )
                    views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
                    applyGoDailyDetailPageClick(R.id.AppWidgetContentTv, data.loveDiary, context, views)
                    val affix: List<FeedAffixEntity>? = feed?.content?.affix
                    // Only affix[0] is loaded. A null or empty list leaves the text-only state
                    // that is pushed at the end.
                    if (affix != null && affix.size > 0) {
                        val feedAffixEntity = affix[0]
                        when(feedAffixEntity?.type) {
                            1 -> { //图片
                                // Same 152.5dp square as the 2x2 photo, e.g. density 2.0 gives 305
                                // px. The corner radius is 20dp through the context's metrics.
                                val px_size = (152.5 * Resources.getSystem().displayMetrics.density).toInt()
                                try {
                                    Glide.with(context).asBitmap()
                                        .load(feedAffixEntity?.url?.replace("http://", "https://"))
                                        .override(px_size, px_size)
                                        .apply(
                                            RequestOptions.bitmapTransform(
                                                RoundedCorners(
                                                    dp2px(context, 20f).roundToInt()
                                                )
                                            )
                                        )
                                        .addListener(object : RequestListener<Bitmap> {
                                            override fun onLoadFailed(
                                                e: GlideException?,
                                                model: Any?,
                                                target: Target<Bitmap>?,
                                                isFirstResource: Boolean
                                            ): Boolean {
                                                e?.printStackTrace()
                                                Log.d(
                                                    "net",
                                                    "2x2加载了图片失败 url:${feedAffixEntity.url}" + " error:${e?.message}"
                                                )
                                                return true
                                            }

                                            override fun onResourceReady(
                                                resource: Bitmap?,
                                                model: Any?,
                                                target: Target<Bitmap>?,
                                                dataSource: DataSource?,
                                                isFirstResource: Boolean
                                            ): Boolean {
                                                // Catches Error, not Exception, thrown while
                                                // formatting, logging or posting. The posted block
                                                // runs later on the main thread, outside this try.
                                                try {
                                                    val loadTime = SimpleDateFormat(
                                                        "MM-dd HH:mm:ss",
                                                        Locale.getDefault()
                                                    ).format(Date())
                                                    Log.d(
                                                        "alarm",
                                                        "2x2成功加载了图片 url:${feedAffixEntity.url}" + " at:$loadTime"
                                                    )
                                                    AppExecutors.mainThread.execute {
                                                        views.setViewVisibility(
                                                            R.id.AppWidgetDiaryBgIv,
                                                            View.VISIBLE
                                                        )
                                                        views.setImageViewBitmap(
                                                            R.id.AppWidgetDiaryBgIv,
                                                            resource
                                                        )
                                                        // The badge shows the count, e.g. 2 photos gives
                                                        // 共2图. A single photo hides it with INVISIBLE.
                                                        if (affix.size > 1) {
                                                            views.setViewVisibility(
                                                                R.id.AppWidgetImageNumTv,
                                                                View.VISIBLE
                                                            )
                                                            views.setTextViewText(
                                                                R.id.AppWidgetImageNumTv,
                                                                "共" + affix.size + "图"
                                                            )
                                                        } else {
                                                            views.setViewVisibility(
                                                                R.id.AppWidgetImageNumTv,
                                                                View.INVISIBLE
                                                            )
                                                        }
                                                        appWidgetManager.updateAppWidget(
                                                            appWidgetId,
                                                            views
                                                        )
                                                    }
                                                } catch (error: Error) {
                                                    error.printStackTrace()
                                                }
                                                return true
                                            }
                                        })
                                        .submit()
                                } catch (error: Exception) {
                                    // Covers exceptions from building or submitting the request;
                                    // load failures go to onLoadFailed.
                                    error.printStackTrace()
                                }
                            }
                            2 -> { //语音
                            }
                        }

                    }
                }
                3 -> {} //语音
            }
            // Pushes the text immediately; the photo and badge follow in a later push from the
            // callback.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        //点击跳转日记详情页面
        private fun applyGoDailyDetailPageClick(viewId: Int, loveDiary: LoveDiaryEntity?, context: Context, views: RemoteViews) {
            val feed = loveDiary?.feed
            val uri: Uri = Uri.parse("metalove://com.talrivan.metalove/daily_detail_page?feed_id=${feed?.feedId}&feed_pub_date=${feed?.ctime}&feed_target=2")
            val intent = Intent()
            intent.data = uri
            val pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            views.setOnClickPendingIntent(viewId, pendingIntent)
        }

        /**
         * Renders the lover's mood for the 5x2 left panel. Name and mood row are set at once. The
         * icon and the text or voice row are set only in the Glide success callback, so if the
         * load fails or yields null they stay as the layout defines them.
         */
        private fun refreshOtherMoodUI(
            data: WidgetDataEntity,
            views: RemoteViews,
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
        ) {
            val lover = data.loveDiary?.mood?.lover
            if (lover != null) {
                val name = lover.name
                val text = lover.text
                val voice = lover.voice
                val icon = lover.icon
                val dur = lover.dur ?: 0L
                views.setViewVisibility(R.id.AppWidgetTextMoodLv, View.VISIBLE)
                views.setTextViewText(R.id.AppWidgetMoodNameTv, name)
                // The icon square is 26dp in pixels, e.g. density 3.0 gives 78 px. Unlike the 2x2
                // mood icon, no FitTransformations is applied.
                val px_size = (26 * Resources.getSystem().displayMetrics.density).toInt()
                Glide.with(context).asBitmap()
                    .load(icon)
                    .override(px_size, px_size)
                    .addListener(object : RequestListener<Bitmap> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // A failure is swallowed without logging and leaves the views as they
                            // are.
                            return true
                        }

                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (resource != null) {
                                AppExecutors.networkIO.execute {
                                    AppExecutors.mainThread.execute {
                                        views.setViewVisibility(R.id.AppWidgetMoodIv, View.VISIBLE)
                                        views.setImageViewBitmap(R.id.AppWidgetMoodIv, resource)
                                        // The voice choice follows the 2x2 mood branch: text when
                                        // voice is null or empty, otherwise the duration with a
                                        // double-prime suffix.
                                        if (voice.isNullOrEmpty()) {
                                            views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
                                            views.setViewVisibility(R.id.AppWidgetVoiceLv, View.GONE)
                                            views.setTextViewText(R.id.AppWidgetContentTv, text)
                                        } else {
                                            views.setViewVisibility(R.id.AppWidgetVoiceLv, View.VISIBLE)
                                            views.setViewVisibility(R.id.AppWidgetContentTv, View.GONE)
                                            views.setTextViewText(R.id.AppWidgetVoiceTv, dur.toString() + "''")
                                        }
                                        appWidgetManager.updateAppWidget(appWidgetId, views)
                                    }
                                }
                            }
                            return true
                        }
                    })
                    .submit()
            }
        }

        /**
         * Sets the 2x2 corner control. With unread messages it shows the unread icon and the
         * count. Otherwise it shows the pencil icon, clears the count and attaches the
         * publish-diary tap. In the unread case this method attaches no click to AppWidgetAddIv.
         */
        private fun refresh2x2UnreadUI(data: WidgetDataEntity?, views: RemoteViews, context: Context) {
            val unread: Boolean = (data?.unreadNum ?: 0) > 0
            if (unread) { //显示提醒状态
                // unreadNum is positive here, so the text is its digits, e.g. 7.
                views.setTextViewText(R.id.AppWidgetUnReadTv, data?.unreadNum?.toString())
                views.setImageViewResource(R.id.AppWidgetAddIv, R.mipmap.widget_alert_unread)
            } else {
                views.setTextViewText(R.id.AppWidgetUnReadTv, "")
                views.setImageViewResource(R.id.AppWidgetAddIv, R.mipmap.widget_pebcil)
                gotoPubDaily(data, context, views, R.id.AppWidgetAddIv)
            }
        }

        /**
         * Touches only the content text view, restoring the hint sentence and hint color. Photo
         * and mood views keep their layout state.
         */
        private fun refresh2x2DefUI(views: RemoteViews, context: Context) {
            //还原初始
            views.setViewVisibility(R.id.AppWidgetContentTv, View.VISIBLE)
            views.setTextViewText(R.id.AppWidgetContentTv, "另一半更新心情和日记后，将显示在这里")
            views.setTextColor(
                R.id.AppWidgetContentTv,
                context.resources.getColor(R.color.p1_light_hint_text, context.theme)
            )
        }

        ///解析5x5对应的layout views
        private fun parse5x5Views(context: Context, widgetData: WidgetDataEntity?): RemoteViews {
            // A null payload always gets the 5x5 default layout; otherwise parse5x5LayoutResId
            // picks one.
            if (widgetData == null) {
                return RemoteViews(context.packageName, R.layout.my_appwidget_5x5_def_layout)
            }
            return RemoteViews(context.packageName, parse5x5LayoutResId(widgetData))
        }

        /**
         * Converts dp to px with the context's display metrics, e.g. 20dp at density 3.0 gives
         * 60.0. Callers round or truncate the Float themselves.
         */
        fun dp2px(ctx: Context, dp: Float): Float { //dp转px
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                ctx.resources.displayMetrics
            )
        }

        /**
         * Maps diary and feed type to a 5x5 layout. Moods without voice and text feeds use def,
         * photo feeds use image, and voice feeds and voiced moods use voice; any other type, null
         * included, uses def.
         */
        private fun parse5x5LayoutResId(data: WidgetDataEntity): Int {
            return when (data.loveDiary?.type) {
                1 -> { //心情
                    //语音为null或空字符串时使用默认布局
                    return if (data.loveDiary?.mood?.lover?.let { it.voice.isNullOrEmpty() } == true) {
                        R.layout.my_appwidget_5x5_def_layout
                    } else {
                        R.layout.my_appwidget_5x5_voice_layout
                    }
                }
                2 -> { //日记
                    // A diary entry without a feed falls back to the default layout.
                    val feedEntity = data.loveDiary?.feed ?: return R.layout.my_appwidget_5x5_def_layout
                    return when (feedEntity.type) {
                        1 -> R.layout.my_appwidget_5x5_def_layout
                        2 -> R.layout.my_appwidget_5x5_image_layout
                        3 -> R.layout.my_appwidget_5x5_voice_layout
                        else -> R.layout.my_appwidget_5x5_def_layout
                    }
                }
                else -> { //其他类型用默认布局来代替
                    return R.layout.my_appwidget_5x5_def_layout
                }
            }
        }

        private fun parse2x2Views(context: Context, widgetData: WidgetDataEntity?): RemoteViews {
            if (widgetData == null) {
                // A null payload always gets the 2x2 default layout.
                return RemoteViews(context.packageName, R.layout.my_appwidget_layout)
            }
            return RemoteViews(context.packageName, parse2x2LayoutResId(widgetData))
        }

        /**
         * The 2x2 counterpart of parse5x5LayoutResId, with the same decision table over the 2x2
         * layouts.
         */
        private fun parse2x2LayoutResId(data: WidgetDataEntity): Int {
            return when (data.loveDiary?.type) {
                1 -> { //心情
                    //语音为null或空字符串时使用默认布局
                    return if (data.loveDiary?.mood?.lover?.let { it.voice.isNullOrEmpty() } == true) {
                        R.layout.my_appwidget_layout
                    } else {
                        R.layout.my_appwidget_voice_layout
                    }
                }
                2 -> { //日记
                    val feedEntity = data.loveDiary?.feed ?: return R.layout.my_appwidget_layout
                    return when (feedEntity.type) {
                        1 -> R.layout.my_appwidget_layout
                        2 -> R.layout.my_appwidget_image_layout
                        3 -> R.layout.my_appwidget_voice_layout
                        else -> R.layout.my_appwidget_layout
                    }
                }
                else -> { //其他类型用默认布局来代替
                    return R.layout.my_appwidget_layout
                }
            }
        }
    }
}
