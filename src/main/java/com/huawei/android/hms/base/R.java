package com.huawei.android.hms.base;

public final class R {

    public static final class color {
        public static final int emui_color_gray_1 = 2131034207;
        public static final int emui_color_gray_10 = 2131034208;
        public static final int emui_color_gray_7 = 2131034209;
        public static final int upsdk_blue_text_007dff = 2131034410;
        public static final int upsdk_category_button_select_pressed = 2131034411;
        public static final int upsdk_color_gray_1 = 2131034412;
        public static final int upsdk_color_gray_10 = 2131034413;
        public static final int upsdk_color_gray_7 = 2131034414;
        public static final int upsdk_white = 2131034415;

        private color() {
        }
    }

    public static final class dimen {
        public static final int upsdk_margin_l = 2131100065;
        public static final int upsdk_margin_m = 2131100066;
        public static final int upsdk_margin_xs = 2131100067;
        public static final int upsdk_master_body_2 = 2131100068;
        public static final int upsdk_master_subtitle = 2131100069;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int upsdk_btn_emphasis_normal_layer = 2131165480;
        public static final int upsdk_cancel_bg = 2131165481;
        public static final int upsdk_cancel_normal = 2131165482;
        public static final int upsdk_cancel_pressed_bg = 2131165483;
        public static final int upsdk_third_download_bg = 2131165484;
        public static final int upsdk_update_all_button = 2131165485;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action = 2131230800;
        public static final int allsize_textview = 2131230827;
        public static final int appsize_textview = 2131230831;
        public static final int cancel_bg = 2131230869;
        public static final int cancel_imageview = 2131230871;
        public static final int content_layout = 2131230899;
        public static final int content_textview = 2131230900;
        public static final int divider = 2131230929;
        public static final int download_info_progress = 2131230930;
        public static final int enable_service_text = 2131230943;
        public static final int hms_message_text = 2131230984;
        public static final int hms_progress_bar = 2131230985;
        public static final int hms_progress_text = 2131230986;
        public static final int name_layout = 2131231106;
        public static final int name_textview = 2131231107;
        public static final int scroll_layout = 2131231213;
        public static final int size_layout = 2131231235;
        public static final int third_app_dl_progress_text = 2131231305;
        public static final int third_app_dl_progressbar = 2131231306;
        public static final int third_app_warn_text = 2131231307;
        public static final int version_layout = 2131231359;
        public static final int version_textview = 2131231360;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131427357;
        public static final int hms_download_progress = 2131427379;
        public static final int upsdk_app_dl_progress_dialog = 2131427508;
        public static final int upsdk_ota_update_view = 2131427509;

        private layout() {
        }
    }

    public static final class style {
        public static final int upsdkDlDialog = 2131821298;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755092;
        public static final int hms_abort = 2131755113;
        public static final int hms_abort_message = 2131755114;
        public static final int hms_base_google = 2131755115;
        public static final int hms_base_vmall = 2131755116;
        public static final int hms_bindfaildlg_message = 2131755117;
        public static final int hms_bindfaildlg_title = 2131755118;
        public static final int hms_cancel = 2131755119;
        public static final int hms_check_failure = 2131755120;
        public static final int hms_check_no_update = 2131755121;
        public static final int hms_checking = 2131755122;
        public static final int hms_confirm = 2131755123;
        public static final int hms_download_failure = 2131755124;
        public static final int hms_download_no_space = 2131755125;
        public static final int hms_download_retry = 2131755126;
        public static final int hms_downloading = 2131755127;
        public static final int hms_downloading_loading = 2131755128;
        public static final int hms_downloading_new = 2131755129;
        public static final int hms_gamebox_name = 2131755130;
        public static final int hms_install = 2131755131;
        public static final int hms_install_message = 2131755132;
        public static final int hms_retry = 2131755136;
        public static final int hms_update = 2131755137;
        public static final int hms_update_continue = 2131755138;
        public static final int hms_update_message = 2131755139;
        public static final int hms_update_message_new = 2131755140;
        public static final int hms_update_nettype = 2131755141;
        public static final int hms_update_title = 2131755142;
        public static final int upsdk_app_dl_installing = 2131755336;
        public static final int upsdk_app_download_info_new = 2131755337;
        public static final int upsdk_app_size = 2131755338;
        public static final int upsdk_app_version = 2131755339;
        public static final int upsdk_cancel = 2131755340;
        public static final int upsdk_checking_update_prompt = 2131755341;
        public static final int upsdk_choice_update = 2131755342;
        public static final int upsdk_connect_server_fail_prompt_toast = 2131755343;
        public static final int upsdk_detail = 2131755344;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131755345;
        public static final int upsdk_install = 2131755346;
        public static final int upsdk_no_available_network_prompt_toast = 2131755347;
        public static final int upsdk_ota_app_name = 2131755348;
        public static final int upsdk_ota_cancel = 2131755349;
        public static final int upsdk_ota_force_cancel_new = 2131755350;
        public static final int upsdk_ota_notify_updatebtn = 2131755351;
        public static final int upsdk_ota_title = 2131755352;
        public static final int upsdk_storage_utils = 2131755353;
        public static final int upsdk_store_url = 2131755354;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131755355;
        public static final int upsdk_third_app_dl_install_failed = 2131755356;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131755357;
        public static final int upsdk_update_check_no_new_version = 2131755358;
        public static final int upsdk_updating = 2131755359;

        private string() {
        }
    }

    private R() {
    }
}
