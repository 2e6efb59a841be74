package com.welvaRen.network;

/**
 * Command IDs carried in protocol messages. Values must match the server, so never renumber them.
 * Requests use even values, and a response is request + 1, as in 0x3e8/0x3e9 and 0x4bc/0x4bd.
 */
public class AJCmdIDs {
	 /**
     * 往返服务
     */
    public static final int CRS_CMD_CRSSERVICE 			   = 0x64;
    //请求切换到新区，登录服务
    public static final int CROSS_SERVICE_REQ_LOGINEREA   = 0x3e8;
    public static final int CROSS_SERVICE_RES_LOGINEREA   = 0x3e9; 
	
	
    // for user profile
    public  static final int IGAMEPLUS_GET_PROFILE_REQ    =0x44c;
    // for tips
    public static final int IGAMEPLUS_GET_TIPS_REQ       =0x450;
    public static final int IGAMEPLUS_SEND_TIPS_REQ      =0x452;
   
    // for GET APP INFO
    public  static final int IGAMEPLUS_GET_APPINFO_REQ   =0x514; 
    // for GET Tag
    public  static final int IGAMEPLUS_GET_TAG_REQ =0x51a;
    
    // for Get ALLAPPINFO
    public  static final int IGAMEPLUS_GET_ALLAPP_REQ =0x51c; 
    
    /**
     * Declaration order is not numeric: 0x522 comes before 0x520, and 0x644 before 0x642. Check
     * the value, not the position, when adding IDs.
     */
    public  static final int IGAMEPLUS_GET_RANK_CFG_REQ =0x51e; 
        
    public  static final int IGAMEPLUS_SET_RANK_REQ =0x522; 
        
    public  static final int IGAMEPLUS_GET_RANK_REQ =0x520; 
        
    public  static final int IGAMEPLUS_GET_FRIEND_RANK_REQ =0x524; 
    
    public  static final int IGAMEPLUS_GET_TOTAL_RANK_REQ =0x528; 
    
    public  static final int IGAMEPLUS_GET_TOP_TOTAL_RANK_REQ =0x52a; 
    
    //GET HONOR RANK
    public  static final int IGAMEPLUS_GET_HONOR_RANK_FRIEND_REQ =0x578; 
    
    //GET HONOR EVENT
    public  static final int IGAMEPLUS_GET_HONOR_EVENT_REQ = 0x57a;
    //ADD HONOR EVENT
    public  static final int IGAMEPLUS_ADD_HONOR_EVENT_REQ = 0x57c;
    
    
    //GET BALANCE
    public static final int IGAMEPLUS_GET_BALANCE_REQ = 0x5dc;
   
    //PRE WITH DRAW 
    public static final int IGAMEPLUS_PRE_WITHDRAW_REQ = 0x5de;
    
    //WITHDRAW CONFIRM 
    public static final int IGAMEPLUS_WITHDRAW_CONFIRM_REQ = 0x5e0;
    
    //get game info 
    public static final int IGAMEPLUS_GET_GAMEINFO_REQ = 0x580;
    
    //get twitter status 
    public static final int IGAMEPLUS_GET_TWITTER_STATUS_REQ = 0x640;
    //add attention	 
    public static final int IGAMEPLUS_ADD_TWITTER_ATTE_REQ = 0x644;	 
    //send twitter 
    public static final int IGAMEPLUS_SEND_TWITTER_REQ = 0x642;	 
    //upload pic 
    public static final int IGAMEPLUS_UPLOAD_PIC_REQ = 0x646;	 
    
    
    /* 拉取倒腾好的链接信息 */
	public static final int IGAME_PLUS_GET_GAME_LINKS_REQ = 0x04b4;
	/* 拉取海量用户信息 */
	public static final int IGAME_PLUS_GET_BATCH_USER_REQ = 0x04b8;

	/* 拉取好友列表中的好友 */
	public static final int IGAME_PLUS_GET_GAME_FRIEND_REQ = 0x04ba;

	/* 拉取用户身份信息 */
	public static final int IGAME_PLUS_GET_USER_IDENTITY_REQ = 0x04bc;
	
	public static final int IGAME_PLUS_GET_USER_IDENTITY_RES = 0x04bd;
}
