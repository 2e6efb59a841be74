package com.welvaRen.api;

/**
 * 邀请代理: AJInviteService only stores it.
 */
public interface IInviteServiceCallBack
{
}
