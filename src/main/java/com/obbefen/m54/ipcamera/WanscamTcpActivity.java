package com.obbefen.m54.ipcamera;

import com.obbefen.m54.R;

/**
 * Camera viewer that opens the camera through IpcameraClient before connecting, as
 * WanscamActivity does.
 */
public class WanscamTcpActivity extends WanscamActivity {

	private static final int AUDIO_BUFFER_TIME = 500; // ms

	@Override
	protected void openCamera() {
		IpcameraClient.getInstance().getIpCameraClient(mSrc1, getCameraName(), mHost, mPort,
				mAdminname, mAdminpwd, AUDIO_BUFFER_TIME);
	}

	@Override
	protected int getErrorText() {
		return R.string.wanscam_tcp_error1;
	}
}
