/*
 * Opens the invite screen and holds an IInviteServiceCallBack for other code to fetch; nothing
 * here calls the delegate itself.
 */
package com.welvaRen.api;

import com.welvaRen.AppleJuice;

public class AJInviteService
{
    private static IInviteServiceCallBack m_delegate = null;
    public AJInviteService(){
    }
        
    static public void SetDelegate(IInviteServiceCallBack delegate){
        m_delegate = delegate;
    };
    
    static public IInviteServiceCallBack GetDelegate(){
    	return m_delegate;
    }
    
    
    static public void LaunchInviteView(){
        AppleJuice.GetInstance().LanuchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJInviteView);
    }
           
}
