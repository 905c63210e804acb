/*
 * Plain holder for one profile's call-function settings, with no logic of its own. The
 * eight-argument constructor fills the DND flag, the two call-waiting values, the four forward
 * destinations and the no-answer time. The id and the five type fields are not constructor
 * arguments. They must be set afterwards through their setters, or they keep their defaults: 0 for
 * id and dndType, and Config.FORWARD_TYPE_NONE for each forward type. Destinations default to ""
 * rather than null.
 */
package com.obbefen.m54.setting.profiles;

import com.obbefen.config.Config;

/**
 * The call functions of one profile, a row of the function table; id is its profileid.
 * Forward types: 1 ICM, 2 trunk, 0 both, 3 none. DND type: 1 ICM, 2 trunk, 3 both, 0 none.
 */
public class FunctionInfo {

    /**
     * 0 until setId is called; neither constructor sets it.
     */
    private int id;
    private int dnd;
    private int dndType = 0;
    private int callwaiting;
    private int callwaitingtone;
    private String alwaysforwarddst = "";
    private int alwaysForwardType = Config.FORWARD_TYPE_NONE;
    private String busyforwarddst = "";
    private int busyForwardDstType = Config.FORWARD_TYPE_NONE;
    private String noanswerfordst = "";
    private int noAnswerForwardType = Config.FORWARD_TYPE_NONE;
    /**
     * Held as text, not as a number, and passed through unchanged.
     */
    private String noanswertime = "";
    private String dndforwarddst = "";
    private int dndForwardType = Config.FORWARD_TYPE_NONE;

    public FunctionInfo() {
    }

    /**
     * Leaves id, dndType and the four forward types at their defaults; the caller sets them
     * through the setters. String arguments are stored as given, so a null stays null here.
     */
    public FunctionInfo(int dnd, int callwaiting, int callwaitingtone, String alwaysforwarddst,
            String busyforwarddst, String noanswerfordst, String noanswertime,
            String dndforwarddst) {
        this.dnd = dnd;
        this.callwaiting = callwaiting;
        this.callwaitingtone = callwaitingtone;
        this.alwaysforwarddst = alwaysforwarddst;
        this.busyforwarddst = busyforwarddst;
        this.noanswerfordst = noanswerfordst;
        this.noanswertime = noanswertime;
        this.dndforwarddst = dndforwarddst;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDnd() {
        return dnd;
    }

    public int getDndType() {
        return dndType;
    }

    public void setDndType(int dndType) {
        this.dndType = dndType;
    }

    public int getCallwaiting() {
        return callwaiting;
    }

    public int getCallwaitingtone() {
        return callwaitingtone;
    }

    public String getAlwaysforwarddst() {
        return alwaysforwarddst;
    }

    public int getAlwaysForwardType() {
        return alwaysForwardType;
    }

    public void setAlwaysForwardType(int alwaysForwardType) {
        this.alwaysForwardType = alwaysForwardType;
    }

    public String getBusyforwarddst() {
        return busyforwarddst;
    }

    public int getBusyForwardDstType() {
        return busyForwardDstType;
    }

    public void setBusyForwardDstType(int busyForwardDstType) {
        this.busyForwardDstType = busyForwardDstType;
    }

    public String getNoanswerfordst() {
        return noanswerfordst;
    }

    public int getNoAnswerForwardType() {
        return noAnswerForwardType;
    }

    public void setNoAnswerForwardType(int noAnswerForwardType) {
        this.noAnswerForwardType = noAnswerForwardType;
    }

    public String getNoanswertime() {
        return noanswertime;
    }

    public String getDndforwarddst() {
        return dndforwarddst;
    }

    public int getDndForwardType() {
        return dndForwardType;
    }

    public void setDndForwardType(int dndForwardType) {
        this.dndForwardType = dndForwardType;
    }
}
