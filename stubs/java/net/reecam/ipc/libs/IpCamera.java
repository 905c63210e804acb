/* Stand-in for the IP-camera SDK's camera description: it only holds the values it is given. */
package net.reecam.ipc.libs;

public class IpCamera {

    private String identity;
    private String name;
    private String host;
    private String port;
    private String user;
    private String pwd;
    private String audio_buffer_time;

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setAudio_buffer_time(String audio_buffer_time) {
        this.audio_buffer_time = audio_buffer_time;
    }
}
