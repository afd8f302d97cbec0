package com.cydator.aviator;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int background = 2131034141;
        public static int bkash_color = 2131034146;
        public static int black = 2131034147;
        public static int bottom_color_select = 2131034148;
        public static int colorPrimaryDark = 2131034165;
        public static int gray = 2131034223;
        public static int gray_light = 2131034224;
        public static int gray_very_light = 2131034225;
        public static int green = 2131034226;
        public static int ic_launcher_background = 2131034229;
        public static int light_mount_pink = 2131034230;
        public static int light_pink = 2131034231;
        public static int light_pink_color = 2131034232;
        public static int nagad_color = 2131034857;
        public static int new_colorPrimaryDark = 2131034858;
        public static int new_green = 2131034859;
        public static int new_red = 2131034860;
        public static int red = 2131034871;
        public static int result_page = 2131034872;
        public static int rush_green = 2131034875;
        public static int white = 2131034888;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int account_page_devider_bg = 2131165303;
        public static int add_cash_outline = 2131165304;
        public static int add_cash_wallet = 2131165305;
        public static int add_logo_selector = 2131165306;
        public static int airtel_logo = 2131165307;
        public static int amount_button_green_bg = 2131165308;
        public static int avaitor_logo = 2131165309;
        public static int aviator_game = 2131165312;
        public static int bkash_logo = 2131165313;
        public static int bkash_with_name = 2131165314;
        public static int border_for_withdraw = 2131165315;
        public static int bottom_cancel = 2131165316;
        public static int bottom_nav_item_background = 2131165317;
        public static int box_selected = 2131165318;
        public static int button_green_bg = 2131165327;
        public static int checked = 2131165328;
        public static int dash_indicator = 2131165348;
        public static int dashed_round_background = 2131165349;
        public static int default_avater = 2131165350;
        public static int default_image = 2131165351;
        public static int deposit_limit_error_bg = 2131165352;
        public static int download_icon = 2131165358;
        public static int friends = 2131165359;
        public static int fruit_ninja_logo = 2131165360;
        public static int game_console = 2131165361;
        public static int game_console_fill = 2131165362;
        public static int gift_box = 2131165363;
        public static int green_dot = 2131165366;
        public static int home_filled = 2131165367;
        public static int home_logo_selector = 2131165368;
        public static int home_outline = 2131165369;
        public static int home_page_player_online_bg = 2131165370;
        public static int home_tournament_bg = 2131165371;
        public static int ic_baseline_add_24 = 2131165373;
        public static int ic_baseline_arrow_forward_ios_24 = 2131165374;
        public static int ic_baseline_edit_24 = 2131165375;
        public static int ic_baseline_file_copy_24 = 2131165376;
        public static int ic_baseline_history_24 = 2131165377;
        public static int knife_hit_logo = 2131165392;
        public static int log_out = 2131165393;
        public static int login_number_bg = 2131165394;
        public static int ludo_logo = 2131165395;
        public static int msl_logo = 2131165418;
        public static int nagad = 2131165456;
        public static int nagad_only_logo = 2131165457;
        public static int offer_percentage = 2131165471;
        public static int own_refer_rank_bg = 2131165472;
        public static int payment_select_bg = 2131165473;
        public static int person_outline = 2131165474;
        public static int plus = 2131165475;
        public static int popup_bg = 2131165476;
        public static int popup_round_corner = 2131165477;
        public static int refer_logo_selector = 2131165478;
        public static int refer_mike_fill = 2131165479;
        public static int refer_mike_outline = 2131165480;
        public static int select_amount_applied_offer_round_bg = 2131165481;
        public static int select_amount_round_bg = 2131165482;
        public static int select_payment_offer_bg = 2131165483;
        public static int select_pre_amount_bg = 2131165484;
        public static int setting = 2131165485;
        public static int settings_logo_selector = 2131165486;
        public static int share = 2131165487;
        public static int speed_ludo_logo = 2131165488;
        public static int src_assets_fairplay_shield = 2131165489;
        public static int src_assets_fairplay_shield_game = 2131165490;
        public static int src_assets_ic_block_with_border = 2131165491;
        public static int src_assets_ic_group_3_user_24 = 2131165492;
        public static int src_assets_ic_hacker = 2131165493;
        public static int star_trophy = 2131165494;
        public static int taka_logo = 2131165495;
        public static int taka_single = 2131165496;
        public static int telegram = 2131165497;
        public static int telegram_banner_bg = 2131165498;
        public static int tezz_ludo_logo = 2131165500;
        public static int tournament_text_bg = 2131165503;
        public static int update_image = 2131165504;
        public static int verified = 2131165505;
        public static int wallet = 2131165506;
        public static int wallet_add_button_green_bg = 2131165507;
        public static int wallet_fill = 2131165508;
        public static int wallet_outline = 2131165509;
        public static int wallet_page_bg = 2131165510;
        public static int wallet_shield = 2131165511;
        public static int wallet_withdraw_button_bg = 2131165512;
        public static int whatsapp = 2131165513;
    }

    public static final class id {
        private id() {
        }

        public static int aaa = 2131296270;
        public static int add_cash = 2131296328;
        public static int add_money = 2131296329;
        public static int add_money_section = 2131296330;
        public static int all_rules = 2131296337;
        public static int all_tournament = 2131296338;
        public static int all_transaction = 2131296339;
        public static int amount = 2131296341;
        public static int app_bar = 2131296346;
        public static int appbar = 2131296347;
        public static int back_to_wallet = 2131296356;
        public static int battle_count = 2131296359;
        public static int bkash_cashout_method = 2131296363;
        public static int body = 2131296365;
        public static int bonus = 2131296366;
        public static int bottom_navigation = 2131296368;
        public static int btn_txt = 2131296378;
        public static int cancel = 2131296382;
        public static int cash_icon = 2131296385;
        public static int change_number = 2131296394;
        public static int change_op = 2131296395;
        public static int charge = 2131296396;
        public static int checkbox = 2131296397;
        public static int close_payment_popup = 2131296405;
        public static int confirm = 2131296409;
        public static int confirm_password = 2131296411;
        public static int date = 2131296427;
        public static int deposit_cash = 2131296435;
        public static int deposit_cash_layout = 2131296436;
        public static int details = 2131296442;
        public static int divider = 2131296452;
        public static int dot_layout = 2131296453;
        public static int download_now = 2131296454;
        public static int download_progress = 2131296455;
        public static int download_progress_layout = 2131296456;
        public static int edit_profile = 2131296471;
        public static int error_section = 2131296480;
        public static int extra_bonus_amount = 2131296484;
        public static int fair_play = 2131296486;
        public static int forgot_password = 2131296500;
        public static int frame = 2131296502;
        public static int get_otp = 2131296505;
        public static int hello_nice_click = 2131296516;
        public static int home = 2131296518;
        public static int home_profile_layout = 2131296520;
        public static int id_edit = 2131296526;
        public static int image = 2131296530;
        public static int in_out = 2131296532;
        public static int join_button = 2131296540;
        public static int join_telegram = 2131296541;
        public static int level = 2131296549;
        public static int list = 2131296554;
        public static int log_out = 2131296557;
        public static int login_number_pass = 2131296558;
        public static int login_number_txt = 2131296559;
        public static int login_progress = 2131296560;
        public static int lottieBorder = 2131296561;
        public static int ludo_icon_2 = 2131296563;
        public static int ludo_main_sec = 2131296564;
        public static int main = 2131296566;
        public static int main_layout = 2131296567;
        public static int manage_account = 2131296568;
        public static int message = 2131296594;
        public static int method = 2131296595;
        public static int minimum_payment_error = 2131296598;
        public static int money = 2131296599;
        public static int money_section_account = 2131296600;
        public static int nagad_cashout_method = 2131296632;
        public static int nagad_logo = 2131296633;
        public static int nagad_number = 2131296634;
        public static int nagad_payment_method = 2131296635;
        public static int name = 2131296636;
        public static int name_edit = 2131296637;
        public static int name_section = 2131296638;
        public static int nick_name = 2131296649;
        public static int no_pending = 2131296652;
        public static int no_pending_txt = 2131296653;
        public static int number = 2131296660;
        public static int number_copy = 2131296661;
        public static int offer_applied_animation = 2131296663;
        public static int offer_section = 2131296664;
        public static int offer_section_txt = 2131296665;
        public static int onlineDot = 2131296668;
        public static int online_player_section = 2131296669;
        public static int op_image = 2131296670;
        public static int op_section = 2131296671;
        public static int otp_box_1 = 2131296686;
        public static int otp_box_2 = 2131296687;
        public static int otp_box_3 = 2131296688;
        public static int otp_box_4 = 2131296689;
        public static int otp_section = 2131296690;
        public static int password = 2131296700;
        public static int password_login = 2131296701;
        public static int password_section = 2131296702;
        public static int payment_error = 2131296706;
        public static int payment_info_layout = 2131296707;
        public static int payment_method = 2131296708;
        public static int payment_money = 2131296709;
        public static int payment_offer = 2131296710;
        public static int phone_number = 2131296713;
        public static int phone_number_section = 2131296714;
        public static int player_online = 2131296716;
        public static int position = 2131296717;
        public static int proceed_add_Cash = 2131296720;
        public static int profile = 2131296721;
        public static int profile_amount = 2131296722;
        public static int profile_id = 2131296723;
        public static int profile_image = 2131296724;
        public static int profile_image_Section = 2131296725;
        public static int profile_name = 2131296726;
        public static int profile_request = 2131296727;
        public static int profile_section = 2131296728;
        public static int profile_taka = 2131296729;
        public static int progress = 2131296730;
        public static int progressBar = 2131296731;
        public static int progress_txt = 2131296734;
        public static int refer = 2131296738;
        public static int refer_code = 2131296739;
        public static int refer_code_copy = 2131296740;
        public static int refer_code_copy_title = 2131296741;
        public static int section_info = 2131296772;
        public static int setting_button = 2131296776;
        public static int share_btn = 2131296777;
        public static int share_others = 2131296778;
        public static int share_whatsapp = 2131296779;
        public static int shield = 2131296782;
        public static int show_body = 2131296787;
        public static int status = 2131296816;
        public static int sub_title = 2131296819;
        public static int submit_otp = 2131296822;
        public static int telegram_icon = 2131296838;
        public static int time = 2131296855;
        public static int timer = 2131296856;
        public static int title = 2131296857;
        public static int toolbar = 2131296861;
        public static int topbar = 2131296864;
        public static int total = 2131296865;
        public static int total_amount = 2131296866;
        public static int total_money = 2131296867;
        public static int transaction_history = 2131296869;
        public static int transaction_id = 2131296870;
        public static int transfer_amount = 2131296871;
        public static int transfer_charge = 2131296872;
        public static int trnx_id = 2131296881;
        public static int txt_type = 2131296882;
        public static int update = 2131296887;
        public static int update_profile = 2131296888;
        public static int update_profile_title = 2131296889;
        public static int userCountTextView = 2131296891;
        public static int user_support = 2131296892;
        public static int verify_otp = 2131296893;
        public static int version = 2131296894;
        public static int version_code = 2131296895;
        public static int version_date = 2131296896;
        public static int wallet = 2131296906;
        public static int webview = 2131296907;
        public static int whats_new = 2131296909;
        public static int winning_money = 2131296911;
        public static int withdraw_history = 2131296914;
        public static int withdraw_id = 2131296915;
        public static int withdraw_list = 2131296916;
        public static int withdraw_money = 2131296917;
        public static int withdraw_refresh = 2131296918;
        public static int withdraw_request = 2131296919;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_account_page = 2131492892;
        public static int activity_aviator_game_view = 2131492893;
        public static int activity_bkash_manual_payment = 2131492894;
        public static int activity_block_user = 2131492895;
        public static int activity_download_update = 2131492896;
        public static int activity_edit_profile = 2131492897;
        public static int activity_login = 2131492898;
        public static int activity_main = 2131492899;
        public static int activity_nagad_manual_payment = 2131492900;
        public static int activity_payment_done = 2131492901;
        public static int activity_profile_update = 2131492902;
        public static int activity_select_amount = 2131492903;
        public static int activity_select_bkash_withdraw_number = 2131492904;
        public static int activity_select_nagad_withdraw_number = 2131492905;
        public static int activity_select_payment_method = 2131492906;
        public static int activity_setting_home = 2131492907;
        public static int activity_splash_screen = 2131492908;
        public static int activity_transaction_details = 2131492909;
        public static int activity_transaction_list = 2131492910;
        public static int activity_win_vibe_fair_play = 2131492911;
        public static int activity_withdraw = 2131492912;
        public static int activity_withdraw_done = 2131492913;
        public static int activity_withdraw_process = 2131492914;
        public static int activity_withdrawh_hstory = 2131492915;
        public static int download_update_complete_dailog = 2131492934;
        public static int fragment_account = 2131492935;
        public static int fragment_home = 2131492936;
        public static int fragment_how_to_refer = 2131492937;
        public static int fragment_refer_home = 2131492938;
        public static int otp_limit_dailog = 2131492996;
        public static int pause_dailog = 2131492997;
        public static int progress_bar = 2131492998;
        public static int single_money_layout = 2131493002;
        public static int single_refer_rule_layout = 2131493003;
        public static int single_transaction_layout = 2131493004;
        public static int single_withdraw_layout = 2131493005;
        public static int withdraw_time_popup = 2131493007;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;
    }

    public static final class menu {
        private menu() {
        }

        public static int bottom_navigation_menu = 2131623936;
    }

    public static final class raw {
        private raw() {
        }

        public static int avatar_social_proofing = 2131820544;
        public static int check_mark_green_lottie = 2131820545;
        public static int offer_applied_bg_lottie = 2131820548;
        public static int offer_card_lottie = 2131820549;
    }

    public static final class string {
        private string() {
        }

        public static int add_cash = 2131886107;
        public static int app_name = 2131886111;
        public static int back_to_wallet = 2131886113;
        public static int banned = 2131886114;
        public static int battle_pay = 2131886115;
        public static int change = 2131886122;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886127;
        public static int com_google_firebase_crashlytics_version_control_info = 2131886128;
        public static int confirm_password = 2131886147;
        public static int default_web_client_id = 2131886149;
        public static int demo_name = 2131886150;
        public static int demo_number = 2131886151;
        public static int deposit_cash = 2131886152;
        public static int deposit_id = 2131886153;
        public static int deposit_method = 2131886154;
        public static int deposit_successful = 2131886155;
        public static int edit_profile = 2131886156;
        public static int enter_new_password = 2131886157;
        public static int enter_pass_title = 2131886158;
        public static int enter_your_name = 2131886159;
        public static int firebase_database_url = 2131886169;
        public static int forgot_password = 2131886170;
        public static int gcm_defaultSenderId = 2131886171;
        public static int google_api_key = 2131886172;
        public static int google_app_id = 2131886173;
        public static int google_crash_reporting_api_key = 2131886174;
        public static int google_storage_bucket = 2131886175;
        public static int hello_blank_fragment = 2131886176;
        public static int home = 2131886178;
        public static int life_winning = 2131886181;
        public static int login = 2131886182;
        public static int money_rex = 2131886221;
        public static int notification_channel_id = 2131886284;
        public static int otp_login = 2131886285;
        public static int policy_text = 2131886291;
        public static int proceed_to_add_cash = 2131886292;
        public static int project_id = 2131886293;
        public static int save_profile = 2131886294;
        public static int set_password = 2131886299;
        public static int sms_sent_to = 2131886302;
        public static int sub_account = 2131886304;
        public static int the_minimum_amount_is_30_taka = 2131886305;
        public static int total_amount = 2131886306;
        public static int total_deposit = 2131886307;
        public static int transaction_title = 2131886308;
        public static int transfer_amount = 2131886309;
        public static int update = 2131886310;
        public static int update_now = 2131886311;
        public static int update_your_information = 2131886312;
        public static int winning_balance = 2131886313;
        public static int withdraw = 2131886314;
        public static int withdraw_done_title = 2131886315;
        public static int withdraw_history = 2131886316;
        public static int withdraw_id = 2131886317;
        public static int withdraw_method = 2131886318;
        public static int withdraw_suc_title = 2131886319;
        public static int withdraw_title = 2131886320;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131951627;
        public static int BottomNavigationTextAppearance = 2131951904;
        public static int roundCornerImage = 2131952735;
        public static int select_amount = 2131952736;
        public static int splash_screen = 2131952737;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int filepaths = 2132082690;
    }

    public static final class font {
        private font() {
        }

        public static int montserrat_extra_bold = 2131230720;
        public static int montserrat_medium = 2131230721;
        public static int ninja = 2131230722;
        public static int opensans_regular = 2131230723;
        public static int rubik = 2131230724;
        public static int rubik_black = 2131230725;
        public static int rubik_bold = 2131230726;
        public static int rubik_medium = 2131230727;
    }
}
