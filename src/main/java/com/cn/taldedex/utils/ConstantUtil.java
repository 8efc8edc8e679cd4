/*
 * Shared constants: short intent extra keys, file extensions, URL scheme prefixes, storage
 * directory paths, request and result codes for image clipping, and an upload size limit.
 */
package com.cn.taldedex.utils;

/**
 * 常量
 */
public class ConstantUtil {
    // intent flag
    public static final String INTENT_INFO1 = "i1";
    public static final String INTENT_INFO2 = "i2";
    public static final String INTENT_INFO3 = "i3";
    public static final String INTENT_TITLE = "i4";
    public static final String INTENT_FROM = "i5";
    public static final String INTENT_PATH = "i6";
    public static final String INTENT_RESLUT = "i7";
    public static final String INTENT_SIZE = "i8";
    // file type flag ".txt"
    public static final String FILE_TXT = ".txt";
    // file type flag ".html"
    public static final String FILE_HTML = ".html";
    // file type flag ".apk"
    public static final String FILE_APK = ".apk";
    public static final String FILE_ZIP = ".zip";
    public static final String FILE_JPG = ".jpg";
    public static final String FILE_BIG = ".big";
    // http type flag "http://"
    public static final String FILE_HTTP = "http://";
    // https type flag "https://"
    public static final String FILE_HTTPS = "https://";
    // file type flag "file://"
    public static final String FILE_SDCARD_PREFIX = "file://";
    /**
     * Given in megabytes, as the inline note states.
     */
    public static final double FILE_SDCARD_MIN = 10/* MB */;
    /**
     * Directory paths start and end with a slash, so they join between a storage root and a file
     * name without extra separators.
     */
    public final static String DIR_MEDIA = "/yunduo/vrmedia/";
    public final static String DIR_OTHER = "/yunduo/vrother/";
    public final static String DIR_LOADER = "/yunduo/vrcache/";
    /**
     * The two .nomedia entries are file paths inside a directory, not directories.
     */
    public final static String DIR_LOADER_NOMEDIA = "/yunduo/vrloader/.nomedia";
    public final static String DIR_IMAGE = "/yunduo/vrimage/";
    public final static String DIR_IMAGE_NOMEDIA = "/yunduo/vrimage/.nomedia";
    public final static String DIR_DOWNLOAD = "/yunduo/vrdownload/";

    /**
     * REQUEST_CLIPPING (101) and RESULT_CLIPPING (201) form a request/result code pair.
     */
    public final static int REQUEST_CLIPPING=101;

    public final static int RESULT_CLIPPING=201;

    //图片上传最大尺寸
    public static final int UPLOAD_IMAGE_SIZE=640;


}
