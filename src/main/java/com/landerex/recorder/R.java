package com.landerex.recorder;

public final class R {
    public static final class anim {
        public static final int msg_recorder_scale = 0x7f04000b;
        public static final int option_entry_from_bottom = 0x7f04000c;
        public static final int option_leave_from_bottom = 0x7f04000e;
        public static final int record_focus = 0x7f040014;
        public static final int record_node_alpha = 0x7f040015;
        public static final int zoom_in = 0x7f040030;
        public static final int zoom_out = 0x7f040031;
    }
    public static final class attr {
        public static final int gridColor = 0x7f010003;
        public static final int lineColor = 0x7f010002;
        /**  边框宽
         */
        public static final int lineWidth = 0x7f010004;
        /**  密码长度
         */
        public static final int passwordLength = 0x7f010005;
        public static final int passwordTransformation = 0x7f010006;
        /**  密码类型
         */
        public static final int passwordType = 0x7f010007;
        public static final int textColor = 0x7f010000;
        public static final int textSize = 0x7f010001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0b0000;
        public static final int activity_vertical_margin = 0x7f0b0001;
    }
    public static final class drawable {
        public static final int biaoqing = 0x7f020044;
        public static final int btn_lightgreen_bg = 0x7f020087;
        public static final int btn_recorder_delete = 0x7f020094;
        public static final int btn_recorder_flashlight = 0x7f020095;
        public static final int btn_recorder_frontcamera = 0x7f020096;
        public static final int btn_recorder_import = 0x7f020097;
        public static final int btn_recorder_next = 0x7f020098;
        public static final int btn_recorder_video_text = 0x7f020099;
        public static final int button_globaldialog = 0x7f0200be;
        public static final int button_status_color = 0x7f0200c0;
        public static final int ic_gps_location = 0x7f0201aa;
        public static final int ic_launcher = 0x7f0201b0;
        public static final int icn_change_view = 0x7f0201cd;
        public static final int icn_change_view_pressed = 0x7f0201ce;
        public static final int icn_flashlight_off = 0x7f0201cf;
        public static final int icn_flashlight_on = 0x7f0201d0;
        public static final int learn_recorder_video = 0x7f020221;
        public static final int line_point = 0x7f02022d;
        public static final int ling = 0x7f02022e;
        public static final int msg_recorder_bg = 0x7f020262;
        public static final int msg_recorder_down = 0x7f020263;
        public static final int msg_recorder_handle = 0x7f020264;
        public static final int msg_recorder_node = 0x7f020265;
        public static final int msg_recorder_tip = 0x7f020266;
        public static final int msg_recorder_tip_ic = 0x7f020267;
        public static final int mypic = 0x7f02026b;
        public static final int recorder_success_progress = 0x7f0202ec;
        public static final int seekbar = 0x7f02030d;
        public static final int top_btnback = 0x7f02036c;
        public static final int vdieo_preview_close = 0x7f02040f;
        public static final int vdieo_preview_commit = 0x7f020410;
        public static final int video_btn_big = 0x7f020411;
        public static final int video_btn_down = 0x7f020412;
        public static final int video_btn_on = 0x7f020413;
        public static final int video_btn_small = 0x7f020414;
        public static final int video_checkbox = 0x7f020415;
        public static final int video_checkbox_off = 0x7f020416;
        public static final int video_checkbox_on = 0x7f020417;
        public static final int video_close = 0x7f020418;
        public static final int video_default = 0x7f020419;
        public static final int video_delete_default = 0x7f02041a;
        public static final int video_delete_pressed = 0x7f02041b;
        public static final int video_focus = 0x7f02041c;
        public static final int video_import = 0x7f02041d;
        public static final int video_import_default = 0x7f02041e;
        public static final int video_import_ok = 0x7f02041f;
        public static final int video_line01 = 0x7f020420;
        public static final int video_line02 = 0x7f020421;
        public static final int video_ok = 0x7f020422;
        public static final int video_pause = 0x7f020423;
        public static final int video_play_ic = 0x7f020424;
        public static final int video_recording = 0x7f020425;
    }
    public static final class id {
        public static final int SCROLLER_ID = 0x7f0a0555;
        public static final int bottom_layout = 0x7f0a06b3;
        public static final int commit_video = 0x7f0a04d6;
        public static final int gallery_item_video_image = 0x7f0a06ad;
        public static final int global_dialog_title = 0x7f0a0554;
        public static final int grid_video_images = 0x7f0a04c5;
        public static final int inputView = 0x7f0a055a;
        public static final int learn_recorder_recording = 0x7f0a04de;
        public static final int line_hori_center = 0x7f0a0558;
        public static final int numberPassword = 0x7f0a0000;
        public static final int play_btn = 0x7f0a06b4;
        public static final int play_btn_center = 0x7f0a06b1;
        public static final int play_btn_center_parent = 0x7f0a06af;
        public static final int play_time = 0x7f0a06b5;
        public static final int praise_list = 0x7f0a01dd;
        public static final int praise_rela = 0x7f0a01dc;
        public static final int preview_video = 0x7f0a04d1;
        public static final int preview_video_image = 0x7f0a04d2;
        public static final int preview_video_parent = 0x7f0a04d0;
        public static final int previre_play = 0x7f0a04d3;
        public static final int record_focusing = 0x7f0a04dd;
        public static final int recorder_bottom = 0x7f0a04bd;
        public static final int recorder_cancel = 0x7f0a04db;
        public static final int recorder_close = 0x7f0a04d8;
        public static final int recorder_flashlight = 0x7f0a04da;
        public static final int recorder_flashlight_parent = 0x7f0a04d7;
        public static final int recorder_frontcamera = 0x7f0a04d9;
        public static final int recorder_next = 0x7f0a04c0;
        public static final int recorder_progress = 0x7f0a04be;
        public static final int recorder_progress_progressbar = 0x7f0a03b4;
        public static final int recorder_progress_progresstext = 0x7f0a03b5;
        public static final int recorder_progress_text = 0x7f0a03b3;
        public static final int recorder_recording = 0x7f0a04bf;
        public static final int recorder_surface_parent = 0x7f0a04ba;
        public static final int recorder_video = 0x7f0a04dc;
        public static final int seekbar = 0x7f0a06b8;
        public static final int setting_account_bind_cancel = 0x7f0a0557;
        public static final int setting_account_bind_confirm = 0x7f0a0559;
        public static final int setting_account_bind_text = 0x7f0a0556;
        public static final int textPassword = 0x7f0a0001;
        public static final int textVisiblePassword = 0x7f0a0002;
        public static final int textWebPassword = 0x7f0a0003;
        public static final int total_time = 0x7f0a06b7;
        public static final int video_big_btn = 0x7f0a06b6;
        public static final int video_btexpressiondel = 0x7f0a04ce;
        public static final int video_btn_select_expression = 0x7f0a04cf;
        public static final int video_cover_iamge = 0x7f0a06b0;
        public static final int video_desc_text = 0x7f0a04c8;
        public static final int video_desc_text_num = 0x7f0a04c6;
        public static final int video_desc_text_pic = 0x7f0a04c7;
        public static final int video_expressiongrid = 0x7f0a04cd;
        public static final int video_expressionlayout = 0x7f0a04cc;
        public static final int video_location = 0x7f0a04c9;
        public static final int video_location_textView = 0x7f0a04ca;
        public static final int video_msg_recorder01 = 0x7f0a04bb;
        public static final int video_msg_recorder_content = 0x7f0a04c3;
        public static final int video_msg_recorder_imageview = 0x7f0a04bc;
        public static final int video_msg_recorder_parent = 0x7f0a04b9;
        public static final int video_msg_recorder_tip = 0x7f0a04c1;
        public static final int video_msg_recorder_tip_ic = 0x7f0a04c2;
        public static final int video_play_loading = 0x7f0a06b2;
        public static final int video_preview_close = 0x7f0a04d5;
        public static final int video_preview_top = 0x7f0a04d4;
        public static final int video_priview_01 = 0x7f0a04c4;
        public static final int video_recommend_checkbox = 0x7f0a04cb;
        public static final int videoview = 0x7f0a06ae;
        public static final int volumnView = 0x7f0a0722;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030065;
        public static final int activity_recorder_progress = 0x7f0300a4;
        public static final int activity_video_msg_recorder = 0x7f0300c3;
        public static final int activity_video_preview = 0x7f0300c4;
        public static final int activity_video_recorder = 0x7f0300c5;
        public static final int divider = 0x7f0300e3;
        public static final int global_dialog_tpl = 0x7f0300ea;
        public static final int gridpasswordview = 0x7f0300eb;
        public static final int textview = 0x7f030118;
        public static final int video_cover_item = 0x7f03013c;
        public static final int video_player = 0x7f03013d;
        public static final int video_player_big = 0x7f03013e;
        public static final int vv = 0x7f030163;
    }
    public static final class menu {
        public static final int main = 0x7f0d0005;
    }
    public static final class string {
        public static final int action_settings = 0x7f08000d;
        public static final int app_name = 0x7f080000;
        public static final int hello_world = 0x7f08000c;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090005;
        public static final int AppTheme = 0x7f090006;
        public static final int Dialog_loading = 0x7f090007;
        public static final int Dialog_loading_noDim = 0x7f090008;
        public static final int GridPasswordView = 0x7f090001;
        public static final int GridPasswordView_Divider = 0x7f090004;
        public static final int GridPasswordView_EditText = 0x7f090003;
        public static final int GridPasswordView_TextView = 0x7f090002;
    }
    public static final class styleable {
        public static final int gridPasswordView_gridColor = 3;
        public static final int gridPasswordView_lineColor = 2;
        public static final int gridPasswordView_lineWidth = 4;
        public static final int gridPasswordView_passwordLength = 5;
        public static final int gridPasswordView_passwordTransformation = 6;
        public static final int gridPasswordView_passwordType = 7;
        public static final int gridPasswordView_textColor = 0;
        public static final int gridPasswordView_textSize = 1;
        public static final int[] gridPasswordView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007
        };
    }
}
