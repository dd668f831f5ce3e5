package com.evrotia.commerce.tokencoin.dyload;

/**
 * <br>功能简述: 子资源
 * <br>功能详细描述:
 * <br>注意:
 */
public final class R {
    public static final class string {
        public static final int tokencoin_notify_activate         =  2131297414 ;
        public static final int app_name                                 =2131296338 ;
        public static final int tokencoin_app_coins               =  2131297412 ;
        public static final int tokencoin_title_congra             = 2131297415;
        public static final int tokencoin_balance_coins           =  2131297413 ;
    }


    public static final class drawable {
        public static final int tokencoin_notify_coin             =  2130838262 ;
    }
    public static final class layout {
        public static final int tokencoin_notify_page = 2130968916;
        public static final int tokencoin_notify_2 = 2130968914;
        public static final int tokencoin_notify_activate_page = 2130968915;
        public static final int tokencoin_notify_sign_in = 2130968917;
    }
    public static final class id {
        public static final int tokencoin_award_noti_title = 2131756345;
        public static final int tokencoin_award_noti_icon = 2131756344;
        public static final int notify_icon = 2131756348;
        public static final int tokencoin_award_noti_desc = 2131756347;
        public static final int tokencoin_award_noti_title_time = 2131756346;
        public static final int notify_curr = 2131756350;
        public static final int notify_balance = 2131756349;
    }


}
