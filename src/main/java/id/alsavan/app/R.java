package id.alsavan.app;

public final class R {
  private R() {
  }

  public static final class array {
    public static int activity = 2130903040;

    public static int education = 2130903041;

    public static int family_diabetes = 2130903042;

    public static int glucose_type = 2130903043;

    public static int health_tips = 2130903044;

    public static int income = 2130903045;

    public static int info_chair = 2130903046;

    public static int info_exercises = 2130903047;

    public static int info_ggl = 2130903048;

    public static int info_meds = 2130903049;

    public static int info_plate = 2130903050;

    public static int info_progression = 2130903051;

    public static int info_quit = 2130903052;

    public static int info_safety = 2130903053;

    public static int info_salt = 2130903054;

    public static int info_sleep = 2130903055;

    public static int info_stress = 2130903056;

    public static int info_swaps = 2130903057;

    public static int meal_names = 2130903058;

    public static int menu_low = 2130903059;

    public static int menu_medium = 2130903060;

    public static int sex = 2130903061;

    public static int smoking = 2130903062;

    public static int weekday_short = 2130903063;

    private array() {
    }
  }

  public static final class drawable {
    public static int brand_mark = 2131230799;

    public static int ic_notification = 2131230816;

    public static int launcher_foreground = 2131230818;

    public static int photo_assessment = 2131230832;

    public static int photo_family = 2131230833;

    public static int photo_hero = 2131230834;

    public static int photo_movement = 2131230835;

    public static int photo_nutrition = 2131230836;

    private drawable() {
    }
  }

  public static final class font {
    public static int plus_jakarta_sans = 2131296256;

    private font() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;

    private mipmap() {
    }
  }

  public static final class string {
    public static int account = 2131689499;

    public static int age_years_short = 2131689500;

    public static int ai_notice = 2131689501;

    public static int alert_bp_crisis = 2131689502;

    public static int alert_bp_crisis_text = 2131689503;

    public static int alert_bp_grade_1 = 2131689504;

    public static int alert_bp_grade_1_text = 2131689505;

    public static int alert_bp_grade_2 = 2131689506;

    public static int alert_bp_grade_2_text = 2131689507;

    public static int alert_central_obesity = 2131689508;

    public static int alert_central_obesity_text = 2131689509;

    public static int alert_cholesterol_high = 2131689510;

    public static int alert_cholesterol_high_text = 2131689511;

    public static int alert_findrisc_high = 2131689512;

    public static int alert_findrisc_high_text = 2131689513;

    public static int alert_findrisc_moderate = 2131689514;

    public static int alert_findrisc_moderate_text = 2131689515;

    public static int alert_glucose_diabetes_range = 2131689516;

    public static int alert_glucose_diabetes_range_text = 2131689517;

    public static int alert_glucose_low = 2131689518;

    public static int alert_glucose_low_text = 2131689519;

    public static int alert_glucose_prediabetes = 2131689520;

    public static int alert_glucose_prediabetes_text = 2131689521;

    public static int alert_glucose_uncontrolled = 2131689522;

    public static int alert_glucose_uncontrolled_text = 2131689523;

    public static int alert_glucose_very_high = 2131689524;

    public static int alert_glucose_very_high_text = 2131689525;

    public static int alert_glucose_very_low = 2131689526;

    public static int alert_glucose_very_low_text = 2131689527;

    public static int alert_heart_rate_high = 2131689528;

    public static int alert_heart_rate_low = 2131689529;

    public static int alert_heart_rate_text = 2131689530;

    public static int alert_irregular_pulse = 2131689531;

    public static int alert_irregular_pulse_text = 2131689532;

    public static int alert_stroke_follow_up = 2131689533;

    public static int alert_stroke_follow_up_text = 2131689534;

    public static int alert_who_cvd_high = 2131689535;

    public static int alert_who_cvd_high_text = 2131689536;

    public static int alert_who_cvd_moderate = 2131689537;

    public static int alert_who_cvd_moderate_text = 2131689538;

    public static int alerts_title = 2131689539;

    public static int all_no = 2131689540;

    public static int analyze = 2131689541;

    public static int analyzing = 2131689542;

    public static int answered_yes = 2131689546;

    public static int app_name = 2131689547;

    public static int ask_scenario = 2131689548;

    public static int assessments_count = 2131689549;

    public static int auth_intro = 2131689550;

    public static int auth_invalid = 2131689551;

    public static int auto_flags_note = 2131689552;

    public static int back = 2131689553;

    public static int badge_first = 2131689554;

    public static int badge_move = 2131689555;

    public static int badge_streak = 2131689556;

    public static int badge_week = 2131689557;

    public static int bars_legend = 2131689558;

    public static int bmi = 2131689559;

    public static int bmi_hint = 2131689560;

    public static int bmi_normal = 2131689561;

    public static int bmi_obese = 2131689562;

    public static int bmi_over = 2131689563;

    public static int bmi_overweight = 2131689564;

    public static int bmi_trend = 2131689565;

    public static int bmi_under = 2131689566;

    public static int bmi_yours = 2131689567;

    public static int bp_grade_1 = 2131689568;

    public static int bp_grade_2 = 2131689569;

    public static int bp_grade_3 = 2131689570;

    public static int bp_high_normal = 2131689571;

    public static int bp_normal = 2131689572;

    public static int bp_optimal = 2131689573;

    public static int budget_low = 2131689574;

    public static int budget_medium = 2131689575;

    public static int cancel = 2131689583;

    public static int change = 2131689584;

    public static int chat = 2131689585;

    public static int chat_eyebrow = 2131689586;

    public static int chat_hello = 2131689587;

    public static int chat_hello_text = 2131689588;

    public static int chat_intro = 2131689589;

    public static int chat_ready = 2131689590;

    public static int check_again = 2131689591;

    public static int checklist = 2131689592;

    public static int checklist_hint = 2131689593;

    public static int checkrisk = 2131689594;

    public static int chol_borderline = 2131689595;

    public static int chol_desirable = 2131689596;

    public static int chol_high = 2131689597;

    public static int choose = 2131689598;

    public static int choose_date = 2131689599;

    public static int choose_language = 2131689600;

    public static int combined_short = 2131689603;

    public static int complete_profile = 2131689604;

    public static int conditions_help = 2131689605;

    public static int confirmation = 2131689606;

    public static int consent = 2131689607;

    public static int copied = 2131689608;

    public static int copy = 2131689609;

    public static int create_plan = 2131689611;

    public static int delete = 2131689614;

    public static int delete_account = 2131689615;

    public static int delete_password = 2131689616;

    public static int delete_warning = 2131689617;

    public static int diabetes = 2131689618;

    public static int diagnosed = 2131689619;

    public static int diagnosed_short = 2131689620;

    public static int dial = 2131689621;

    public static int diastolic = 2131689622;

    public static int disclaimer = 2131689623;

    public static int dismiss = 2131689624;

    public static int draft_saved = 2131689625;

    public static int due_now = 2131689627;

    public static int edit_answers = 2131689628;

    public static int edit_name = 2131689629;

    public static int edit_profile = 2131689630;

    public static int email_requested = 2131689631;

    public static int emergency = 2131689632;

    public static int emergency_golden = 2131689633;

    public static int emergency_hint = 2131689634;

    public static int emergency_intro = 2131689635;

    public static int emergency_note = 2131689636;

    public static int error_other = 2131689637;

    public static int error_rate = 2131689638;

    public static int error_unauthorized = 2131689639;

    public static int error_unavailable = 2131689640;

    public static int error_validation = 2131689641;

    public static int every_3_months = 2131689642;

    public static int every_3_years = 2131689643;

    public static int every_5_years = 2131689644;

    public static int every_month = 2131689645;

    public static int every_year = 2131689646;

    public static int fallback = 2131689647;

    public static int fast_arm = 2131689651;

    public static int fast_balance = 2131689652;

    public static int fast_eyes = 2131689653;

    public static int fast_face = 2131689654;

    public static int fast_speech = 2131689655;

    public static int fast_time = 2131689656;

    public static int field_activity_level = 2131689657;

    public static int field_age_years = 2131689658;

    public static int field_birth_date = 2131689659;

    public static int field_blood_pressure = 2131689660;

    public static int field_bp_medication = 2131689661;

    public static int field_cholesterol = 2131689662;

    public static int field_city = 2131689663;

    public static int field_cost_barrier = 2131689664;

    public static int field_diabetes = 2131689665;

    public static int field_education_level = 2131689666;

    public static int field_email = 2131689667;

    public static int field_family_diabetes = 2131689668;

    public static int field_glucose_type = 2131689669;

    public static int field_glucose_value = 2131689670;

    public static int field_has_healthcare = 2131689671;

    public static int field_heart_rate = 2131689672;

    public static int field_heavy_alcohol = 2131689673;

    public static int field_height_cm = 2131689674;

    public static int field_high_bp = 2131689675;

    public static int field_high_chol = 2131689676;

    public static int field_high_glucose_history = 2131689677;

    public static int field_income_level = 2131689678;

    public static int field_irregular_pulse = 2131689679;

    public static int field_name = 2131689680;

    public static int field_password = 2131689681;

    public static int field_phone = 2131689682;

    public static int field_physically_active = 2131689683;

    public static int field_sex = 2131689684;

    public static int field_smoker = 2131689685;

    public static int field_smoking_status = 2131689686;

    public static int field_stroke = 2131689687;

    public static int field_vegetables_daily = 2131689688;

    public static int field_waist = 2131689689;

    public static int field_weight_kg = 2131689690;

    public static int findrisc_detail = 2131689691;

    public static int findrisc_high = 2131689692;

    public static int findrisc_incomplete = 2131689693;

    public static int findrisc_low = 2131689694;

    public static int findrisc_moderate = 2131689695;

    public static int findrisc_slightly = 2131689696;

    public static int findrisc_title = 2131689697;

    public static int findrisc_very_high = 2131689698;

    public static int finish = 2131689699;

    public static int first_check = 2131689700;

    public static int first_check_text = 2131689701;

    public static int first_risk = 2131689702;

    public static int focus = 2131689703;

    public static int forgot = 2131689704;

    public static int from_check = 2131689705;

    public static int full_plan = 2131689706;

    public static int glucose_diabetes_range = 2131689707;

    public static int glucose_low = 2131689708;

    public static int glucose_needs_fasting = 2131689709;

    public static int glucose_normal = 2131689710;

    public static int glucose_prediabetes = 2131689711;

    public static int goal_active = 2131689712;

    public static int goal_bp = 2131689713;

    public static int goal_glucose_check = 2131689714;

    public static int goal_glucose_control = 2131689715;

    public static int goal_keep = 2131689716;

    public static int goal_smoking = 2131689717;

    public static int goal_weight = 2131689718;

    public static int good_afternoon = 2131689719;

    public static int good_evening = 2131689720;

    public static int good_morning = 2131689721;

    public static int good_night = 2131689722;

    public static int greeting = 2131689723;

    public static int guideline_limit = 2131689724;

    public static int guideline_title = 2131689725;

    public static int guidelines_used = 2131689726;

    public static int habits_help = 2131689727;

    public static int have_account = 2131689728;

    public static int heart_rate_help = 2131689729;

    public static int height = 2131689730;

    public static int high_notice = 2131689731;

    public static int history = 2131689732;

    public static int history_empty = 2131689733;

    public static int history_eyebrow = 2131689734;

    public static int home = 2131689735;

    public static int home_title = 2131689736;

    public static int hr_high = 2131689737;

    public static int hr_irregular = 2131689738;

    public static int hr_low = 2131689739;

    public static int hr_normal = 2131689740;

    public static int info_chair = 2131689743;

    public static int info_exercises = 2131689744;

    public static int info_ggl = 2131689745;

    public static int info_meds = 2131689746;

    public static int info_plate = 2131689747;

    public static int info_progression = 2131689748;

    public static int info_quit = 2131689749;

    public static int info_safety = 2131689750;

    public static int info_salt = 2131689751;

    public static int info_sleep = 2131689752;

    public static int info_stress = 2131689753;

    public static int info_swaps = 2131689754;

    public static int information = 2131689755;

    public static int lang_en = 2131689756;

    public static int lang_id = 2131689757;

    public static int lang_zh = 2131689758;

    public static int language = 2131689759;

    public static int last_assessment = 2131689760;

    public static int last_check = 2131689761;

    public static int load_more = 2131689762;

    public static int loading = 2131689763;

    public static int log_hint = 2131689764;

    public static int log_history = 2131689765;

    public static int log_title = 2131689766;

    public static int log_value = 2131689767;

    public static int login = 2131689768;

    public static int login_title = 2131689769;

    public static int logout = 2131689770;

    public static int maintain = 2131689837;

    public static int maintain_short = 2131689838;

    public static int measure_add = 2131689839;

    public static int measure_help = 2131689840;

    public static int menu_low_title = 2131689841;

    public static int menu_medium_title = 2131689842;

    public static int message_hint = 2131689843;

    public static int minutes_short = 2131689844;

    public static int monthly_hint = 2131689845;

    public static int my_measurements = 2131689846;

    public static int my_numbers = 2131689847;

    public static int next = 2131689849;

    public static int next_on = 2131689850;

    public static int no = 2131689851;

    public static int no_account = 2131689852;

    public static int no_data = 2131689853;

    public static int no_plan = 2131689854;

    public static int no_score = 2131689855;

    public static int node_activity = 2131689856;

    public static int node_bp = 2131689857;

    public static int node_chol = 2131689858;

    public static int node_smoking = 2131689859;

    public static int note = 2131689861;

    public static int notification_denied = 2131689862;

    public static int now = 2131689863;

    public static int offline = 2131689864;

    public static int onboard_1 = 2131689865;

    public static int onboard_2 = 2131689866;

    public static int onboard_3 = 2131689867;

    public static int onboard_text_1 = 2131689868;

    public static int onboard_text_2 = 2131689869;

    public static int onboard_text_3 = 2131689870;

    public static int open_pantau = 2131689871;

    public static int optional = 2131689872;

    public static int pantau_note = 2131689873;

    public static int pantau_subtitle = 2131689874;

    public static int pantau_tab = 2131689875;

    public static int pantau_title = 2131689876;

    public static int password_help = 2131689877;

    public static int photo_change = 2131689878;

    public static int photo_note = 2131689879;

    public static int photo_remove = 2131689880;

    public static int pillar_check = 2131689881;

    public static int pillar_eat = 2131689882;

    public static int pillar_habit = 2131689883;

    public static int pillar_move = 2131689884;

    public static int plan = 2131689885;

    public static int plan_ask = 2131689886;

    public static int plan_badges = 2131689887;

    public static int plan_cheer_done = 2131689888;

    public static int plan_cheer_going = 2131689889;

    public static int plan_cheer_start = 2131689890;

    public static int plan_done_text = 2131689891;

    public static int plan_done_title = 2131689892;

    public static int plan_eyebrow = 2131689893;

    public static int plan_goals = 2131689894;

    public static int plan_last_week_title = 2131689895;

    public static int plan_minutes_week = 2131689896;

    public static int plan_new = 2131689897;

    public static int plan_other = 2131689898;

    public static int plan_pillars = 2131689899;

    public static int plan_progress = 2131689900;

    public static int plan_reminder_note = 2131689901;

    public static int plan_reset_note = 2131689902;

    public static int plan_restart = 2131689903;

    public static int plan_setup_points = 2131689904;

    public static int plan_setup_text = 2131689905;

    public static int plan_setup_title = 2131689906;

    public static int plan_start = 2131689907;

    public static int plan_streak = 2131689908;

    public static int plan_this_week = 2131689909;

    public static int plan_title = 2131689910;

    public static int plan_title_fun = 2131689911;

    public static int plan_today = 2131689912;

    public static int plan_today_short = 2131689913;

    public static int plan_week = 2131689914;

    public static int prefill_note = 2131689915;

    public static int priorities = 2131689916;

    public static int privacy = 2131689917;

    public static int profile = 2131689918;

    public static int program_title = 2131689919;

    public static int q_budget = 2131689920;

    public static int q_knee = 2131689921;

    public static int q_meds = 2131689922;

    public static int q_time = 2131689923;

    public static int quick_activity = 2131689924;

    public static int quick_bp = 2131689925;

    public static int quick_editing = 2131689926;

    public static int quick_food = 2131689927;

    public static int quick_note = 2131689928;

    public static int quick_numbers = 2131689929;

    public static int quick_results = 2131689930;

    public static int quick_smoking = 2131689931;

    public static int quick_title = 2131689932;

    public static int reduce = 2131689935;

    public static int refresh = 2131689936;

    public static int register = 2131689937;

    public static int register_title = 2131689938;

    public static int relative_notice = 2131689939;

    public static int relative_short = 2131689940;

    public static int reminder_channel = 2131689941;

    public static int reminder_daily = 2131689942;

    public static int reminder_monthly = 2131689943;

    public static int reminders = 2131689944;

    public static int report = 2131689945;

    public static int report_harmful = 2131689946;

    public static int report_inappropriate = 2131689947;

    public static int report_incorrect = 2131689948;

    public static int report_intro = 2131689949;

    public static int report_other = 2131689950;

    public static int reported = 2131689951;

    public static int required = 2131689952;

    public static int resend = 2131689953;

    public static int resend_short = 2131689954;

    public static int result = 2131689955;

    public static int result_eyebrow = 2131689956;

    public static int retry = 2131689957;

    public static int review = 2131689958;

    public static int risk_high = 2131689959;

    public static int risk_low = 2131689960;

    public static int risk_medium_high = 2131689961;

    public static int risk_moderate = 2131689962;

    public static int risk_path = 2131689963;

    public static int risk_path_legend = 2131689964;

    public static int risk_score = 2131689965;

    public static int risk_short = 2131689966;

    public static int risk_trend = 2131689967;

    public static int save = 2131689968;

    public static int saved = 2131689969;

    public static int scenario_become_active = 2131689970;

    public static int scenario_better_general_health = 2131689971;

    public static int scenario_bmi_below_30 = 2131689972;

    public static int scenario_fewer_mental_health_days = 2131689973;

    public static int scenario_fewer_physical_health_days = 2131689974;

    public static int scenario_has_healthcare = 2131689975;

    public static int scenario_no_cost_barrier = 2131689976;

    public static int scenario_no_diff_walk = 2131689977;

    public static int scenario_no_high_bp = 2131689978;

    public static int scenario_no_high_chol = 2131689979;

    public static int scenario_stop_heavy_alcohol = 2131689980;

    public static int scenario_stop_smoking = 2131689981;

    public static int schedule_title = 2131689982;

    public static int screen_bp = 2131689983;

    public static int screen_chol = 2131689984;

    public static int screen_glucose = 2131689985;

    public static int screen_pulse = 2131689986;

    public static int screen_weight = 2131689987;

    public static int send = 2131689990;

    public static int send_reset = 2131689991;

    public static int session_expired = 2131689992;

    public static int severity_check = 2131689993;

    public static int severity_doctor = 2131689994;

    public static int severity_urgent = 2131689995;

    public static int skip = 2131689996;

    public static int skip_measure = 2131689997;

    public static int stage_1 = 2131689999;

    public static int stage_1_text = 2131690000;

    public static int stage_2 = 2131690001;

    public static int stage_2_text = 2131690002;

    public static int stage_3 = 2131690003;

    public static int stage_3_text = 2131690004;

    public static int stage_4 = 2131690005;

    public static int stage_4_text = 2131690006;

    public static int step = 2131690011;

    public static int step_body = 2131690012;

    public static int step_conditions = 2131690013;

    public static int step_habits = 2131690014;

    public static int step_measure = 2131690015;

    public static int step_self = 2131690016;

    public static int stroke = 2131690017;

    public static int stroke_diabetes = 2131690018;

    public static int systolic = 2131690020;

    public static int tagline = 2131690022;

    public static int tap_to_log = 2131690023;

    public static int task_breathe = 2131690024;

    public static int task_breathe_why = 2131690025;

    public static int task_chair = 2131690026;

    public static int task_chair_why = 2131690027;

    public static int task_glucose = 2131690028;

    public static int task_glucose_why = 2131690029;

    public static int task_measure_bp = 2131690030;

    public static int task_measure_bp_why = 2131690031;

    public static int task_meds = 2131690032;

    public static int task_meds_why = 2131690033;

    public static int task_recheck = 2131690034;

    public static int task_recheck_why = 2131690035;

    public static int task_salt = 2131690036;

    public static int task_salt_why = 2131690037;

    public static int task_sleep = 2131690038;

    public static int task_sleep_why = 2131690039;

    public static int task_smoke = 2131690040;

    public static int task_smoke_why = 2131690041;

    public static int task_sweet = 2131690042;

    public static int task_sweet_why = 2131690043;

    public static int task_veg = 2131690044;

    public static int task_veg_why = 2131690045;

    public static int task_walk = 2131690046;

    public static int task_walk_why = 2131690047;

    public static int task_water = 2131690048;

    public static int task_water_why = 2131690049;

    public static int task_weigh = 2131690050;

    public static int task_weigh_why = 2131690051;

    public static int terms = 2131690053;

    public static int time_evening = 2131690054;

    public static int time_morning = 2131690055;

    public static int topic = 2131690058;

    public static int trend_description = 2131690059;

    public static int typing = 2131690060;

    public static int uncertain = 2131690061;

    public static int update_risk = 2131690062;

    public static int update_risk_button = 2131690063;

    public static int update_risk_text = 2131690064;

    public static int verified = 2131690065;

    public static int verify_banner = 2131690066;

    public static int version = 2131690067;

    public static int view_last_result = 2131690068;

    public static int view_result = 2131690069;

    public static int vital_bp = 2131690070;

    public static int vital_chol = 2131690071;

    public static int vital_glucose = 2131690072;

    public static int vital_heart = 2131690073;

    public static int waist_help = 2131690074;

    public static int waist_high = 2131690075;

    public static int waist_ok = 2131690076;

    public static int waist_status_high = 2131690077;

    public static int waist_status_ok = 2131690078;

    public static int week_short = 2131690079;

    public static int weight = 2131690080;

    public static int welcome = 2131690081;

    public static int who_age_range = 2131690082;

    public static int who_detail = 2131690083;

    public static int who_needs_bp = 2131690084;

    public static int who_subtitle = 2131690085;

    public static int who_title = 2131690086;

    public static int why = 2131690087;

    public static int worsen = 2131690088;

    public static int years = 2131690089;

    public static int yes = 2131690090;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Stodi = 2131755288;

    public static int Theme_Stodi_Splash = 2131755289;

    private style() {
    }
  }

  public static final class xml {
    public static int data_extraction_rules = 2131886080;

    public static int locales_config = 2131886082;

    public static int network_security_config = 2131886083;

    private xml() {
    }
  }
}
