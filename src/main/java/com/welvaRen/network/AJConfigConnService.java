package com.welvaRen.network;

import com.welvaRen.manager.config.IConfigCallBack;

/**
 * Fetches the dynamic config from the config server of aj_config.
 */
public class AJConfigConnService {
	private IConfigCallBack m_callBack;

	public void SetCallBack(IConfigCallBack callBack) {
		m_callBack = callBack;
	}

	public void UpdateConfigFile() {
	}
}
