/*
 * Holds one SIP profile: its name, active flag, display and mobile names, SIP number and password,
 * plus four server and port pairs (primary proxy, bound proxy, secondary proxy, secondary bound
 * proxy). The full constructor passes every string argument through text(), so no string field is
 * null right after construction. The setters store values exactly as given, so a null set later
 * stays null. The id is never set by either constructor and stays -1 until setId. toString builds
 * a one-line summary for logging that joins each server to its port and hides the password.
 */
package com.obbefen.m54.setting.profiles;

/**
 * One SIP profile, a row of the profiles table. An id of -1 means no row yet.
 */
public class RegisterInfo {

    /**
     * Neither constructor touches this, so an object built from values reports -1 until the caller
     * stores the row id.
     */
    private int id = -1;
    private String mProfileName = "";
    /** 1 marks the active profile (column profileusing). */
    private int mUsingType;
    private String mDisplayName = "";
    private String mMobileName = "";
    private String mSipNumber = "";
    private String mSipPassword = "";
    private String mProxyServer = "";
    /**
     * The four ports are plain ints that default to 0 and are never range-checked.
     */
    private int mProxyServerPort;
    private String mBoundProxyServer = "";
    private int mBoundProxyServerPort;
    private String mSecProxyServer = "";
    private int mSecProxyServerPort;
    private String mSecBoundProxyServer = "";
    private int mSecBoundProxyServerPort;

    /**
     * Leaves every string "", every port and mUsingType 0, and id -1.
     */
    public RegisterInfo() {
    }

    public RegisterInfo(String profileName, int usingType, String displayName, String mobileName,
            String sipNumber, String sipPassword, String proxyServer, int proxyServerPort,
            String boundProxyServer, int boundProxyServerPort, String secProxyServer,
            int secProxyServerPort, String secBoundProxyServer, int secBoundProxyServerPort) {
        // Each string argument goes through text(), so a null argument becomes "" and the getters
        // never return null for a profile built here. The int arguments (mUsingType and the ports)
        // are copied as given, with no check on their range.
        mProfileName = text(profileName);
        mUsingType = usingType;
        mDisplayName = text(displayName);
        mMobileName = text(mobileName);
        mSipNumber = text(sipNumber);
        mSipPassword = text(sipPassword);
        mProxyServer = text(proxyServer);
        mProxyServerPort = proxyServerPort;
        mBoundProxyServer = text(boundProxyServer);
        mBoundProxyServerPort = boundProxyServerPort;
        mSecProxyServer = text(secProxyServer);
        mSecProxyServerPort = secProxyServerPort;
        mSecBoundProxyServer = text(secBoundProxyServer);
        mSecBoundProxyServerPort = secBoundProxyServerPort;
    }

    /** A column never written (a new profile's) reads as null: it is kept as "". */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the raw stored value; callers compare it with 1 themselves.
     */
    public int getmUsingType() {
        return mUsingType;
    }

    public String getmProfileName() {
        return mProfileName;
    }

    /**
     * Unlike the constructor, the setters do not apply text(), so passing null here stores null.
     */
    public void setmProfileName(String mProfileName) {
        this.mProfileName = mProfileName;
    }

    public String getmDisplayName() {
        return mDisplayName;
    }

    public void setmDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public String getmMobileName() {
        return mMobileName;
    }

    public void setmMobileName(String mMobileName) {
        this.mMobileName = mMobileName;
    }

    public String getmSipNumber() {
        return mSipNumber;
    }

    public void setmSipNumber(String mSipNumber) {
        this.mSipNumber = mSipNumber;
    }

    public String getmSipPassword() {
        return mSipPassword;
    }

    public void setmSipPassword(String mSipPassword) {
        this.mSipPassword = mSipPassword;
    }

    public String getmProxyServer() {
        return mProxyServer;
    }

    public void setmProxyServer(String mProxyServer) {
        this.mProxyServer = mProxyServer;
    }

    public int getmProxyServerPort() {
        return mProxyServerPort;
    }

    public void setmProxyServerPort(int mProxyServerPort) {
        this.mProxyServerPort = mProxyServerPort;
    }

    public String getmBoundProxyServer() {
        return mBoundProxyServer;
    }

    public void setmBoundProxyServer(String mBoundProxyServer) {
        this.mBoundProxyServer = mBoundProxyServer;
    }

    public int getmBoundProxyServerPort() {
        return mBoundProxyServerPort;
    }

    public void setmBoundProxyServerPort(int mBoundProxyServerPort) {
        this.mBoundProxyServerPort = mBoundProxyServerPort;
    }

    public String getmSecProxyServer() {
        return mSecProxyServer;
    }

    public void setmSecProxyServer(String mSecProxyServer) {
        this.mSecProxyServer = mSecProxyServer;
    }

    public int getmSecProxyServerPort() {
        return mSecProxyServerPort;
    }

    public void setmSecProxyServerPort(int mSecProxyServerPort) {
        this.mSecProxyServerPort = mSecProxyServerPort;
    }

    public String getmSecBoundProxyServer() {
        return mSecBoundProxyServer;
    }

    public void setmSecBoundProxyServer(String mSecBoundProxyServer) {
        this.mSecBoundProxyServer = mSecBoundProxyServer;
    }

    public int getmSecBoundProxyServerPort() {
        return mSecBoundProxyServerPort;
    }

    public void setmSecBoundProxyServerPort(int mSecBoundProxyServerPort) {
        this.mSecBoundProxyServerPort = mSecBoundProxyServerPort;
    }

    /**
     * Each server is printed with its port after a colon. For example, a proxy "proxy" on port
     * 5060 gives "mProxyServer=proxy:5060", and a server whose port was never set shows ":0". The
     * password field always prints as "***", whatever its value.
     */
    @Override
    public String toString() {
        // The password is masked: this is written to the log.
        return "RegisterInfo [id=" + id + ", mProfileName=" + mProfileName + ", mUsingType="
                + mUsingType + ", mDisplayName=" + mDisplayName + ", mMobileName=" + mMobileName
                + ", mSipNumber=" + mSipNumber + ", mSipPassword=***, mProxyServer="
                + mProxyServer + ":" + mProxyServerPort + ", mBoundProxyServer="
                + mBoundProxyServer + ":" + mBoundProxyServerPort + ", mSecProxyServer="
                + mSecProxyServer + ":" + mSecProxyServerPort + ", mSecBoundProxyServer="
                + mSecBoundProxyServer + ":" + mSecBoundProxyServerPort + "]";
    }
}
