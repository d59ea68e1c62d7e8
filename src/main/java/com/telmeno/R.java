package com.telmeno;

public final class R {

    public static final class string {

        public static final int common_google_play_services_enable_button = 2131165220;
        public static final int common_google_play_services_enable_text = 2131165221;
        public static final int common_google_play_services_enable_title = 2131165222;
        public static final int common_google_play_services_install_button = 2131165223;
        public static final int common_google_play_services_install_title = 2131165225;
        public static final int common_google_play_services_notification_ticker = 2131165226;
        public static final int common_google_play_services_unknown_issue = 2131165227;
        public static final int common_google_play_services_unsupported_text = 2131165228;
        public static final int common_google_play_services_update_button = 2131165229;
        public static final int common_google_play_services_update_text = 2131165230;
        public static final int common_google_play_services_update_title = 2131165231;
        public static final int common_google_play_services_updating_text = 2131165232;
        public static final int common_google_play_services_wear_update_text = 2131165233;
        public static final int common_open_on_phone = 2131165234;
        public static final int common_signin_button_text = 2131165235;
        public static final int common_signin_button_text_long = 2131165236;
        public static final int nao_cloud_maps_update_failed = 2131166276;
        public static final int nao_cloud_maps_update_success = 2131166277;
        public static final int nao_cloud_pdb_update_failed = 2131166278;
        public static final int nao_cloud_pdb_update_success = 2131166279;
        public static final int nao_service_sync_device_not_online = 2131166280;
        public static final int nao_service_sync_generate_pdb_on_progress = 2131166281;
        public static final int nao_service_sync_login_on_progress = 2131166282;
        public static final int nao_service_sync_update_pdb_on_progress = 2131166283;
        public static final int nao_service_sync_upload_error = 2131166284;
        public static final int nao_service_sync_upload_on_progress = 2131166285;
        public static final int preference_file_key = 2131166303;
    }

    public static final class integer {

        public static final int google_play_services_version = 2131492879;
    }

    public static final class id {

        public static final int adjust_height = 2131624039;
        public static final int adjust_width = 2131624040;
        public static final int auto = 2131624014;
        public static final int dark = 2131624057;
        public static final int icon_only = 2131624054;
        public static final int light = 2131624058;
        public static final int none = 2131623987;
        public static final int standard = 2131624055;
        public static final int wide = 2131624056;
    }

    public static final class drawable {

        public static final int common_full_open_on_phone = 2130837788;
        public static final int common_google_signin_btn_icon_dark = 2130837789;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837790;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837791;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837792;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837793;
        public static final int common_google_signin_btn_icon_light = 2130837794;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837795;
        public static final int common_google_signin_btn_icon_light_focused = 2130837796;
        public static final int common_google_signin_btn_icon_light_normal = 2130837797;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837798;
        public static final int common_google_signin_btn_text_dark = 2130837799;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837800;
        public static final int common_google_signin_btn_text_dark_focused = 2130837801;
        public static final int common_google_signin_btn_text_dark_normal = 2130837802;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837803;
        public static final int common_google_signin_btn_text_light = 2130837804;
        public static final int common_google_signin_btn_text_light_disabled = 2130837805;
        public static final int common_google_signin_btn_text_light_focused = 2130837806;
        public static final int common_google_signin_btn_text_light_normal = 2130837807;
        public static final int common_google_signin_btn_text_light_pressed = 2130837808;
    }

    public static final class color {

        public static final int common_google_signin_btn_text_dark = 2131558629;
        public static final int common_google_signin_btn_text_dark_default = 2131558518;
        public static final int common_google_signin_btn_text_dark_disabled = 2131558519;
        public static final int common_google_signin_btn_text_dark_focused = 2131558520;
        public static final int common_google_signin_btn_text_dark_pressed = 2131558521;
        public static final int common_google_signin_btn_text_light = 2131558630;
        public static final int common_google_signin_btn_text_light_default = 2131558522;
        public static final int common_google_signin_btn_text_light_disabled = 2131558523;
        public static final int common_google_signin_btn_text_light_focused = 2131558524;
        public static final int common_google_signin_btn_text_light_pressed = 2131558525;
    }

    public static final class attr {

        public static final int buttonSize = 2130772350;
        public static final int circleCrop = 2130772274;
        public static final int colorScheme = 2130772351;
        public static final int imageAspectRatio = 2130772273;
        public static final int imageAspectRatioAdjust = 2130772272;
        public static final int scopeUris = 2130772352;
    }

    public static final class styleable {

        public static final int[] LoadingImageView;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;

        static {
            LoadingImageView = new int[] { 2130772272, 2130772273, 2130772274 };
            SignInButton = new int[] { 2130772350, 2130772351, 2130772352 };
        }
    }

}
