/*
 * Builds the full URL of every server endpoint from one base chosen by the static MODE.
 * getinstance makes a single shared instance. Its constructor maps MODE to the base (FORMAL,
 * EXTRANET or LOCAL_NETWORK, each with "api/" added) and stores it in the static CONN, then init
 * sets every public URL field to CONN plus the endpoint path. MODE must be set before the first
 * getinstance call, because the cached instance keeps the URLs it was built with.
 */
package com.norlemex.dictor.app;

public class HttpConfig {
    public static final int EXTRANET = 1;
    public static final int FORMAL = 0;
    private static final String HEADER = "api/";
    public static final int LOCAL_NETWORK = 2;
    private static final String ONLINE = "http://api.service.example/";
    private static final String ONLINE1 = "http://test.api.service.example/";
    private static final String ONLINE2 = "203.0.113.24:8080/";
    private static HttpConfig httpConfig = null;
    /**
     * Read only in the constructor. Changing it later has no effect on the instance getinstance
     * already holds.
     */
    public static int MODE = FORMAL;
    private static String CONN = "";
    public String ACCEPT_OR_IGNORE;
    public String ADD_DICTOR_ADDRESS;
    public String APPOINTMENT_REMINDER_LIST;
    public String DELETE_DICTOR_ADDRESS;
    public String DICTOR_ADDDRESS_LIST;
    public String DIC_SURE;
    public String FIND_PASSWORD;
    public String GET_DICTOR_INFO;
    public String GET_DICTOR_MONEY_CONFIG;
    public String GET_USERINFO;
    public String IS_DICTOR_AVAILABLE;
    public String MY_BILL;
    public String SUBMIT_DICTORINFO;
    public String UPDATE_DICTOR_CONFIG_MONEY;
    public String UPDATE_DICTOR_INFO;
    public String UPDATE_DICTOR_USERINFO;
    public String UPDATE_PASSWORD;
    public String UPLOADFILE;
    /**
     * These initializers run before the constructor body sets CONN, so on the first construction
     * they hold only the bare path, such as "login". init overwrites them with the full URL.
     */
    public String LOGIN = CONN + "login";
    public String SYSLOGIN = CONN + "sys_login";
    public String Register = CONN + "register";
    public String VERIFICATIONCODE = CONN + "verification_code";
    public String DISEASELIST = CONN + "disease_list";
    public String AREALIST = CONN + "area_list";

    /**
     * Lazy creation with no locking, so the instance and its URLs are fixed by whatever MODE was
     * when this first ran.
     */
    public static HttpConfig getinstance() {
        if (httpConfig == null) {
            httpConfig = new HttpConfig();
        }
        return httpConfig;
    }

    /**
     * For example, with MODE FORMAL, CONN becomes ONLINE followed by "api/", and LOGIN ends up as
     * that base plus "login". A MODE outside 0 to 2 leaves CONN as it was, which is empty on the
     * first construction.
     */
    public HttpConfig() {
        if (MODE == FORMAL) {
            CONN = ONLINE + HEADER;
        } else if (MODE == EXTRANET) {
            CONN = ONLINE1 + HEADER;
        } else if (MODE == LOCAL_NETWORK) {
            // ONLINE2 holds only host and port, so the scheme is added here, unlike the other two
            // bases.
            CONN = "http://" + ONLINE2 + HEADER;
        }
        init();
    }

    private void init() {
        this.LOGIN = CONN + "login";
        this.SYSLOGIN = CONN + "sys_login";
        this.Register = CONN + "register";
        this.VERIFICATIONCODE = CONN + "verification_code";
        this.DISEASELIST = CONN + "disease_list";
        this.AREALIST = CONN + "area_list";
        this.UPDATE_DICTOR_USERINFO = CONN + "update_dictor_userinfo";
        this.UPDATE_PASSWORD = CONN + "update_password";
        this.UPLOADFILE = CONN + "upload";
        this.APPOINTMENT_REMINDER_LIST = CONN + "appointment_reminder_List";
        this.ACCEPT_OR_IGNORE = CONN + "dictor_accept_or_ignore";
        this.DICTOR_ADDDRESS_LIST = CONN + "addressconfig_list";
        this.ADD_DICTOR_ADDRESS = CONN + "addressconfig_save_or_update";
        this.DELETE_DICTOR_ADDRESS = CONN + "addressconfig_delete";
        this.GET_DICTOR_INFO = CONN + "get_dictor_info";
        this.GET_USERINFO = CONN + "get_dictor_userinfo";
        this.GET_DICTOR_MONEY_CONFIG = CONN + "get_dictor_money_config";
        this.UPDATE_DICTOR_CONFIG_MONEY = CONN + "update_dictor_config_money";
        this.UPDATE_DICTOR_INFO = CONN + "update_dictor_info";
        this.IS_DICTOR_AVAILABLE = CONN + "is_dictor_available";
        this.SUBMIT_DICTORINFO = CONN + "submit_dictorinfo";
        this.FIND_PASSWORD = CONN + "find_password";
        this.MY_BILL = CONN + "dictor_bill";
        this.DIC_SURE = CONN + "dic_sure";
    }
}
