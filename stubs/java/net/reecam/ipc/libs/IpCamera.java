/* Stand-in for the IP-camera SDK's camera description: the app only sets its values, so it keeps none. */
package net.reecam.ipc.libs;

public class IpCamera {

    public void setIdentity(String identity) {
    }

    public void setName(String name) {
    }

    public void setHost(String host) {
    }

    public void setPort(String port) {
    }

    public void setUser(String user) {
    }

    public void setPwd(String pwd) {
    }

    public void setAudio_buffer_time(String audio_buffer_time) {
    }
}
