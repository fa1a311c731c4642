package com.pritedex.flextour4;

public final class R {

    public static final class array {
        public static int navoptions = 2130903040;
        public static int themeoptions = 2130903041;

        private array() {
        }
    }

    public static final class color {
        public static int alertDialogBackground = 2131099675;
        public static int alertDialogText = 2131099676;
        public static int backgroundColor = 2131099679;
        public static int blueColor = 2131099684;
        public static int buttonBackgroundColor = 2131099691;
        public static int buttonHighlightColor = 2131099692;
        public static int buttonHighlightTextColor = 2131099693;
        public static int buttonHintColor = 2131099694;
        public static int buttonTextColor = 2131099695;
        public static int colorAccent = 2131099702;
        public static int colorPrimary = 2131099703;
        public static int colorPrimaryDark = 2131099704;
        public static int customColorSemiTransparent = 2131099716;
        public static int customColorSemiTransparentWhite = 2131099717;
        public static int customColorTransparent = 2131099718;
        public static int datepickerBackground = 2131099719;
        public static int drawer_item_text = 2131099762;
        public static int feedbackContainerBackground = 2131099765;
        public static int greenColor = 2131099768;
        public static int highlightColor = 2131099769;
        public static int highlightContrastColor = 2131099770;
        public static int ic_launcher_background = 2131099773;
        public static int loadingIndicatorTextColor = 2131099774;
        public static int modalBackgroundColor = 2131100343;
        public static int modalBackgroundContrastColor = 2131100344;
        public static int navImageBackground = 2131100400;
        public static int navigationDrawerButtonBackground = 2131100401;
        public static int navigationDrawerButtonText = 2131100402;
        public static int navigationDrawerItemBackground = 2131100403;
        public static int navigationDrawerItemBackgroundPressed = 2131100404;
        public static int navigationDrawerItemBackgroundSelected = 2131100405;
        public static int navigationDrawerText = 2131100406;
        public static int navigationDrawerTextBackground = 2131100407;
        public static int navigationDrawerTextPressed = 2131100408;
        public static int navigationDrawerTextSelected = 2131100409;
        public static int orange = 2131100413;
        public static int redColor = 2131100422;
        public static int separatorColor = 2131100429;
        public static int tableHeaderColor = 2131100436;
        public static int tableRowColorEven = 2131100437;
        public static int tableRowColorOdd = 2131100438;
        public static int textBackgroundColor = 2131100439;
        public static int textColor = 2131100440;
        public static int textContrastColor = 2131100441;
        public static int textEditBackgroundColor = 2131100442;
        public static int textHintColor = 2131100443;
        public static int toolbarBackground = 2131100444;
        public static int toolbarText = 2131100445;
        public static int tourDetailBackgroundColor = 2131100448;
        public static int white = 2131100449;

        private color() {
        }
    }

    public static final class dimen {
        public static int action_bar_size = 2131165265;
        public static int alert_dialog_margin = 2131165266;
        public static int button_corner_radius = 2131165268;
        public static int button_height = 2131165269;
        public static int button_height_small = 2131165270;
        public static int color_dot_radius = 2131165275;
        public static int color_dot_size = 2131165276;
        public static int edittext_height = 2131165335;
        public static int fixed_textview_height = 2131165339;
        public static int footer_textsize = 2131165340;
        public static int header_textsize = 2131165341;
        public static int margin_large_horizontal = 2131165714;
        public static int margin_large_vertical = 2131165715;
        public static int margin_medium_horizontal = 2131165716;
        public static int margin_medium_vertical = 2131165717;
        public static int margin_small_horizontal = 2131165718;
        public static int margin_small_vertical = 2131165719;
        public static int nav_drawer_button_height = 2131165953;
        public static int row_height = 2131165969;
        public static int textsize = 2131165974;
        public static int textsize_large = 2131165975;
        public static int textsize_small = 2131165976;
        public static int textview_height = 2131165977;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int applogo_background = 2131230840;
        public static int buttonbackground = 2131230851;
        public static int buttonbackground_red = 2131230852;
        public static int buttonbackground_yellow = 2131230853;
        public static int buttonbackgroundalternative = 2131230854;
        public static int buttonbackgroundtransparent = 2131230855;
        public static int buttonbackgroundtransparentsquare = 2131230856;
        public static int customer = 2131230876;
        public static int drawer_item_background = 2131230882;
        public static int edittext_background_underline = 2131230883;
        public static int fa_add = 2131230884;
        public static int fa_arrow_left = 2131230885;
        public static int fa_arrow_right = 2131230886;
        public static int fa_bus = 2131230887;
        public static int fa_bus_in = 2131230888;
        public static int fa_bus_out = 2131230889;
        public static int fa_cab = 2131230890;
        public static int fa_calendar = 2131230891;
        public static int fa_checkbox_checked = 2131230892;
        public static int fa_checkbox_not_checked = 2131230893;
        public static int fa_checklist = 2131230894;
        public static int fa_checkmark = 2131230895;
        public static int fa_checkmark_green = 2131230896;
        public static int fa_clock = 2131230897;
        public static int fa_close_white = 2131230898;
        public static int fa_contact = 2131230899;
        public static int fa_customer = 2131230900;
        public static int fa_direction = 2131230901;
        public static int fa_document = 2131230902;
        public static int fa_document_white = 2131230903;
        public static int fa_error = 2131230904;
        public static int fa_expand_less_arrow = 2131230905;
        public static int fa_expand_more_arrow = 2131230906;
        public static int fa_eye = 2131230907;
        public static int fa_eye_slash = 2131230908;
        public static int fa_help = 2131230909;
        public static int fa_home = 2131230910;
        public static int fa_info = 2131230911;
        public static int fa_location = 2131230912;
        public static int fa_location_green = 2131230913;
        public static int fa_location_orange = 2131230914;
        public static int fa_location_white = 2131230915;
        public static int fa_location_yellow = 2131230916;
        public static int fa_lock = 2131230917;
        public static int fa_logout = 2131230918;
        public static int fa_mail = 2131230919;
        public static int fa_mail_white = 2131230920;
        public static int fa_menu = 2131230921;
        public static int fa_message = 2131230922;
        public static int fa_minus = 2131230923;
        public static int fa_mobile = 2131230924;
        public static int fa_more = 2131230925;
        public static int fa_phone = 2131230926;
        public static int fa_privacy = 2131230927;
        public static int fa_reference = 2131230928;
        public static int fa_refresh = 2131230929;
        public static int fa_search = 2131230930;
        public static int fa_settings = 2131230931;
        public static int fa_smallbus = 2131230932;
        public static int fa_sort = 2131230933;
        public static int fa_trashcan = 2131230934;
        public static int fa_twowayarrow = 2131230935;
        public static int fa_user = 2131230936;
        public static int fa_warning = 2131230937;
        public static int fa_warning_red = 2131230938;
        public static int fa_warning_yellow = 2131230939;
        public static int ft4_logo = 2131230940;
        public static int fynbus = 2131230941;
        public static int ic_launcher_background = 2131230948;
        public static int ic_launcher_foreground = 2131230949;
        public static int logo_notifications = 2131230958;
        public static int midttrafik = 2131230980;
        public static int movia = 2131230981;
        public static int niceswitchthumb = 2131231020;
        public static int niceswitchtrack = 2131231021;
        public static int nt = 2131231034;
        public static int rounddotgreen = 2131231035;
        public static int rounddotred = 2131231036;
        public static int rounddotselected = 2131231037;
        public static int rounddotunselected = 2131231038;
        public static int rounddotyellow = 2131231039;
        public static int spinnerbackgroundtransparent = 2131231040;
        public static int sydtrafik = 2131231041;
        public static int tablerowevendrawable = 2131231042;
        public static int tablerowheaderdrawable = 2131231043;
        public static int tablerowodddrawable = 2131231044;

        private drawable() {
        }
    }

    public static final class id {
        public static int acceptButton = 2131296271;
        public static int addressContainer = 2131296326;
        public static int addressInnerContainer = 2131296327;
        public static int adress1Label = 2131296330;
        public static int adress2Label = 2131296331;
        public static int adressHeader = 2131296332;
        public static int adressTypeLabel = 2131296333;
        public static int agreement = 2131296334;
        public static int appsettingsalwaysstartnav = 2131296341;
        public static int appsettingsalwaysstartnavswitch = 2131296342;
        public static int appsettingsalwaysstartnavtext = 2131296343;
        public static int appsettingskeepscreenon = 2131296344;
        public static int appsettingskeepscreenontext = 2131296345;
        public static int appsettingskeepscreenontoggle = 2131296346;
        public static int appsettingsnavigationspinner = 2131296347;
        public static int appsettingsnavtext = 2131296348;
        public static int appsettingsselecnavcontainer = 2131296349;
        public static int appsettingsselecthemecontainer = 2131296350;
        public static int appsettingsshowpaymentpopupcontainer = 2131296351;
        public static int appsettingsshowpaymentpopupswitch = 2131296352;
        public static int appsettingsshowpaymentpopuptext = 2131296353;
        public static int appsettingsthemespinner = 2131296354;
        public static int appsettingsthemetext = 2131296355;
        public static int attentionContainer = 2131296359;
        public static int attentionLeft = 2131296360;
        public static int attentionLower = 2131296361;
        public static int attentionRight = 2131296362;
        public static int attentionUpper = 2131296363;
        public static int baseContainer = 2131296369;
        public static int bodyText = 2131296374;
        public static int btn_no = 2131296377;
        public static int btn_ok = 2131296378;
        public static int btn_yes = 2131296379;
        public static int cancelButton = 2131296381;
        public static int cancelEditButton = 2131296382;
        public static int cityLabel = 2131296396;
        public static int closeButton = 2131296401;
        public static int customerLabel = 2131296415;
        public static int customerText = 2131296416;
        public static int customloadingindicatormain = 2131296417;
        public static int customloadingindicatorprogress = 2131296418;
        public static int customloadingindicatortext = 2131296419;
        public static int deleteVehicleButton = 2131296427;
        public static int dialogBody = 2131296434;
        public static int dialogEditField = 2131296435;
        public static int dialogHeader = 2131296436;
        public static int doneButton = 2131296444;
        public static int drawer_layout = 2131296451;
        public static int editActiveSwitch = 2131296457;
        public static int editActiveText = 2131296458;
        public static int editContainer = 2131296459;
        public static int exportButton = 2131296471;
        public static int exportButtonContainer = 2131296472;
        public static int footer_customer = 2131296486;
        public static int footer_version = 2131296487;
        public static int footer_version_os = 2131296488;
        public static int ft4logo = 2131296491;
        public static int fynbus = 2131296493;
        public static int gpsContainer = 2131296497;
        public static int headerText = 2131296502;
        public static int hiddenTextLabel = 2131296504;
        public static int introIndicator1 = 2131296519;
        public static int introIndicator2 = 2131296520;
        public static int introIndicator3 = 2131296521;
        public static int introIndicator4 = 2131296522;
        public static int introNext = 2131296523;
        public static int introPager = 2131296524;
        public static int introPrevious = 2131296525;
        public static int loginBody = 2131296543;
        public static int loginButton = 2131296544;
        public static int loginScrollView = 2131296545;
        public static int mainlayout = 2131296547;
        public static int movia = 2131296583;
        public static int mt = 2131296584;
        public static int nameHeader = 2131296609;
        public static int nameLabel = 2131296610;
        public static int navItem0 = 2131296611;
        public static int navItem1 = 2131296612;
        public static int navItem10 = 2131296613;
        public static int navItem11 = 2131296614;
        public static int navItem2 = 2131296615;
        public static int navItem3 = 2131296616;
        public static int navItem4 = 2131296617;
        public static int navItem5 = 2131296618;
        public static int navItem6 = 2131296619;
        public static int navItem7 = 2131296620;
        public static int navItem8 = 2131296621;
        public static int navItem9 = 2131296622;
        public static int navigationButton = 2131296623;
        public static int navigation_drawer = 2131296630;
        public static int navigationbodytext = 2131296632;
        public static int navigationheaderimage = 2131296633;
        public static int navigationheadertext = 2131296634;
        public static int navigationheaderuser = 2131296635;
        public static int navigationheadervehicle = 2131296636;
        public static int navigationuserimage = 2131296637;
        public static int navigationusertext = 2131296638;
        public static int navigationvehicleimage = 2131296639;
        public static int navigationvehicletext = 2131296640;
        public static int networkContainer = 2131296641;
        public static int nt = 2131296649;
        public static int okButtonContainer = 2131296651;
        public static int openNavBarMenu = 2131296653;
        public static int openSettingsButton = 2131296654;
        public static int pageHeader = 2131296658;
        public static int pagerScrollView = 2131296659;
        public static int password = 2131296665;
        public static int paymentHeader = 2131296669;
        public static int paymentLabel = 2131296670;
        public static int permissionBatteryContainer = 2131296673;
        public static int permissionBatteryImage = 2131296674;
        public static int permissionBatteryLast = 2131296675;
        public static int permissionBatteryProgress = 2131296676;
        public static int permissionBatteryText = 2131296677;
        public static int phoneButton = 2131296678;
        public static int phoneContainer = 2131296679;
        public static int phoneEdit = 2131296680;
        public static int phoneHeader = 2131296681;
        public static int phoneLabel = 2131296682;
        public static int postalCodeLabel = 2131296686;
        public static int prefixContainer = 2131296687;
        public static int prefixLabel = 2131296688;
        public static int pushContainer = 2131296692;
        public static int refresh = 2131296696;
        public static int regNoEdit = 2131296697;
        public static int regNoLabel = 2131296698;
        public static int rememberMeCheckbox = 2131296699;
        public static int requestCallHeader = 2131296700;
        public static int requestTaskButton = 2131296701;
        public static int rowHeader = 2131296708;
        public static int rowImage = 2131296709;
        public static int rowText = 2131296710;
        public static int saveButton = 2131296713;
        public static int searchView = 2131296724;
        public static int selectDatePicker = 2131296749;
        public static int serverContainer = 2131296753;
        public static int settingsBody = 2131296754;
        public static int settingsHeader = 2131296755;
        public static int showPasswordButton = 2131296759;
        public static int singleButton = 2131296762;
        public static int singleLabel = 2131296763;
        public static int status = 2131296787;
        public static int statusBackend = 2131296788;
        public static int statusGpsImage = 2131296789;
        public static int statusGpsLast = 2131296790;
        public static int statusGpsProgress = 2131296791;
        public static int statusGpsText = 2131296792;
        public static int statusNetworkImage = 2131296793;
        public static int statusNetworkLast = 2131296794;
        public static int statusNetworkProgress = 2131296795;
        public static int statusNetworkText = 2131296796;
        public static int statusPushImage = 2131296797;
        public static int statusPushLast = 2131296798;
        public static int statusPushProgress = 2131296799;
        public static int statusPushText = 2131296800;
        public static int statusServerImage = 2131296801;
        public static int statusServerLast = 2131296802;
        public static int statusServerProgress = 2131296803;
        public static int statusServerText = 2131296804;
        public static int statusUpdateImage = 2131296805;
        public static int statusUpdateLast = 2131296806;
        public static int statusUpdateProgress = 2131296807;
        public static int statusUpdateText = 2131296808;
        public static int stopPagerRow = 2131296811;
        public static int submitEditButton = 2131296814;
        public static int submitSettingsButton = 2131296815;
        public static int sydtrafik = 2131296817;
        public static int systemSelectorContainer = 2131296818;
        public static int tableContainer = 2131296820;
        public static int textHeader1 = 2131296838;
        public static int textHeader2 = 2131296839;
        public static int textHeader3 = 2131296840;
        public static int thisTable = 2131296854;
        public static int toolbar = 2131296860;
        public static int unreadmarker = 2131296875;
        public static int updateContainer = 2131296877;
        public static int username = 2131296879;
        public static int vehActiveToggle = 2131296880;
        public static int vehNameEdit = 2131296881;
        public static int vehNameLabel = 2131296882;
        public static int vehNoLabel = 2131296883;
        public static int vehNoText = 2131296884;
        public static int yesnoButtonContainer = 2131296898;

        private id() {
        }
    }

    public static final class layout {
        public static int admvehicleedditlayout = 2131492892;
        public static int admvehiclelayout = 2131492893;
        public static int alertdialoglayout = 2131492894;
        public static int appsettingslayout = 2131492895;
        public static int attentionlayer = 2131492896;
        public static int baselayout = 2131492897;
        public static int basetablelayout = 2131492898;
        public static int companylayout_noselection = 2131492899;
        public static int companyselector_fynbus = 2131492900;
        public static int companyselector_movia = 2131492901;
        public static int companyselector_mt = 2131492902;
        public static int companyselector_nt = 2131492903;
        public static int companyselector_sydtrafik = 2131492904;
        public static int customloadingindicator = 2131492906;
        public static int datepickerlayout = 2131492907;
        public static int drawablespinnerdropdown = 2131492923;
        public static int drawablespinnertext = 2131492924;
        public static int dummyview = 2131492925;
        public static int helplayout = 2131492926;
        public static int introductionlayout = 2131492927;
        public static int linearadmvehiclerow = 2131492928;
        public static int linearhelplayout = 2131492929;
        public static int linearoneimageonelabelrow = 2131492930;
        public static int linearonelabelonerow = 2131492931;
        public static int linearonelabelrow = 2131492932;
        public static int linearseparatorrow = 2131492933;
        public static int linearsinglebutton = 2131492934;
        public static int linearsingletextview = 2131492935;
        public static int lineartourmessage = 2131492936;
        public static int lineartourstop = 2131492937;
        public static int loginlayout = 2131492938;
        public static int navigation_drawer_header = 2131492990;
        public static int navigationfooter = 2131492991;
        public static int requestcalllayout = 2131493007;
        public static int roundedgeshape = 2131493008;
        public static int settingslayout = 2131493012;
        public static int statusindicatorlayout = 2131493013;
        public static int tourdetaillayout = 2131493015;
        public static int tourlayout = 2131493016;

        private layout() {
        }
    }

    public static final class menu {
        public static int defaulttoolbarmenu = 2131623936;
        public static int logintoolbarmenu = 2131623937;
        public static int navigation_drawer_view = 2131623938;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int swhistle = 2131820545;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;
        public static int customer_name = 2131886138;
        public static int default_web_client_id = 2131886139;
        public static int gcm_defaultSenderId = 2131886146;
        public static int google_api_key = 2131886148;
        public static int google_app_id = 2131886149;
        public static int google_crash_reporting_api_key = 2131886150;
        public static int google_storage_bucket = 2131886151;
        public static int privacy_link = 2131886259;
        public static int project_id = 2131886260;
        public static int search_placeholder = 2131886262;
        public static int send_mail = 2131886266;
        public static int version_placeholder = 2131886270;

        private string() {
        }
    }

    public static final class style {
        public static int CustomTheme = 2131951900;
        public static int DialogTheme = 2131951901;
        public static int DrawerLayoutStyle = 2131951902;
        public static int NavigationViewStyle = 2131951923;
        public static int NiceButton = 2131951924;
        public static int NiceButtonRed = 2131951925;
        public static int NiceButtonYellow = 2131951926;
        public static int NiceLabel = 2131951927;
        public static int NiceTextField = 2131951928;
        public static int SwitchTheme = 2131952019;
        public static int TransparentTheme = 2131952359;
        public static int customToggleButton = 2131952734;
        public static int mapViewStyle = 2131952735;
        public static int myCustomMenuTextApearance = 2131952736;
        public static int myCustomMenuTextColor = 2131952737;

        private style() {
        }
    }

    public static final class transition {
        public static int system_selector_transition = 2132082688;

        private transition() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;

        private xml() {
        }
    }

    private R() {
    }
}
