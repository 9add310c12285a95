/*
 * Builds folder paths and web endpoints once, when the class is first loaded. PATH starts from the
 * external storage directory reported by Environment, while ROOT_PATH is fixed; both trees get the
 * same JsonDir, ImageDir and image subfolders. Each path ends in a separator so a file name can be
 * appended directly, and nothing here creates a folder on disk.
 */
package com.dalvofen.controller.util;

import android.os.Environment;

import java.io.File;

public class Constant {
 
	
	/**
	 * Evaluated once at class load; if the storage location changes later, this value and every
	 * path built from it keep the old directory.
	 */
	public static final String PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "CSMarket" + File.separator;
	public static final String JSON_PATH = PATH + "JsonDir" + File.separator;
	public static final String PICTURE_PATH = PATH + "ImageDir"
			+ File.separator;

	public static final String THUMBNAIL_PATH = PICTURE_PATH + "Thumbnail"
			+ File.separator;
	public static final String EXHIBITION_IMAGE_PATH = PICTURE_PATH
			+ "ExhibitionImage" + File.separator;
	public static final String AD_IMAGE_PATH = PICTURE_PATH + "ADImage"
			+ File.separator;
	/**
	 * Fixed absolute location that does not consult Environment; the EXT_ paths below mirror the
	 * PATH tree under it.
	 */
	public static final String ROOT_PATH = File.separator + "storage"
			+ File.separator + "sdcard1" + File.separator;

	public static final String ROOT_FILE_PATH = ROOT_PATH + "CSMarket"
			+ File.separator;
	/**
	 * Resolves to the same JsonDir folder as EXT_JSON_PATH, so files stored under either name
	 * share one directory.
	 */
	public static final String EXT_VIDEO_PATH = ROOT_FILE_PATH + "JsonDir"
			+ File.separator;



	public static final String EXT_JSON_PATH = ROOT_FILE_PATH + "JsonDir"
			+ File.separator;

	public static final String EXT_PICTURE_PATH = ROOT_FILE_PATH + "ImageDir"
			+ File.separator;

	public static final String EXT_THUMBNAIL_PATH = EXT_PICTURE_PATH
			+ "Thumbnail" + File.separator;
	public static final String EXT_EXHIBITION_IMAGE_PATH = EXT_PICTURE_PATH
			+ "ExhibitionImage" + File.separator;

	public static final String EXT_AD_IMAGE_PATH = EXT_PICTURE_PATH
			+ "ADImage" + File.separator;

	/**
	 * Endpoints ending in '=' take one id, account or user value appended with no separator; those
	 * ending in '?' take a whole query string, so callers add their own name=value pairs.
	 */
	public static final String SCREN_DOWNLOAD = "http://www.vendor.example/Dalvofen/Handler/scnDownload.ashx";
	public static final String UPLOAD_URL_BASIC_INFO = "http://www.vendor.example/api_yunping/api_yingyong_uploadfiles.aspx?del=1";
	public static final String UPLOAD_URL_IMAGE_INFO = "http://www.vendor.example/api_yunping/api_yingyong_uploadfiles.aspx";
	public static final String PROJECT_DADTADOWNLOAD = "http://www.vendor.example/CloudServe/API/CardInfoDownload_List_api.ashx?BackupsID=";
	public static final String RECEIVE_CARD_INFODOWNLOAD = "http://www.vendor.example/CloudServe/API/ReceiveCardInfoDownload_List_api.ashx?BackupsID=";
	public static final String CARD_INFO_DOWNLOAD = "http://www.vendor.example/CloudServe/API/ProjectDataDownload_List_api.ashx?ProjectID=";
	public static final String DOWNLOAD_URL = "http://www.vendor.example/API_yunping/api_download.aspx?id=";
	public static final String DOWNLOAD_PROJECT_INFO = "http://www.vendor.example/CloudServe/API/ProjectInfoDownload_List_api.ashx?Account=";
	public static final String CLOUD_ALL_MATERIALS = "http://www.vendor.example/Dalvofen/Dalvofen_GroupingList_api.aspx?UserID=";
	public static final String CHECK_DESIGN_RESULT_ENTRY = "http://www.vendor.example/API_yunping/api_show_screen.aspx?id=";
	public static final String HARDWARE_NEW_VERSION = "http://www.vendor.example/Dalvofen/Dalvofen_VersionShow_api.aspx";
    public static final String GET_INFORMATION_COMPANY = "http://www.vendor.example/Dalvofen/Handler/StaticPhoneEmailUrl.ashx";
	/**
	 * The two entry endpoints differ only in the lang parameter, cn or en, so the caller picks one
	 * instead of building the query.
	 */
	public static final String MAIN_ENTRY_CHINA = "http://www.vendor.example/LEDFirstStepAPI.aspx?companyid=2778&lang=cn&module=2";
	public static final String MAIN_ENTRY_ENLIGSH = "http://www.vendor.example/LEDFirstStepAPI.aspx?companyid=2778&lang=en&module=2";
	public static final String SEND_EMAIL_TOSERVER = "http://www.vendor.example/Dalvofen/Handler/FeedbackAPI.ashx?";
	public static final String REGIST_INTERFACE = "http://www.vendor.example/Dalvofen/DalvofenUserAdd_api.aspx?";
    public static final String LOGGIN_INTERFACE = "http://www.vendor.example/Dalvofen/DalvofenLogin_api.aspx?";


}
