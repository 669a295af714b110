/*
 * Builds every endpoint URL for the file service. Each public getter passes one fixed path
 * constant to getServiceUrl, which appends it to the base address. The base is the
 * velnelix.api.url system property when that is set, and the built-in default otherwise. Nothing
 * is cached, so the base is looked up again on every call. No getter keeps state or depends on
 * call order.
 */
package org.velnelix.services.commons;

public class ServiceLocator {
    /**
     * Default base, used only when velnelix.api.url is not set; its trailing "/" is what the
     * slashless prefixes rely on.
     */
    private static final String HTTP_DEPOSITFILE_API_URL = "https://files.example/api/";

    private static final String USER_SERVICE_PREFIX = "user/login";
    private static final String FOLDER_LISTING_PREFIX = "/folder/listing";
    private static final String FOLDER_RENAME_PREFIX = "/folder/rename";
    private static final String FOLDER_DELETE_PREFIX = "/folder/delete";
    private static final String FOLDER_CREATE_PREFIX = "/folder/add";
    private static final String FILES_LIST_PREFIX = "/file/listing";
    private static final String UPLOAD_REGULAR_PREFIX = "/upload/regular";
    private static final String DOWNLOAD_REGULAR_PREFIX = "download/file";
    private static final String FILE_LINK_REGULAR_PREFIX = ":(((";
    private static final String FILE_RENAME_PREFIX = "/file/rename";
    private static final String FILE_DELETE_PREFIX = "/file/delete";
    private static final String FILE_EDIT_PREFIX = "/file/edit";
    private static final String FILE_MOVE_PREFIX = "/file/move";
    private static final String FOLDER_INFO_PREFIX = "/folder/info";
    private static final String AD_PREFIX="/ads/config";
    private static final String FILE_SEARCH_PREFIX = "file/search";
    
    /**
     * UserProxyService posts both the plain and the captcha login forms to this same URL.
     */
    public static String getUserLoginUrl() {
        return getServiceUrl(USER_SERVICE_PREFIX);
    }

    public static String getFolderListingUrl() {
        return getServiceUrl(FOLDER_LISTING_PREFIX);
    }

    /**
     * The prefix is appended verbatim: no separator is added or removed. "user/login" joins
     * directly onto the base, which ends in "/", while a prefix with a leading "/" keeps it,
     * giving "api//folder/listing". The system property velnelix.api.url, when set, takes the
     * place of the fixed base.
     */
    private static String getServiceUrl(String prefix) {
        // The property is read on each call, so setting it while the program runs affects every
        // URL built afterwards. A property set to an empty string is used as it stands, which
        // leaves only the bare prefix.
        return System.getProperty("velnelix.api.url", HTTP_DEPOSITFILE_API_URL) + prefix;
    }

    public static String getFolderRenameUrl() {
        return getServiceUrl(FOLDER_RENAME_PREFIX);
    }

    public static String getFolderDeleteUrl() {
        return getServiceUrl(FOLDER_DELETE_PREFIX);
    }

    public static String getFolderCreateUrl() {
        return getServiceUrl(FOLDER_CREATE_PREFIX);
    }

    public static String getFilesListUrl() {
        return getServiceUrl(FILES_LIST_PREFIX);
    }


    public static String getUploadRegularUrl() {
        return getServiceUrl(UPLOAD_REGULAR_PREFIX);
    }

	public static String getFileDownloadUrl() {
		return getServiceUrl(DOWNLOAD_REGULAR_PREFIX);
	}
	
	public static String getFileLinkUrl(){
		return getServiceUrl(FILE_LINK_REGULAR_PREFIX);
	}
	
	public static String getFilesRenameUrl() {
		return getServiceUrl(FILE_RENAME_PREFIX);
	}

	public static String getFilesDeleteUrl() {
		return getServiceUrl(FILE_DELETE_PREFIX);
	}
	
	public static String getFilesEditUrl() {
		return getServiceUrl(FILE_EDIT_PREFIX);
	}
	
	public static String getFilesMoveUrl() {
		return getServiceUrl(FILE_MOVE_PREFIX);
	}

	public static String getFolderInfoUrl() {
        return getServiceUrl(FOLDER_INFO_PREFIX);		
	}
	
	public static String getAdUrl(){
		return getServiceUrl(AD_PREFIX);
	}
	
	public static String getFileSearchUrl(){
		return getServiceUrl(FILE_SEARCH_PREFIX);
	}

	/**
	 * Public, unlike the other path constants, so other classes can see the raw path;
	 * getUpdateCheckUrl prefixes it with the base like the rest.
	 */
	public static final String UPDATE_CHECK_URL = "update/check";
	
	public static String getUpdateCheckUrl(){
		return getServiceUrl(UPDATE_CHECK_URL);
	}
	
	/**
	 * Public for the same reason as UPDATE_CHECK_URL; the full URL comes from
	 * getDownloadFilesRegexpUrl.
	 */
	public static final String APP_DOMAINREGEXP = "app/domainregexp";
	
	public static String getDownloadFilesRegexpUrl(){
		return getServiceUrl(APP_DOMAINREGEXP);
	}
}
