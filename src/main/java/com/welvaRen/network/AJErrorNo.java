/*
 * Maps error codes to the Chinese text shown to the player; the connect and read codes come from
 * AJSocketService, so socket errors get their text here too.
 */
package com.welvaRen.network;

/**
 * Error codes of the SDK's connections and the text shown for them.
 */
public class AJErrorNo {
	public static final int AJ_ERROR_CONNECT_FAILED = AJSocketService.ERROR_CONNECT;
	public static final int AJ_ERROR_READ_FAILED = AJSocketService.ERROR_READ;
	public static final int AJ_ERROR_TIMEOUT = 0x00980000;
	public static final int AJ_ERROR_CONFIG_FAILED = 0x00990002;
	public static final int AJ_ERROR_WRONG_PASSWORD = 0x00970001;
	public static final int AJ_ERROR_TICKET_INVALID = 0x00970002;
	public static final int AJ_ERROR_TICKET_EXPIRED = 0x00970003;
	public static final int AJ_ERROR_NOT_LOGGED_IN = 0x00960001;
	public static final int AJ_ERROR_UNKNOWN_COMMAND = 0x00960002;

	public static String sGetErrorDescription(int errorCode) {
		// Case labels must be distinct compile-time constants, so a new code has to differ from
		// all the others.
		switch (errorCode) {
		case AJ_ERROR_TIMEOUT:
			return "网络超时，请稍后再试";
		case AJ_ERROR_CONNECT_FAILED:
			return "网络连接失败，请检查网络";
		case AJ_ERROR_READ_FAILED:
			return "网络连接中断，请稍后再试";
		case AJ_ERROR_WRONG_PASSWORD:
			return "帐号或密码错误，请重新输入";
		case AJ_ERROR_TICKET_INVALID:
		case AJ_ERROR_TICKET_EXPIRED:
			return "登录已过期，请重新登录";
		case AJ_ERROR_CONFIG_FAILED:
			return "获取配置失败，请稍后再试";
		default:
			// Other codes show their decimal value, e.g. 7 gives 网络错误(7)，请稍后再试.
			return "网络错误(" + errorCode + ")，请稍后再试";
		}
	}
}
