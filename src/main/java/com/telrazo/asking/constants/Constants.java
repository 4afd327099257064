/*
 * Holds shared static string constants: the Tencent and WX app IDs, the key names usermodel and
 * searchhis for stored data, and five fixed public parameter values.
 */
package com.telrazo.asking.constants;

public class Constants {

    //APPID
    public static final String TENCENT_APPID = "YOUR_TENCENT_APPID";
    public static final String WX_APPID = "YOUR_WX_APPID";

    //SP
    //用户信息储存
    public static final String USERMODEL = "usermodel";
    public static final String SEARCH_HIS = "searchhis";//搜索历史记录

    //公共参数
    public static final String PUBLIC_PARAM1 = "abc";
    public static final String PUBLIC_PARAM2 = "abcd";
    public static final String PUBLIC_PARAM3 = "n_abc";
    public static final String PUBLIC_PARAM4 = "mobile_abc";
    public static final String PUBLIC_PARAM5 = "tel_abc";


}
