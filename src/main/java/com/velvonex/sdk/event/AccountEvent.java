/*
 * Gives each account-flow analytics event two forms under one constant name: a string label in
 * Name and an int code in Code. EventObservable puts the Code value into EventMessage.what, and
 * AccountEventObserver switches on it. The observer then stores the Name string with the same
 * constant name, and sendEvent later uploads that string as the event_tag. Because the codes are
 * switch case labels, they must stay distinct compile-time constants. As listed they cover 1–71
 * and 77–91, with no value repeated.
 */
package com.velvonex.sdk.event;

public class AccountEvent {
    /**
     * Label strings written into the local event table and then uploaded. Only the literal value
     * reaches storage and the server, so renaming a constant changes nothing there, but editing a
     * value changes the reported tag.
     */
    public static class Name {
        /**
         * NEW_LOGIN_PV is recorded only when a caller sends its code directly;
         * sendLoginSuccessEvent never picks it. The other NEW_LOGIN_* labels are what that method
         * selects when loginId is 1.
         */
        public static final String NEW_LOGIN_PV               = "new_login_pv";
        public static final String NEW_LOGIN_GUEST            = "new_login_guest";
        public static final String NEW_LOGIN_FACEBOOK         = "new_login_facebook";
        public static final String NEW_LOGIN_GOOGLE           = "new_login_google";
        public static final String NEW_LOGIN_HUAWEI           = "new_login_huawei";
        public static final String NEW_LOGIN_KAKAO            = "new_login_kakao";
        public static final String NEW_LOGIN_MEMBER           = "new_login_member";
        /**
         * These HUAWEI labels sit among the login labels here, but their codes are 79–82, outside
         * the main 1–71 run.
         */
        public static final String OLD_LOGIN_HUAWEI           = "old_login_huawei";
        public static final String CHANGE_HUAWEI              = "change_huawei";
        public static final String CHANGE_ACCOUNT_HUAWEI      = "change_account_huawei";
        /**
         * OLD_LOGIN_* labels correspond to the codes sendLoginSuccessEvent picks when loginId is
         * 2.
         */
        public static final String OLD_LOGIN_GUEST            = "old_login_guest";
        public static final String OLD_LOGIN_FACEBOOK         = "old_login_facebook";
        public static final String OLD_LOGIN_GOOGLE           = "old_login_google";
        public static final String OLD_LOGIN_KAKAO            = "old_login_kakao";
        public static final String OLD_LOGIN_MEMBER           = "old_login_member";
        /**
         * NEW_SELECT_* labels are recorded only from explicit sendEventMessage calls with their
         * codes; the login-id mapping never produces them.
         */
        public static final String NEW_SELECT_GUEST           = "new_select_guest";
        public static final String NEW_SELECT_GOOGLE          = "new_select_google";
        public static final String NEW_SELECT_HUAWEI          = "new_select_huawei";
        public static final String NEW_SELECT_KAKAO           = "new_select_kakao";
        public static final String NEW_SELECT_FACEBOOK        = "new_select_facebook";
        /**
         * CHANGE_ACCOUNT_* labels are likewise reached only by sending their codes directly.
         */
        public static final String CHANGE_ACCOUNT_FACEBOOK    = "change_account_facebook";
        public static final String CHANGE_ACCOUNT_GOOGLE      = "change_account_google";
        public static final String CHANGE_ACCOUNT_KAKAO       = "change_account_kakao";
        public static final String CHANGE_ACCOUNT_MEMBER      = "change_account_member";
        public static final String CHANGE_SELECT_FACEBOOK     = "change_select_facebook";
        public static final String CHANGE_SELECT_GOOGLE       = "change_select_google";
        public static final String CHANGE_SELECT_HUAWEI       = "change_select_huawei";
        public static final String CHANGE_SELECT_KAKAO        = "change_select_kakao";
        /**
         * The value is change_member, not change_select_member. AccountEventObserver stores this
         * exact string for code 55, so anything reading the event table must look for
         * change_member.
         */
        public static final String CHANGE_SELECT_MEMBER       = "change_member";
        public static final String BIND_SELECT                = "bind_select";
        public static final String BIND_EMAIL_PV              = "bind_email_pv";
        public static final String MEMBER_LOGIN_FAIL          = "member_login_fail";
        public static final String MEMBER_REGISTER_GET        = "member_register_get";
        public static final String MEMBER_REGISTER_SUBMIT     = "member_register_submit";
        public static final String LOGOUT_PV                  = "logout_pv";
        public static final String LOGOUT_UPGRADE             = "logout_upgrade";
        public static final String LOGOUT_LOGOUT              = "logout_logout";
        public static final String LOGOUT_BIND_ABANDON        = "logout_bind_abandon";
        public static final String LOGOUT_BIND_FACEBOOK       = "logout_bind_facebook";
        public static final String LOGOUT_BIND_GOOGLE         = "logout_bind_google";
        public static final String LOGOUT_BIND_MEMBER         = "logout_bind_member";
        /**
         * From the CHANGE_* group, sendLoginSuccessEvent picks FACEBOOK, GOOGLE, EMAIL, NAVER,
         * GUEST, HUAWEI and KAKAO when loginId is 3. CHANGE_ACCOUNT, CHANGE_PV and CHANGE_SUCCESS
         * need direct sends.
         */
        public static final String CHANGE_ACCOUNT             = "change_account";
        public static final String CHANGE_FACEBOOK            = "change_facebook";
        public static final String CHANGE_GOOGLE              = "change_google";
        public static final String CHANGE_KAKAO              = "change_kakao";
        public static final String CHANGE_EMAIL               = "change_email";
        public static final String CHANGE_PV                  = "change_pv";
        public static final String CHANGE_SUCCESS             = "change_success";
        public static final String CHANGE_GUEST               = "change_guest";
        /**
         * BIND_* labels cover the binding prompt and its outcomes. They are recorded only when
         * their codes are sent directly.
         */
        public static final String BIND_NOTICE                = "bind_notice";
        public static final String BIND_NOW                   = "bind_now";
        public static final String BIND_LATER                 = "bind_later";
        public static final String BIND_FACEBOOK              = "bind_facebook";
        public static final String BIND_SUCCESS_FACEBOOK      = "bind_success_facebook";
        public static final String BIND_GOOGLE                = "bind_google";
        public static final String BIND_SUCCESS_GOOGLE        = "bind_success_google";
        public static final String BIND_EMAIL                 = "bind_email";
        public static final String BIND_SUCCESS_EMAIL         = "bind_success_email";
        public static final String BIND_SKIP_SELECT           = "bind_skip_select";
        public static final String BIND_SKIP_BINDEMAIL        = "bind_skip_bindemail";
        /**
         * MEMBER_* labels cover the member login and register screens. They are written under the
         * same type as every other event saved by AccountEventObserver.
         */
        public static final String MEMBER_LOGIN_PV            = "member_login_pv";
        public static final String MEMBER_LOGIN_ENTER         = "member_login_enter";
        public static final String MEMBER_LOGIN_SUCCESS       = "member_login_success";
        public static final String MEMBER_LOGIN_FORGOT        = "member_login_forgot";
        public static final String MEMBER_LOGIN_CHANGE        = "member_login_change";
        public static final String MEMBER_LOGIN_SERVICE       = "member_login_service";
        public static final String MEMBER_REGISTER_PV         = "member_register_pv";
        public static final String MEMBER_REGISTER_SUCCESS    = "member_register_success";
        /**
         * FORGOT_* and SERVICE_PV labels are handled by the same saveEvent path as the other
         * labels.
         */
        public static final String FORGOT_PV                  = "forgot_pv";
        public static final String FORGOT_SUCCESS             = "forgot_success";
        public static final String FORGOT_CLICK_SERVICE       = "forgot_click_service";
        public static final String SERVICE_PV                 = "service_pv";
        /**
         * The screenshot labels pair with codes 69 and 70.
         */
        public static final String SCREENSHOT_ENTER           = "screenshot_enter";
        public static final String FIRST_FAST_SCREENSHOT_PV   = "first_fast_screenshot_pv";
        public static final String ACTIVE_COMMENT             = "active_comment";
        public static final String COMMENT_PRAISE             = "comment_praise";
        public static final String COMMENT_CRITICISM          = "comment_criticism";
        public static final String CRITICISM_SUBMIT           = "criticism_submit";
        /**
         * These four values are upper case, unlike most of the others, and the stored and uploaded
         * tag keeps that case.
         */
        public static final String LOGIN_TERMS                = "LOGIN_TERMS";
        public static final String LOGIN_AGREE_ENTER          = "LOGIN_AGREE_ENTER";
        public static final String NEW_LOGIN_NAVER            = "NEW_LOGIN_NAVER";
        public static final String OLD_LOGIN_NAVER            = "OLD_LOGIN_NAVER";
        /**
         * The remaining NAVER labels are lower case even though NEW_LOGIN_NAVER and
         * OLD_LOGIN_NAVER above are upper case.
         */
        public static final String CHANGE_NAVER               = "change_naver";
        public static final String NEW_SELECT_NAVER           = "new_select_naver";
        public static final String CHANGE_SELECT_NAVER        = "change_select_naver";
        public static final String BIND_NAVER                 = "bind_naver";
        public static final String BIND_SUCCESS_NAVER         = "bind_success_naver";
        public static final String CHANGE_ACCOUNT_NAVER       = "change_account_naver";
        public static final String LOGOUT_BIND_NAVER          = "logout_bind_naver";
    }

    /**
     * Codes carried in EventMessage.what. EventObservable hands each message to
     * AccountEventObserver and to PayEventObserver. A new code must differ from every other value
     * here, since a repeated value would make the observer's switch fail to compile. Source order
     * does not follow numeric order, so check the whole list before picking a number.
     */
    public static class Code {
        /**
         * Codes 1–5 are the NEW_LOGIN_* run. sendLoginSuccessEvent uses 2–5 for lastId 1, 2, 3 and
         * 0 with loginId 1.
         */
        public static final int NEW_LOGIN_PV                = 1;
        public static final int NEW_LOGIN_GUEST             = 2;
        public static final int NEW_LOGIN_FACEBOOK          = 3;
        public static final int NEW_LOGIN_GOOGLE            = 4;
        /**
         * KAKAO codes are scattered: 85, 87, 88, 89, 90 and 91. For example, lastId 7 with loginId
         * 1 yields 89.
         */
        public static final int NEW_LOGIN_KAKAO             = 89;
        public static final int NEW_LOGIN_MEMBER            = 5;
        /**
         * HUAWEI codes occupy 77–82. lastId 6 maps to 80, 81 or 82 for loginId 1, 2 or 3.
         */
        public static final int NEW_LOGIN_HUAWEI            = 80;
        public static final int OLD_LOGIN_HUAWEI            = 81;
        public static final int CHANGE_HUAWEI               = 82;
        public static final int CHANGE_ACCOUNT_HUAWEI       = 79;
        /**
         * Codes 6–41 form one unbroken run, matching the label groups for change, bind, member,
         * forgot, service and logout.
         */
        public static final int CHANGE_ACCOUNT              = 6;
        public static final int CHANGE_FACEBOOK             = 7;
        public static final int CHANGE_GOOGLE               = 8;
        public static final int CHANGE_EMAIL                = 9;
        public static final int CHANGE_KAKAO                = 91;
        public static final int BIND_NOTICE                 = 10;
        public static final int BIND_NOW                    = 11;
        public static final int BIND_LATER                  = 12;
        public static final int BIND_FACEBOOK               = 13;
        public static final int BIND_SUCCESS_FACEBOOK       = 14;
        public static final int BIND_GOOGLE                 = 15;
        public static final int BIND_SUCCESS_GOOGLE         = 16;
        public static final int BIND_EMAIL                  = 17;
        public static final int BIND_SUCCESS_EMAIL          = 18;
        public static final int BIND_SKIP_SELECT            = 19;
        public static final int BIND_SKIP_BINDEMAIL         = 20;
        public static final int MEMBER_LOGIN_PV             = 21;
        public static final int MEMBER_LOGIN_ENTER          = 22;
        public static final int MEMBER_LOGIN_SUCCESS        = 23;
        public static final int MEMBER_LOGIN_FORGOT         = 24;
        public static final int MEMBER_LOGIN_CHANGE         = 25;
        public static final int MEMBER_LOGIN_SERVICE        = 26;
        public static final int MEMBER_REGISTER_PV          = 27;
        public static final int MEMBER_REGISTER_SUCCESS     = 28;
        public static final int FORGOT_PV                   = 29;
        public static final int FORGOT_SUCCESS              = 30;
        public static final int FORGOT_CLICK_SERVICE        = 31;
        public static final int CHANGE_PV                   = 32;
        public static final int CHANGE_SUCCESS              = 33;
        public static final int SERVICE_PV                  = 34;
        public static final int LOGOUT_PV                   = 35;
        public static final int LOGOUT_UPGRADE              = 36;
        public static final int LOGOUT_LOGOUT               = 37;
        public static final int LOGOUT_BIND_ABANDON         = 38;
        public static final int LOGOUT_BIND_FACEBOOK        = 39;
        public static final int LOGOUT_BIND_GOOGLE          = 40;
        public static final int LOGOUT_BIND_MEMBER          = 41;
        /**
         * SEND_EVENT has no Name counterpart because it records nothing. In AccountEventObserver
         * it triggers upload of the stored type-2 events.
         */
        public static final int SEND_EVENT                  = 42;
        public static final int OLD_LOGIN_GUEST             = 43;
        public static final int OLD_LOGIN_FACEBOOK          = 44;
        public static final int OLD_LOGIN_GOOGLE            = 45;
        public static final int OLD_LOGIN_KAKAO             = 90;
        public static final int OLD_LOGIN_MEMBER            = 46;
        public static final int NEW_SELECT_GUEST            = 47;
        public static final int NEW_SELECT_GOOGLE           = 48;
        public static final int NEW_SELECT_HUAWEI           = 77;
        public static final int NEW_SELECT_KAKAO            = 85;
        public static final int NEW_SELECT_FACEBOOK         = 49;
        public static final int CHANGE_ACCOUNT_FACEBOOK     = 50;
        public static final int CHANGE_ACCOUNT_GOOGLE       = 51;
        public static final int CHANGE_ACCOUNT_KAKAO        = 88;
        public static final int CHANGE_ACCOUNT_MEMBER       = 52;
        public static final int CHANGE_SELECT_FACEBOOK      = 53;
        public static final int CHANGE_SELECT_GOOGLE        = 54;
        public static final int CHANGE_SELECT_HUAWEI        = 78;
        public static final int CHANGE_SELECT_KAKAO         = 87;
        public static final int CHANGE_SELECT_MEMBER        = 55;
        public static final int BIND_SELECT                 = 56;
        public static final int BIND_EMAIL_PV               = 57;
        public static final int MEMBER_LOGIN_FAIL           = 58;
        public static final int MEMBER_REGISTER_GET         = 59;
        public static final int MEMBER_REGISTER_SUBMIT      = 60;
        /**
         * Code 68 is listed out of numeric order. It completes the 61–68 run of terms and NAVER
         * codes.
         */
        public static final int LOGOUT_BIND_NAVER           = 68;
        public static final int LOGIN_TERMS                 = 61;
        public static final int LOGIN_AGREE_ENTER           = 62;
        public static final int NEW_LOGIN_NAVER             = 63;
        public static final int OLD_LOGIN_NAVER             = 64;
        public static final int CHANGE_NAVER                = 65;
        /**
         * The NAVER select and change-account codes sit in the upper range: 83, 84 and 86.
         */
        public static final int NEW_SELECT_NAVER            = 84;
        public static final int CHANGE_SELECT_NAVER         = 86;
        public static final int BIND_NAVER                  = 66;
        public static final int BIND_SUCCESS_NAVER          = 67;
        public static final int CHANGE_ACCOUNT_NAVER        = 83;
        public static final int FIRST_FAST_SCREENSHOT_PV    = 69;
        public static final int SCREENSHOT_ENTER            = 70;
        /**
         * CHANGE_GUEST (71) is what sendLoginSuccessEvent sends for lastId 1 with loginId 3.
         */
        public static final int CHANGE_GUEST                = 71;

    }
}
