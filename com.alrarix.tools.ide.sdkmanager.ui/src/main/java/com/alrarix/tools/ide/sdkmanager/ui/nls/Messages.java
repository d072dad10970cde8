/*
 * Holds the localized UI strings for the SDK manager dialog, the download adapter and the custom
 * SDK block, all filled from a properties bundle when the class first loads.
 */
package com.alrarix.tools.ide.sdkmanager.ui.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * NLS sets each public static String from the bundle entry whose key equals the field name, so
	 * renaming a field means renaming its key; the fields must stay non-final to be assigned.
	 */
	public static String SdkDownloadAdapter_CannotUninstallMessage;
	public static String SdkDownloadAdapter_CannotUninstallTitle;
	public static String SdkDownloadAdapter_TaskName;
	public static String SDKManagerDialog_A_Problem_Occurred;
	public static String SDKManagerDialog_API_Levels;
	public static String SDKManagerDialog_Error_Refreshing_Available_SDKs;
	public static String SDKManagerDialog_Fetching_Available_SDK;
	public static String SDKManagerDialog_noAPIlevelsavailable;
	public static String SDKManagerDialog_noAPIlevelsinstalled;
	public static String SDKManagerDialog_Refresh_Available_API_Levels_Link;
	public static String SDKManagerDialog_Release_API_Levels;
	public static String SDKManagerDialog_Unable_Download_SDK;

	public static String CustomSDKBlock_Add_New_SDK;
	public static String CustomSDKBlock_Delete_SDK_Confirmation_Title;
	public static String CustomSDKBlock_Delete_SDK_Confirmation_Description;
	public static String CustomSDKBlock_Action_Button_Remove;
	public static String CustomSDKBlock_Action_Button_Lock;

	/**
	 * The private constructor blocks instances, since only the static fields are used.
	 */
	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(Messages.class.getName(), Messages.class);
	}
}
