package top.glimpse.tomatoplan;

/**
 * 自动生成的静态资源引用类,无需手动修改
 */
public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background=2131034219;

        public static int transparent=2131034333;

        private color() {
        }
    }

    public static final class dimen {
        public static int widget_margin=2131100081;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int bottom_corner_background=2131165278;

        public static int ic_baseline_filter_list_24=2131165317;

        public static int ic_baseline_menu_24=2131165318;

        public static int ic_baseline_refresh_24=2131165319;

        public static int ic_launcher_background=2131165328;

        public static int ic_launcher_splash=2131165329;

        public static int icon_select=2131165335;

        public static int launch_background=2131165336;

        public static int top_corner_background=2131165376;

        private drawable() {
        }
    }

    public static final class id {
        public static int consume_time=2131230837;

        public static int empty_view=2131230880;

        public static int iv_filter=2131230926;

        public static int iv_icon=2131230927;

        public static int iv_refresh=2131230928;

        public static int layout_current_clip=2131230933;

        public static int list_todo=2131230942;

        public static int plan_name=2131231027;

        public static int punched_days=2131231035;

        public static int root_view=2131231046;

        public static int rv_category=2131231050;

        public static int select_icon=2131231074;

        public static int text_all_punched=2131231137;

        public static int text_days=2131231138;

        public static int tv_category=2131231165;

        public static int tv_progress=2131231166;

        public static int tv_time=2131231167;

        public static int tv_title=2131231168;

        public static int widget_item=2131231182;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_select_category=2131427356;

        public static int item_category=2131427377;

        public static int notification_view=2131427427;

        public static int select_category_dialog_bottom_sheet=2131427444;

        public static int widget_item=2131427466;

        public static int widget_layout=2131427467;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher=2131492864;

        public static int ic_launcher_foreground=2131492865;

        public static int ic_launcher_round=2131492866;

        private mipmap() {
        }
    }

    public static final class string {
        public static int all=2131689499;

        public static int allDone=2131689500;

        public static int appName=2131689502;

        public static int com_google_firebase_crashlytics_mapping_file_id=2131689518;

        public static int consume=2131689537;

        public static int consumeTime=2131689538;

        public static int countUp=2131689540;

        public static int countdown=2131689541;

        public static int day=2131689542;

        public static int default_web_client_id=2131689543;

        public static int empty_view_text=2131689544;

        public static int everyWeek=2131689546;

        public static int execute=2131689547;

        public static int finishTimming=2131689552;

        public static int finishTip=2131689553;

        public static int gcm_defaultSenderId=2131689554;

        public static int giveupTimming=2131689555;

        public static int giveupTip=2131689556;

        public static int google_api_key=2131689557;

        public static int google_app_id=2131689558;

        public static int google_crash_reporting_api_key=2131689559;

        public static int google_storage_bucket=2131689560;

        public static int hours=2131689562;

        public static int longTerm=2131689565;

        public static int minutes=2131689586;

        public static int noConsume=2131689622;

        public static int oneTimeTodo=2131689624;

        public static int onlyOneFreq=2131689625;

        public static int pauseTimming=2131689631;

        public static int permission_tip=2131689632;

        public static int positiveTimming=2131689633;

        public static int project_id=2131689635;

        public static int refreshing=2131689636;

        public static int resting=2131689637;

        public static int targetProcess=2131689641;

        public static int thisMonth=2131689642;

        public static int thisWeek=2131689643;

        public static int times=2131689644;

        public static int today=2131689645;

        public static int unDoTaskToday=2131689646;

        private string() {
        }
    }

    public static final class style {
        public static int LaunchTheme=2131755248;

        public static int NormalTheme=2131755259;

        public static int Theme_App_Starting=2131755438;

        public static int TranslucentNoTitleTheme=2131755568;

        private style() {
        }
    }

    public static final class xml {
        public static int provider_paths=2131886082;

        public static int widget=2131886088;

        private xml() {
        }
    }
}
