package com.welvaRen.service;

/**
 * Type of AJGlobalInfo.requestCmdManager; nothing in this version creates one.
 */
public class Aj_RequestCmdManager {
}
