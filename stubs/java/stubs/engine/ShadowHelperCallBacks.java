/*
 * Engine stand-in (see Engine): the native members of the other version's helper classes.
 */
package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

public class ShadowHelperCallBacks {
	@Implements(className = "com.tencent.game.helper.RestAuthServiceCallBack")
	public static class ShadowAuth {
		@Implementation
		protected void SetSkeyUin(byte[] sigInfo, byte[] webSigInfo, String uin) {
			Engine.sig = sigInfo;
			Engine.uin = uin;
			Engine.record("SetSkeyUin " + uin);
		}
	}

	@Implements(className = "com.tencent.game.helper.ActivityHttpRequestHelper")
	public static class ShadowActivityHttp {
		@Implementation
		protected static void nativeDownloadFinish(int type, int bSuccess) {
			Engine.record("nativeDownloadFinish " + type + " " + bSuccess);
		}
	}

	@Implements(className = "com.tencent.game.helper.RestApplicationCallBack")
	public static class ShadowApplicationCallBack {
		@Implementation
		protected void setMoreAppUpdateFlag(boolean apkUpdate) {
			Engine.record("setMoreAppUpdateFlag " + apkUpdate);
		}
	}

	@Implements(className = "com.tencent.game.helper.RestBlogFollowCallBack")
	public static class ShadowBlogFollowCallBack {
		@Implementation
		protected void checkFollowInfo(long[] uin, long[] followStatus) {
			Engine.record("checkFollowInfo " + Arrays.toString(uin) + " " + Arrays.toString(followStatus));
		}
	}
}
