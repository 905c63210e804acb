package com.obbefen.m54.ipcamera;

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
}
