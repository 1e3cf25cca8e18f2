package branera.deletecontacts;

public final class R {

    public static final class color {
        public static int black = 2131034145;
        public static int white = 2131034871;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165353;
        public static int ic_launcher_background_bak = 2131165354;
        public static int ic_launcher_foreground = 2131165355;
        public static int ic_launcher_foreground_bak = 2131165356;

        private drawable() {
        }
    }

    public static final class id {
        public static int adView = 2131230790;
        public static int btnDelete = 2131230826;
        public static int btnSelectAll = 2131230827;
        public static int listContacts = 2131230971;
        public static int main = 2131230975;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int DialogNoPermissionToReadContactMessage = 2131689472;
        public static int DialogNoPermissionToReadContactTitle = 2131689473;
        public static int DialogNoPermissionToWriteContactMessage = 2131689474;
        public static int DialogNoPermissionToWriteContactTitle = 2131689475;
        public static int action_settings = 2131689503;
        public static int app_name = 2131689505;
        public static int check_all_off = 2131689523;
        public static int check_all_on = 2131689524;
        public static int delete = 2131689545;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_DeleteContacts = 2131755097;
        public static int Theme_DeleteContacts = 2131755554;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    private R() {
    }
}
