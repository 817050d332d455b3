package com.veltavio.smartonepass;

public final class R {
    public static final class color {
        public static final int RGB_333333 = 0x7F010000;
        public static final int RGB_515151 = 0x7F010001;
        public static final int RGB_666666 = 0x7F010002;
        public static final int RGB_D5D5D5 = 0x7F010003;
        public static final int RGB_E5E5E5 = 0x7F010004;
        public static final int RGB_EF0000 = 0x7F010005;
        public static final int RGB_FFFFFF = 0x7F010006;
    }

    public static final class dimen {
        public static final int image_toast_top_margin = 0x7F020000;
    }

    public static final class drawable {
        public static final int appicon_lgusim = 0x7F030000;
        public static final int appicon_seio = 0x7F030001;
        public static final int appicon_t = 0x7F030002;
        public static final int appicon_tsm = 0x7F030003;
        public static final int appicon_usim = 0x7F030004;
        public static final int bg_outline = 0x7F030005;
        public static final int btn_blue = 0x7F030006;
        public static final int btn_blue_select = 0x7F030007;
        public static final int btn_close02 = 0x7F030008;
        public static final int btn_close02_select = 0x7F030009;
        public static final int btn_gray = 0x7F03000A;
        public static final int btn_gray_select = 0x7F03000B;
        public static final int btn_install_mand_disabled = 0x7F03000C;
        public static final int btn_install_mand_normal = 0x7F03000D;
        public static final int btn_install_mand_pressed = 0x7F03000E;
        public static final int btn_install_opt_disabled = 0x7F03000F;
        public static final int btn_install_opt_normal = 0x7F030010;
        public static final int btn_install_opt_pressed = 0x7F030011;
        public static final int bullet_blue = 0x7F030012;
        public static final int dot_gray = 0x7F030013;
        public static final int ic_launcher = 0x7F030014;
        public static final int logo_kt_small = 0x7F030015;
        public static final int logo_smartpass_small = 0x7F030016;
        public static final int logo_t_small = 0x7F030017;
        public static final int logo_uplus_small = 0x7F030018;
        public static final int outline_content = 0x7F030019;
        public static final int outline_title = 0x7F03001A;
        public static final int outline_title9 = 0x7F03001B;
        public static final int sel_btn_blue = 0x7F03001C;
        public static final int sel_btn_close = 0x7F03001D;
        public static final int sel_btn_gray = 0x7F03001E;
        public static final int sel_btn_install_mand = 0x7F03001F;
        public static final int sel_btn_install_opt = 0x7F030020;
        public static final int smartpass = 0x7F030021;
        public static final int sotp_bul = 0x7F030022;
    }

    public static final class id {
        public static final int btn_confirm = 0x7F040000;
        public static final int btn_install = 0x7F040001;
        public static final int btn_later = 0x7F040002;
        public static final int btn_left = 0x7F040003;
        public static final int btn_right = 0x7F040004;
        public static final int button1 = 0x7F040005;
        public static final int button2 = 0x7F040006;
        public static final int button3 = 0x7F040007;
        public static final int ibtn_close = 0x7F040008;
        public static final int ibtn_install_agent = 0x7F040009;
        public static final int ibtn_install_auth_app = 0x7F04000A;
        public static final int ibtn_install_tauth_app = 0x7F04000B;
        public static final int iv_logo = 0x7F04000C;
        public static final int iv_mandatory_icon = 0x7F04000D;
        public static final int iv_option_icon = 0x7F04000E;
        public static final int linearLayout1 = 0x7F04000F;
        public static final int listView1 = 0x7F040010;
        public static final int ll_KT = 0x7F040011;
        public static final int ll_SKT = 0x7F040012;
        public static final int ll_TZ = 0x7F040013;
        public static final int ll_mandatory_app = 0x7F040014;
        public static final int ll_option_app = 0x7F040015;
        public static final int spinnerKT = 0x7F040016;
        public static final int spinnerMedia = 0x7F040017;
        public static final int spinnerOC = 0x7F040018;
        public static final int spinnerSKT = 0x7F040019;
        public static final int spinnerTZ = 0x7F04001A;
        public static final int textView1 = 0x7F04001B;
        public static final int textView2 = 0x7F04001C;
        public static final int tv_mandatory_desc = 0x7F04001D;
        public static final int tv_mandatory_title = 0x7F04001E;
        public static final int tv_message = 0x7F04001F;
        public static final int tv_option_desc = 0x7F040020;
        public static final int tv_option_title = 0x7F040021;
        public static final int wv_auth_apge = 0x7F040022;
    }

    public static final class integer {
        public static final int revision = 0x7F050000;
        public static final int version_code = 0x7F050001;
    }

    public static final class layout {
        public static final int activity_permission_check = 0x7F060000;
        public static final int activity_t_auth = 0x7F060001;
        public static final int activity_test_main = 0x7F060002;
        public static final int activity_version_update = 0x7F060003;
        public static final int fragment_common_dialog = 0x7F060004;
        public static final int fragment_mandatory_app_install_dialog = 0x7F060005;
        public static final int fragment_t_auth_install_dialog = 0x7F060006;
        public static final int view_image_toast = 0x7F060007;
    }

    public static final class raw {
        public static final int lta = 0x7F070000;
        public static final int mwgetat = 0x7F070001;
        public static final int sdta = 0x7F070002;
    }

    public static final class string {
        public static final int app_name = 0x7F080000;
        public static final int dialog_app_update_label = 0x7F080001;
        public static final int dialog_app_update_later_label = 0x7F080002;
        public static final int dialog_app_update_message_mand = 0x7F080003;
        public static final int dialog_app_update_message_opt = 0x7F080004;
        public static final int dialog_confirm = 0x7F080005;
        public static final int dialog_error_cancel = 0x7F080006;
        public static final int dialog_error_settings_detail = 0x7F080007;
        public static final int dialog_error_smart_card_service = 0x7F080008;
        public static final int dialog_error_usim_service = 0x7F080009;
        public static final int dialog_error_usimskt_agent_service = 0x7F08000A;
        public static final int dialog_expression_1 = 0x7F08000B;
        public static final int dialog_expression_2 = 0x7F08000C;
        public static final int dialog_expression_3 = 0x7F08000D;
        public static final int dialog_expression_4 = 0x7F08000E;
        public static final int dialog_expression_5 = 0x7F08000F;
        public static final int dialog_expression_6 = 0x7F080010;
        public static final int dialog_expression_7 = 0x7F080011;
        public static final int dialog_expression_8 = 0x7F080012;
        public static final int dialog_install = 0x7F080013;
        public static final int dialog_kt_usim_desc = 0x7F080014;
        public static final int dialog_kt_usim_title = 0x7F080015;
        public static final int dialog_later = 0x7F080016;
        public static final int dialog_lgu_auth_desc = 0x7F080017;
        public static final int dialog_lgu_auth_title = 0x7F080018;
        public static final int dialog_title = 0x7F080019;
        public static final int dialog_tsm_desc = 0x7F08001A;
        public static final int dialog_tsm_title = 0x7F08001B;
        public static final int hello_world = 0x7F08001C;
        public static final int image_toast_text = 0x7F08001D;
        public static final int kt_aid_key = 0x7F08001E;
        public static final int kt_ufin_key_real = 0x7F08001F;
        public static final int kt_ufin_key_test = 0x7F080020;
        public static final int net_error_app_modified = 0x7F080021;
        public static final int net_error_app_modified_check = 0x7F080022;
        public static final int net_error_check_srk_fail = 0x7F080023;
        public static final int net_error_decryption = 0x7F080024;
        public static final int net_error_device_rootting = 0x7F080025;
        public static final int net_error_expiration = 0x7F080026;
        public static final int net_error_gen_srk = 0x7F080027;
        public static final int net_error_inner_system = 0x7F080028;
        public static final int net_error_inqury_srk_fail = 0x7F080029;
        public static final int net_error_invalid_query = 0x7F08002A;
        public static final int net_error_unknown = 0x7F08002B;
        public static final int net_error_version_not_exist = 0x7F08002C;
        public static final int service_name_kb = 0x7F08002D;
        public static final int url = 0x7F08002E;
        public static final int version_name = 0x7F08002F;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7F090000;
        public static final int AppTheme = 0x7F090001;
    }

}
