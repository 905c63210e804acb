/*
 * Lazily created singleton that builds IpCamera objects from connection settings.
 */
package com.obbefen.m54.ipcamera;

import net.reecam.ipc.libs.IpCamera;

public class IpcameraClient {
	public static IpcameraClient cameraClient = null;
	private IpCamera camera = null;

	private IpcameraClient() {
	}

	public synchronized static IpcameraClient getInstance() {
		if (cameraClient == null) {
			cameraClient = new IpcameraClient();
		}
		return cameraClient;
	}

	public IpCamera getIpCameraClient(String ID, String name, String host,
			String port, String user, String pwd, int audio_buffer_time) {
		// Each call builds a new IpCamera and keeps only the latest in camera; an audio buffer
		// time of 500 is passed as "500".
		camera = new IpCamera();
		camera.setIdentity(ID);
		camera.setName(name);
		camera.setHost(host);
		camera.setPort(port);
		camera.setUser(user);
		camera.setPwd(pwd);
		camera.setAudio_buffer_time(String.valueOf(audio_buffer_time));
		return camera;
	}
}
