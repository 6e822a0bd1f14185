/*
 * Holds int identifier constants for string resources, grouped in the nested StringIds class, with
 * a second nested class named string that exposes one of them under another path. Every field is a
 * static final int set from a literal or from another such constant, so Java treats each one as a
 * compile-time constant. Callers copy these values into their own compiled code, and they can use
 * them as switch case labels. There are no methods, no shared mutable state and no required order
 * of calls; callers read the fields directly. Because values are copied into callers, a changed
 * number here only reaches a caller once that caller is recompiled.
 */
package com.tallalia.resources;

/**
 * Acts only as a namespace: it declares no fields or methods of its own, and every constant lives
 * in one of its two nested classes, reached as ResourceIds.StringIds.name or
 * ResourceIds.string.name.
 */
public final class ResourceIds {

	/**
	 * String resource ids.
	 */
	public static final class StringIds {
		/**
		 * The abc_ entries from here through abc_toolbar_collapse_description run without gaps
		 * from 0x7f0b0002 to 0x7f0b001c, each one greater than the one before. That is 0x1c - 0x2
		 * + 1 = 27 values for the 27 fields declared, so a new entry cannot be inserted in this
		 * run without moving the numbers after it.
		 */
		public static final int abc_action_bar_home_description = 0x7f0b0002;
		public static final int abc_action_bar_up_description = 0x7f0b0003;
		public static final int abc_action_menu_overflow_description = 0x7f0b0004;
		public static final int abc_action_mode_done = 0x7f0b0005;
		public static final int abc_activity_chooser_view_see_all = 0x7f0b0006;
		public static final int abc_activitychooserview_choose_application = 0x7f0b0007;
		public static final int abc_capital_off = 0x7f0b0008;
		public static final int abc_capital_on = 0x7f0b0009;
		public static final int abc_menu_alt_shortcut_label = 0x7f0b000a;
		public static final int abc_menu_ctrl_shortcut_label = 0x7f0b000b;
		public static final int abc_menu_delete_shortcut_label = 0x7f0b000c;
		public static final int abc_menu_enter_shortcut_label = 0x7f0b000d;
		public static final int abc_menu_function_shortcut_label = 0x7f0b000e;
		public static final int abc_menu_meta_shortcut_label = 0x7f0b000f;
		public static final int abc_menu_shift_shortcut_label = 0x7f0b0010;
		public static final int abc_menu_space_shortcut_label = 0x7f0b0011;
		public static final int abc_menu_sym_shortcut_label = 0x7f0b0012;
		public static final int abc_prepend_shortcut_label = 0x7f0b0013;
		public static final int abc_search_hint = 0x7f0b0014;
		public static final int abc_searchview_description_clear = 0x7f0b0015;
		public static final int abc_searchview_description_query = 0x7f0b0016;
		public static final int abc_searchview_description_search = 0x7f0b0017;
		public static final int abc_searchview_description_submit = 0x7f0b0018;
		public static final int abc_searchview_description_voice = 0x7f0b0019;
		public static final int abc_shareactionprovider_share_with = 0x7f0b001a;
		public static final int abc_shareactionprovider_share_with_application = 0x7f0b001b;
		public static final int abc_toolbar_collapse_description = 0x7f0b001c;
		/**
		 * From here on the numbers are neither contiguous nor in declaration order. For example,
		 * this 0x7f0b01f8 is followed by 0x7f0b0201, and the next field then drops back to
		 * 0x7f0b01ff. Code that looks up a field by its value cannot rely on the ids being sorted
		 * or dense.
		 */
		public static final int search_menu_title = 0x7f0b01f8;
		public static final int status_bar_notification_info_overflow = 0x7f0b0201;
		
		/**
		 * 0x7f0b01ff falls numerically between the two ids declared just above it, 0x7f0b01f8 and
		 * 0x7f0b0201, although it is declared after both.
		 */
		public static final int sponsored_txt = 0x7f0b01ff;
		
		/**
		 * Stands alone between the general strings and the junk_ group; its value 0x7f0b0057 is
		 * far below the junk_ range, which begins at 0x7f0b009e.
		 */
		public static final int clear_now = 0x7f0b0057;
		
		/**
		 * Starts the long junk_ block, whose ids lie between 0x7f0b009e and 0x7f0b016b.
		 * Declaration order does not follow value order here.
		 */
		public static final int bad_file = 0x7f0b003c;
		public static final int junk_cache_junk = 0x7f0b00ba;
		public static final int junk_cache_name = 0x7f0b00bb;
		public static final int junk_cleanmaster = 0x7f0b00c4;
		public static final int junk_crossField = 0x7f0b00c7;
		public static final int junk_debug_cache = 0x7f0b00cd;
		public static final int junk_dena_co_ltd = 0x7f0b00d0;
		public static final int junk_empty_folder = 0x7f0b00d4;
		public static final int junk_es_file_explorer = 0x7f0b00d5;
		public static final int junk_gaode_map = 0x7f0b00e5;
		/**
		 * Declared after junk_gaode_map but numbered lower: 0x7f0b00e2 against 0x7f0b00e5. This is
		 * one case of the unsorted order described above.
		 */
		public static final int junk_game6677 = 0x7f0b00e2;
		public static final int junk_game_cache = 0x7f0b00e3;
		public static final int junk_avl = 0x7f0b00b5;	
		public static final int junk_fantasyland = 0x7f0b00d8;
		public static final int junk_glu_gwallet_residual = 0x7f0b00e6;	
		public static final int junk_go_sms = 0x7f0b00e8;
		public static final int junk_hero_craft = 0x7f0b00ed;
		public static final int junk_image_cache_name = 0x7f0b00f6;
		public static final int junk_advice = 0x7f0b00b1;
		public static final int junk_clean = 0x7f0b00c2;
		public static final int junk_memory_boost = 0x7f0b010e;		
		public static final int junk_mojang_ab = 0x7f0b0114;		
		public static final int junk_record_overtime = 0x7f0b0130;
		public static final int junk_thumbnails_folder = 0x7f0b0153;
		public static final int junk_unity_3d_folder = 0x7f0b015e;
		public static final int junk_obsolete_apks = 0x7f0b011c;
		public static final int junk_recruit_holdings = 0x7f0b0131;
		public static final int junk_mi_log_cache = 0x7f0b010f;
		/**
		 * The missing spaces around the equals sign, here and in later lines, have no effect; the
		 * field is a compile-time constant like the others.
		 */
		public static final int junk_greenlife_apps=0x7f0b00ea;
		public static final int junk_plant_vs_zombies=0x7f0b0125;
		public static final int junk_video_cache_name = 0x7f0b0161;
		public static final int junk_gameloft_game_cache = 0x7f0b00e4;
		public static final int junk_test_data_cache = 0x7f0b0152;
		public static final int junk_seeker_ggame = 0x7f0b013c;
		public static final int junk_uninstall_app = 0x7f0b015c;
		public static final int junk_opera_browser = 0x7f0b0121;
		public static final int junk_tencent_game_residual = 0x7f0b0151;
		public static final int junk_history_cache = 0x7f0b00f2;
		public static final int junk_iu_game_residual = 0x7f0b00f7;
		public static final int junk_play_crab_game_residual = 0x7f0b0126;
		public static final int junk_kongregate = 0x7f0b0103;
		public static final int junk_tencent_game = 0x7f0b014f;
		public static final int junk_tiny_scanner_residual = 0x7f0b0154;
		public static final int junk_popcap = 0x7f0b012a;
		public static final int junk_tencent_game_cache = 0x7f0b0150;
		public static final int junk_qq_game = 0x7f0b012e;
		public static final int junk_herocraft_residual = 0x7f0b00ee;
		public static final int junk_weckj_game_residual = 0x7f0b0162;
		public static final int junk_tuyoo_game_residual = 0x7f0b015a;
		public static final int junk_boyaa_game = 0x7f0b00b8;
		public static final int junk_yandex_navigator_residual = 0x7f0b0167;
		public static final int junk_photo_grid = 0x7f0b0124;
		public static final int junk_pokercity_residual = 0x7f0b0129;
		public static final int junk_fifa_residual = 0x7f0b00db;
		public static final int junk_g5e_games = 0x7f0b00e0;
		public static final int junk_soul_hunters_residual = 0x7f0b0144;
		public static final int junk_yiya_education_residual = 0x7f0b0168;
		public static final int junk_mynet_haber = 0x7f0b0117;
		public static final int junk_spil_games_residual = 0x7f0b0145;
		public static final int junk_weplay_game_cache = 0x7f0b0163;
		/**
		 * Despite the leading word residual, this is an ordinary id in the same range, 0x7f0b0133,
		 * and it is treated no differently from the fields around it.
		 */
		public static final int junk_residual_360 = 0x7f0b0133;
		public static final int junk_kof97 = 0x7f0b0102;
		public static final int junk_pocketgems = 0x7f0b0128;
		public static final int junk_township_residual = 0x7f0b0157;
		public static final int junk_degoo_game_cache = 0x7f0b00ce;
		public static final int junk_netease_game = 0x7f0b0118;
		public static final int junk_degoo_game_residual = 0x7f0b00cf;
		public static final int junk_ai_factory_games = 0x7f0b00b2;
		public static final int junk_lakoo_game_residual = 0x7f0b0104;	
		public static final int junk_joym_game = 0x7f0b00f9;
		public static final int junk_aura_game_cache = 0x7f0b00b4;
		public static final int junk_moqikaka = 0x7f0b0116;
		public static final int junk_magmic_game = 0x7f0b010b;
		public static final int junk_mismarcadores = 0x7f0b0110;
		public static final int junk_hilik_game_residual = 0x7f0b00f1;
		public static final int junk_locojoy_game = 0x7f0b0108;		
		public static final int junk_hi_kitties = 0x7f0b00f0;
		public static final int junk_mobage_game = 0x7f0b0111;
		public static final int junk_tjxm_game = 0x7f0b0155;
		public static final int junk_one_dict = 0x7f0b011e;
		public static final int junk_zeptolab = 0x7f0b016a;
		public static final int junk_liaapps = 0x7f0b0106;
		public static final int junk_camCard = 0x7f0b00bc;
		public static final int junk_joyce_game_residual = 0x7f0b00f8;		
		public static final int junk_northPark = 0x7f0b011a;
		public static final int junk_spore_miracle_game_residual = 0x7f0b0146;
		public static final int junk_tap4fun_games = 0x7f0b014c;
		public static final int junk_draw_a_stickman = 0x7f0b00d2;
		public static final int junk_budge_Studios = 0x7f0b00b9;
		public static final int junk_fishing_joy = 0x7f0b00dc;
		public static final int junk_qianxun = 0x7f0b012b;
		public static final int junk_Vital_Games = 0x7f0b00ad;
		public static final int junk_city_maps_togo = 0x7f0b00c0;		
		public static final int junk_go_Keyboard_Dev_Team = 0x7f0b00e7;
		public static final int junk_cyou = 0x7f0b00cb;	
	    /**
	     * Only the indentation changes from this line on; the fields keep the same modifiers and
	     * the same kind of value.
	     */
	    public static final int junk_mapbarMap = 0x7f0b010d;
	    public static final int junk_fishing_people = 0x7f0b00de;
	    public static final int junk_camel_games = 0x7f0b00bd;
	    public static final int junk_soft_desktop = 0x7f0b0142;
	    public static final int junk_xunfeishuru = 0x7f0b0165;
	    public static final int junk_fishingjoy3 = 0x7f0b00df;	    
	    public static final int junk_trendmicro = 0x7f0b0158;
	    public static final int junk_starvision_cache = 0x7f0b0148;
	    public static final int junk_fishing_joy_2 = 0x7f0b00dd;
	    public static final int junk_bf_game = 0x7f0b00b7;
	    public static final int junk_xung_Le = 0x7f0b0166;
	    public static final int junk_zhuoyigame = 0x7f0b016b;	
	    public static final int junk_atlogis_map = 0x7f0b00b3;
	    public static final int junk_ubisoft_entertainment = 0x7f0b015b;
	    public static final int junk_mominis_residual = 0x7f0b0115;
	    public static final int junk_kobobooks = 0x7f0b0101;
	    public static final int junk_bear_infested = 0x7f0b00b6;	   
	    public static final int junk_superdream_info_company = 0x7f0b014a;
	    public static final int junk_colopl = 0x7f0b00c5;
	    public static final int junk_mobisystems_residual_files = 0x7f0b0112;
	    public static final int junk_com_pinger_textfree = 0x7f0b00c6;
	    public static final int junk_tempFiles = 0x7f0b014e;
	    /**
	     * Similar names here denote separate ids, not aliases. junk_junk_dena_co_ltd is
	     * 0x7f0b00fa, while junk_dena_co_ltd is 0x7f0b00d0. The same split holds for the
	     * greenlife_apps, hero_craft and play_scape pairs, which use 0x7f0b00fb against
	     * 0x7f0b00ea, 0x7f0b00fc against 0x7f0b00ed, and 0x7f0b00fd against 0x7f0b0127.
	     */
	    public static final int junk_junk_dena_co_ltd=0x7f0b00fa;
	    public static final int junk_junk_greenlife_apps=0x7f0b00fb;
	    public static final int junk_junk_play_scape=0x7f0b00fd;
	    /**
	     * The nested string class reads this value, so changing 0x7f0b00fe here changes
	     * ResourceIds.string.junk_junk_suffix too, in each caller recompiled after the change.
	     */
	    public static final int junk_junk_suffix =0x7f0b00fe;
	    public static final int junk_junk_hero_craft =0x7f0b00fc;
	    public static final int junk_happyelements=0x7f0b00eb;	
	    public static final int junk_smartstudy_Pinkfong=0x7f0b0140;
	    public static final int junk_sohunews=0x7f0b0143;
	    public static final int junk_clauncher_theme =0x7f0b00c1;
	    public static final int junk_launcher_91 =0x7f0b0105;
	    public static final int junk_neutroncode =0x7f0b0119;
	    public static final int junk_eastmoney =0x7f0b00d3;
	    public static final int junk_cat_Daddy_Games =0x7f0b00be;
	    public static final int junk_GameStar =0x7f0b00a4;
	    public static final int junk_mantano_sas =0x7f0b010c;
	    public static final int junk_BigFans_Studio =0x7f0b009e;
	    public static final int junk_rocketmind_games =0x7f0b0135;
	    public static final int junk_Video_Show =0x7f0b00ab;
	    public static final int junk_Video_Show_thumbnails =0x7f0b00ac;
	    public static final int junk_yodawnla_game_cache =0x7f0b0169;
	    public static final int junk_runtastic =0x7f0b0138;
	    public static final int junk_Kate =0x7f0b00a6;
	    public static final int junk_orange_game =0x7f0b0122;
	    public static final int junk_scoompa =0x7f0b0139;
	    public static final int junk_greenleaf_translator =0x7f0b00e9;
	    public static final int junk_hi_dogs =0x7f0b00ef;	
	    public static final int junk_telltale_games =0x7f0b014d;
	    public static final int junk_touchtao_game_residual =0x7f0b0156;
	    public static final int junk_ru_kuchaknig=0x7f0b0137;
	    public static final int junk_fc_nes_game=0x7f0b00d9;
	    public static final int junk_king2_game=0x7f0b0100;
	    public static final int junk_ssSDK=0x7f0b0147;
	    public static final int junk_iDOTOOLS=0x7f0b00f4;
	    public static final int junk_qq_game_residual=0x7f0b012f;
	    public static final int junk_g_gee_games=0x7f0b00e1;
	    public static final int junk_onenineeight_game=0x7f0b0120;
	    public static final int junk_ojsar=0x7f0b011d;
	    public static final int junk_tuomi_game=0x7f0b0159;
	    public static final int junk_daxin_residual=0x7f0b00cc;
	    public static final int junk_mof_game=0x7f0b0113;
	    /**
	     * An ordinary entry in the unsorted stretch; 0x7f0b00b0 is much lower than the ids of the
	     * fields declared just before it, such as 0x7f0b0113.
	     */
	    public static final int junk_ad_cache=0x7f0b00b0;
	    public static final int junk_qixiong_game_residual=0x7f0b012d;
	    public static final int junk_cutt_company=0x7f0b00ca;
	    public static final int junk_linekong_game=0x7f0b0107;
	    public static final int junk_securax_ltd=0x7f0b013b;
	    public static final int junk_venus_photo_editor=0x7f0b0160;
	    public static final int junk_mafengwo_mobile=0x7f0b010a;
	    public static final int junk_sdg_game=0x7f0b013a;
	    public static final int junk_cubicsparrow=0x7f0b00c8;
	    public static final int junk_heroIron=0x7f0b00ec;
	    public static final int junk_xun_lei=0x7f0b0164;
	    public static final int junk_dou_guo=0x7f0b00d1;
	    public static final int junk_onemore_game=0x7f0b011f;
	    /**
	     * Unlike the earlier junk_ entries, the fields from here to the end of the class rise in
	     * value with each line, from 0x7f0b009f up to 0x7f0b015f. A new id placed by value keeps
	     * that order.
	     */
	    public static final int junk_Cat_Studio=0x7f0b009f;
	    public static final int junk_Cootek=0x7f0b00a0;
	    public static final int junk_Droid_Studio_Game=0x7f0b00a1;
	    public static final int junk_Droidhen_Game=0x7f0b00a2;
	    public static final int junk_GOMO_Go=0x7f0b00a3;
	    public static final int junk_Handcent=0x7f0b00a5;
	    public static final int junk_PlayFlock_game=0x7f0b00a7;
	    public static final int junk_Pokercity=0x7f0b00a8;
	    public static final int junk_TweetCaster=0x7f0b00a9;
	    public static final int junk_UC_game=0x7f0b00aa;
	    public static final int junk_Youai=0x7f0b00ae;
	    public static final int junk_acer_inc=0x7f0b00af;
	    public static final int junk_cat_studio_hk_game=0x7f0b00bf;
	    /**
	     * 0x7f0b00c9 sits between junk_cat_studio_hk_game at 0x7f0b00bf and junk_ezweather_widget
	     * at 0x7f0b00d6, in keeping with the ascending run this line belongs to.
	     */
	    public static final int junk_customscan_title=0x7f0b00c9;
	    public static final int junk_ezweather_widget=0x7f0b00d6;
	    public static final int junk_factory_widgets=0x7f0b00d7;
	    public static final int junk_felink=0x7f0b00da;
	    public static final int junk_hot_school_game_residual=0x7f0b00f3;
	    public static final int junk_icloud_zone_cache=0x7f0b00f5;
	    public static final int junk_keep=0x7f0b00ff;
	    public static final int junk_logFiles=0x7f0b0109;
	    public static final int junk_nuan_new=0x7f0b011b;
	    public static final int junk_peak_games=0x7f0b0123;
	    public static final int junk_play_scape=0x7f0b0127;
	    public static final int junk_qihoo_software=0x7f0b012c;
	    public static final int junk_redisual_junk_files=0x7f0b0132;
	    public static final int junk_residual_zdworks=0x7f0b0134;
	    public static final int junk_royal_game_residual=0x7f0b0136;
	    public static final int junk_sinyee_residual=0x7f0b013d;
	    public static final int junk_sixseven_game_cache=0x7f0b013e;
	    public static final int junk_smart_mobile_app=0x7f0b013f;
	    public static final int junk_smilegate_megaport=0x7f0b0141;
	    public static final int junk_stove_platform_cache=0x7f0b0149;
	    /**
	     * 0x7f0b014b follows 0x7f0b0149 and precedes the last field's 0x7f0b015f, so the ascending
	     * order holds through the end of StringIds.
	     */
	    public static final int junk_system_cache=0x7f0b014b;
	    public static final int junk_useless_game_cache=0x7f0b015f;
	    
	}

	/**
	 * The lowercase class exposes a single id under a second access path. Its only field is set
	 * from a constant expression, so it is itself a compile-time constant equal to 0x7f0b00fe. As
	 * a result, ResourceIds.string.junk_junk_suffix and ResourceIds.StringIds.junk_junk_suffix can
	 * be used interchangeably. A switch that lists both as case labels would fail to compile,
	 * because the two labels have the same value.
	 */
	public static final class string {
		/**
		 * Copying the value from StringIds, rather than repeating the literal, keeps the two
		 * fields equal with a single number to edit. The initializer refers to a static final
		 * field of another nested class, so no class initialization order matters here: the
		 * compiler resolves it to 0x7f0b00fe.
		 */
		public static final int junk_junk_suffix = StringIds.junk_junk_suffix;
	}
}
