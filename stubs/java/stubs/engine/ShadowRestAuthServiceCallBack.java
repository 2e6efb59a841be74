/*
 * Engine stand-in (see Engine): the game keeps the sign-in's sig and uin; getUin gives the uin back.
 */
package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.tencent.game.qqrestaurantmini.RestAuthServiceCallBack")
public class ShadowRestAuthServiceCallBack {
	@Implementation
	protected void SetSkeyUin(byte[] sigInfo, String uin) {
		Engine.sig = sigInfo;
		Engine.uin = uin;
		Engine.record("SetSkeyUin " + uin);
	}
}
