/*
 * Holds the server host and the URL and parameter templates used for HTTP calls, where each %s
 * slot is a placeholder for a host, a database path or a parameter value.
 */
package com.galdaro.gxdj.modol.constans;

public class LinkInfo {

    public static final String ou = "combestwp";

    /**
     * Read once at class load from the gxdj.host system property, falling back to the literal
     * default.
     */
    public static String Host = System.getProperty("gxdj.host", "203.0.113.10");

    public static final String LoginUrl = "%s/names.nsf?login";

    /**
     * Built from Host when the class initializes, so later reassignments of Host do not change it,
     * unlike the %s templates.
     */
    public static final String sendReturnMsg = "http://"+Host+"/combestwp/galdaro_mopcontroller.nsf/CBXsp_saveDocSubmit.xsp?form=CBFrm_returnManage&db=combestwp/galdaro_wpportal.nsf";


    public static final String sendReturnMsgParams = "&return_content=%s&return_img=%s&unid=%s&flag=%s";


    public static String postUserPhotoUrl = "http://%s/%s/galdaro_mopcontroller.nsf/CBXsp_uploadImg.xsp";

    public static String downLoadNewAppUrl = "http://%s/app/%s";

    public static final String sendSignMsg = "http://%s/%s/galdaro_mopcontroller.nsf/CBXsp_saveDocSign.xsp?form=CBFrm_signInManage&db=%s/galdaro_wpportal.nsf";


    public static final String sendSignMsgParams = "&longitude=%s&latitude=%s&address=%s&addressDetail=%s";

}
