/*
 * Derives every other address by appending a route or upload path to BASE_URL, so changing
 * BASE_URL moves them all; as constant concatenations, these are inlined wherever they are used.
 */
package com.telrazo.asking.constants;

/**
 * BASE URL
 */
public class ConstantsUrl {

    public static final String BASE_URL = "https://www.qa-site.example/";

    //软件更新地址
    public static final String UPDATE_URL = BASE_URL + "index.php?s=/home/public/an_address";
    public static final String REG_LIC_URL = BASE_URL + "index.php?s=/home/clause/index&id=1";
    public static final String PAY_LIC_URL = BASE_URL + "index.php?s=/home/clause/index&id=2";
    public static final String SHARE_ICON = BASE_URL + "Uploads/Picture/2017-09-29/59cdab3953cad.png";
}
