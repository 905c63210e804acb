/*
 * Holds one outdoor phone's settings and state: display name, IP, port, number, id, and
 * char-valued password flag, status and fail code. It has no logic besides accessors and toString,
 * so callers decide what the char codes mean; the call-waiting screen, for example, turns its
 * open-door button red for status 1 and green for status 2.
 */
package com.obbefen.m54.odp.control;

public class ODPEntity
{
    private String ODPDisplayName;

    private String ODPIP;

    private int ODPPort;

    private char ODPPWDFlag;

    private char ODPStatus;

    private char ODPFailCode;

    private String ODPNumber;

    private int ODPID;

    @Override
    public String toString()
    {
        // The char fields are cast to int so their small code values print as numbers rather than
        // as control characters.
        return "ODPEntity [ODPDisplayName=" + ODPDisplayName + ", ODPIP="
                + ODPIP + ", ODPPort=" + ODPPort + ", ODPPWDFlag="
                + (int) ODPPWDFlag + ", ODPStatus=" + (int) ODPStatus + ", ODPFailCode="
                + (int) ODPFailCode + ", ODPNumber=" + ODPNumber + ", ODPID="
                + ODPID + "]";
    }

    public ODPEntity()
    {
        super();
    }

    public ODPEntity(String oDPDisplayName, String oDPIP, int oDPPort,
            char oDPPWDFlag, char oDPStatus, char oDPFailCode, String oDPNumber, int oDPID)
    {
        super();
        ODPDisplayName = oDPDisplayName;
        ODPIP = oDPIP;
        ODPPort = oDPPort;
        ODPPWDFlag = oDPPWDFlag;
        ODPStatus = oDPStatus;
        ODPFailCode = oDPFailCode;
        ODPNumber = oDPNumber;
        ODPID = oDPID;
    }

    public int getODPID()
    {
        return ODPID;
    }

    public void setODPID(int oDPID)
    {
        ODPID = oDPID;
    }

    public String getODPNumber()
    {
        return ODPNumber;
    }

    public void setODPNumber(String oDPNumber)
    {
        ODPNumber = oDPNumber;
    }

    public String getODPDisplayName()
    {
        return ODPDisplayName;
    }

    public void setODPDisplayName(String oDPDisplayName)
    {
        ODPDisplayName = oDPDisplayName;
    }

    public String getODPIP()
    {
        return ODPIP;
    }

    public void setODPIP(String oDPIP)
    {
        ODPIP = oDPIP;
    }

    public int getODPPort()
    {
        return ODPPort;
    }

    public void setODPPort(int oDPPort)
    {
        ODPPort = oDPPort;
    }

    public char getODPPWDFlag()
    {
        return ODPPWDFlag;
    }

    public void setODPPWDFlag(char oDPPWDFlag)
    {
        ODPPWDFlag = oDPPWDFlag;
    }

    public char getODPStatus()
    {
        return ODPStatus;
    }

    public void setODPStatus(char oDPStatus)
    {
        ODPStatus = oDPStatus;
    }

    public char getODPFailCode()
    {
        return ODPFailCode;
    }

    public void setODPFailCode(char oDPFailCode)
    {
        ODPFailCode = oDPFailCode;
    }

}
