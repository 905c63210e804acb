package com.obbefen.m54.ipcamera;

import com.obbefen.m54.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Camera viewer that first opens the camera (IpcameraClient) and its TCP port, then shows its
 * picture as WanscamActivity does.
 */
public class WanscamTcpActivity extends WanscamActivity {

	private static final int AUDIO_BUFFER_TIME = 500; // ms

	@Override
	protected void openCamera() throws IOException {
		IpcameraClient.getInstance().getIpCameraClient(mSrc1, getCameraName(), mHost, mPort,
				mAdminname, mAdminpwd, AUDIO_BUFFER_TIME);
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(mHost, getPortNumber()), TIMEOUT);
		} finally {
			socket.close();
		}
	}

	@Override
	protected int getErrorText() {
		return R.string.wanscam_tcp_error1;
	}
}
