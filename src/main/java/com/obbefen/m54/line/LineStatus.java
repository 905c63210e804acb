/*
 * Keeps one shared record of call-line state: a map from line numbers 1 to 8 to an occupancy value
 * (idle 0, pre 1, success 2), a general state integer, a line-grab flag, and the configured first
 * numbers of the pstn and trunk ranges. Callers reach it through getInstance. They mark lines with
 * preOccput, successOccupt and resetOccput, often using the index that getLineIndexFromOption
 * takes from an option bitmask, and count busy lines with occuptTwoLine. The checkNumber methods
 * test whether a call's number falls inside the pstn or trunk range built from those start
 * numbers. The EndCall variants also test a number taken from TcServiceCallback's optionReason.
 */
package com.obbefen.m54.line;

import android.text.TextUtils;
import android.util.Log;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.m54.InCallActivity;

import java.util.HashMap;
import java.util.Iterator;

public class LineStatus {
    private static final String TAG = "LineStatus";
    public static final int line_idle = 0;
    public static final int line_pre = 1;
    public static final int line_success = 2;
    public static final int CALL_STATUS_TRANSFER_FOR_LINE = 3;//用于外线传接
    public static LineStatus mInstance;
    /**
     * Values follow line_idle, line_pre and line_success; the constructor seeds keys 1 to 8, and
     * preOccput and successOccupt only change keys already present.
     */
    private HashMap<Integer, Integer> mlineOccupt = new HashMap<Integer, Integer>();
    private boolean isGetLine = false;
    /**
     * Stays -1 until setState is called.
     */
    private int mState = -1;
    private String pstnStart = "";
    private String trunkStart = "";
    private TcServiceCallback.CallState mPreCallState = new TcServiceCallback.CallState();

    private LineStatus() {
        mlineOccupt.put(1, 0);
        mlineOccupt.put(2, 0);
        mlineOccupt.put(3, 0);
        mlineOccupt.put(4, 0);
        mlineOccupt.put(5, 0);
        mlineOccupt.put(6, 0);
        mlineOccupt.put(7, 0);
        mlineOccupt.put(8, 0);
    }

    public int getState() {

        // While InCallActivity.startTransfer is set, callers see CALL_STATUS_TRANSFER_FOR_LINE
        // whatever mState holds, and mState keeps its value for when the flag clears.
        if (InCallActivity.startTransfer) {
            return CALL_STATUS_TRANSFER_FOR_LINE;
        } else {
            return mState;
        }
    }

    public void setState(int state) {

        mState = state;
    }


    public String getTrunkStart() {
        return trunkStart;
    }

    /**
     * Should hold a decimal number for the trunk checks; otherwise they fall back to a range
     * starting at 0.
     */
    public void setTrunkStart(String start) {
        this.trunkStart = start;
    }


    public String getPstnStart() {
        return pstnStart;
    }

    /**
     * 分布式 pstn起始号码，4线和8线对应的值不一样，需要设置
     *
     * @param start
     */
    public void setPstnStart(String start) {
        this.pstnStart = start;
    }

    public boolean isGetLine() {
        return isGetLine;
    }

    public void setGetLine(boolean running) {
        this.isGetLine = running;
    }

    public static LineStatus getInstance() {
        if (mInstance == null) {
            mInstance = new LineStatus();
        }
        return mInstance;
    }

    /**
     * optionReason不为空时标记为正在捞线
     */
    public void setLineX() {
        // Only raises the flag; this method never clears it, so callers use setGetLine(false) to
        // end the grab.
        if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason)) {
            setGetLine(true);

        }
    }

    /**
     * 获取每条线的占线状态
     */
    public HashMap<Integer, Integer> getLineOccupt() {
        // Returns the live map rather than a copy, so a caller's changes alter the shared line
        // state.
        return mlineOccupt;
    }

    /**
     * 获取储存在mlineOccupt里面的线状态为预状态或者占线状态的线的条数
     */
    public int occuptTwoLine() {
        int cout = 0;
        Iterator it = mlineOccupt.keySet().iterator();
        while (it.hasNext()) {
            Integer key = (Integer) it.next();
            Integer value = mlineOccupt.get(key);
            Log.i(TAG, "key =" + key);
            Log.i(TAG, "value =" + value);
            // Both line_pre and line_success count; for example {1:2, 2:1, the rest 0} gives 2.
            if (value != null && value != line_idle) {
                cout++;
            }
        }
        return cout;
    }

    /**
     * 激活
     * 设置占线成功的线 值为line_success
     *
     * @param succLine
     */
    public void successOccupt(int succLine) {
        if (mlineOccupt.containsKey(succLine)) {
            int number = succLine;
            // Removing and then putting the same key leaves it at line_success; a number that is
            // not in the map is ignored.
            mlineOccupt.remove(succLine);
            mlineOccupt.put(number, 2);
        }
    }

    /**
     * 从option中捞出外线
     * @param option
     */
    public int getLineIndexFromOption(int option) {
        int trunkId = 0;
        // The lowest set bit among 0x800 to 0x40000 wins: each mask is one bit above the last and
        // maps to the next line, so option 0x3000 has both 0x1000 and 0x2000 set and returns 2.
        // With none of these bits set the result is 0.
        if ((option & 0x800) > 0) {
            trunkId = 1;
        } else if ((option & 0x1000) > 0) {
            trunkId = 2;
        } else if ((option & 0x2000) > 0) {
            trunkId = 3;
        } else if ((option & 0x4000) > 0) {
            trunkId = 4;
        } else if ((option & 0x8000) > 0) {
            trunkId = 5;
        } else if ((option & 0x10000) > 0) {
            trunkId = 6;
        } else if ((option & 0x20000) > 0) {
            trunkId = 7;
        } else if ((option & 0x40000) > 0) {
            trunkId = 8;
        } else {
            Log.i(TAG, "not any truck call");
        }
        return trunkId;
    }

    /**
     * 设置占线失败的线 值为line_idle
     *
     * @param failLine
     */
    public void resetOccput(int failLine) {
        // 0 is the "no line" result of getLineIndexFromOption.
        if (failLine == 0) {
            return;
        }

        // Unlike preOccput and successOccupt, this put also inserts an absent key, so any nonzero
        // number ends up in the map as idle.
        mlineOccupt.put(failLine, 0);
    }

    /**
     * 打印出每条线上的占线和预状态
     */
    public void printOccput() {
        Iterator it = mlineOccupt.keySet().iterator();
        while (it.hasNext()) {

            Integer linenumber = (Integer) it.next();
            int linestate = mlineOccupt.get(linenumber);
            Log.e("linex", "getLineX() linenumber =" + linenumber);
            Log.e("linex", "getLineX() linestate(0 idle 1 pre 2success) =" + linestate);

        }
    }

    /**
     * 设置占线前的预状态
     *
     * @param failLine
     */
    public void preOccput(int failLine) {

        // Works like successOccupt but leaves the line at line_pre; unknown numbers are ignored.
        if (mlineOccupt.containsKey(failLine)) {
            int number = failLine;
            mlineOccupt.remove(failLine);
            mlineOccupt.put(number, 1);
        }
    }

    //for 等待转会 的目的地判断时的    trunk
    public boolean checkNumberTrunkForEndCall(TcServiceCallback.CallState cs) {
        String pstnNumber = LineStatus.getInstance().getTrunkStart();
        int startNumber = 0;
        try {
            // An empty or non-numeric start leaves startNumber at 0, so the range then begins at
            // 0.
            startNumber = Integer.valueOf(pstnNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int endNumber = 0;
        // When getFxoGwLines returns 4 the range covers eight numbers, start to start+7; any other
        // value gives four, start to start+3. For example, trunkStart "8000" with 4 accepts 8000
        // to 8007.
        if (IGSysInformation.getInstance().getFxoGwLines() == 4) {
            endNumber = startNumber + 7;
        } else {
            endNumber = startNumber + 3;
        }
        Log.d("linex", "checkNumberPstnForEndCall cs.number =" + cs.number);
        if (!TextUtils.isEmpty(cs.number)) {
            try {
                // A non-numeric cs.number is skipped, and the check moves on to optionReason.
                int pstnnumber = Integer.valueOf(cs.number);
                if (pstnnumber >= startNumber && pstnnumber <= endNumber) {
                    return true;
                }
            } catch (NumberFormatException e) {

            }

        }
        String twonumber = TcServiceCallback.getInstance().optionReason;
        Log.d("linex", "checkNumberPstnForEndCall twonumber =" + twonumber);
        if (!TextUtils.isEmpty(twonumber)) {
            // Takes the second ';' field and the part before its first '='; for "x;8003=y" the
            // number tested is 8003.
            String[] sNumber = twonumber.split("\\;");
            String[] number = sNumber[1].split("\\=");
            try {
                int pstnnumber = Integer.valueOf(number[0]);
                if (pstnnumber >= startNumber && pstnnumber <= endNumber) {
                    return true;
                }
            } catch (NumberFormatException e) {

            }
        }
        return false;
    }

    /**
     * for 等待转会 的目的地判断时的 pstn
     * @param cs
     */
    public boolean checkNumberPstnForEndCall(TcServiceCallback.CallState cs) {
        // Same steps as checkNumberTrunkForEndCall, but the range starts at pstnStart.
        String pstnNumber = LineStatus.getInstance().getPstnStart();
        int startNumber = 0;
        try {
            startNumber = Integer.valueOf(pstnNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int endNumber = 0;
        if (IGSysInformation.getInstance().getFxoGwLines() == 4) {
            endNumber = startNumber + 7;
        } else {
            endNumber = startNumber + 3;
        }
        Log.d("linex", "checkNumberPstnForEndCall cs.number =" + cs.number);
        if (!TextUtils.isEmpty(cs.number)) {
            try {
                int pstnnumber = Integer.valueOf(cs.number);
                if (pstnnumber >= startNumber && pstnnumber <= endNumber) {
                    return true;
                }
            } catch (NumberFormatException e) {

            }
        }
        String twonumber = TcServiceCallback.getInstance().optionReason;
        Log.d("linex", "checkNumberPstnForEndCall twonumber =" + twonumber);
        if (!TextUtils.isEmpty(twonumber)) {
            String[] sNumber = twonumber.split("\\;");
            String[] number = sNumber[1].split("\\=");
            try {
                int pstnnumber = Integer.valueOf(number[0]);
                if (pstnnumber >= startNumber && pstnnumber <= endNumber) {
                    return true;
                }
            } catch (NumberFormatException e) {

            }
        }
        return false;
    }

    /**
     * 专门判断传过来的号码是否是外线
     *
     * @param cs
     */
    public boolean checkNumberTrunk(TcServiceCallback.CallState cs) {
        // Same range as checkNumberTrunkForEndCall, but only cs.number is tested and optionReason
        // is not read.
        String pstnNumber = LineStatus.getInstance().getTrunkStart();
        int startNumber = 0;
        try {
            startNumber = Integer.valueOf(pstnNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int endNumber = 0;
        if (IGSysInformation.getInstance().getFxoGwLines() == 4) {
            endNumber = startNumber + 7;
        } else {
            endNumber = startNumber + 3;
        }
        if (!TextUtils.isEmpty(cs.number)) {
            try {
                int pstnnumber = Integer.valueOf(cs.number);
                if (pstnnumber >= startNumber && pstnnumber <= endNumber) {
                    return true;
                }
            } catch (NumberFormatException e) {

            }
        }
        return false;
    }

    /**
     * 专门判断传过来的号码是否是外线
     *
     * @param cs
     */
    public boolean checkNumberPstn(TcServiceCallback.CallState cs) {
        // Same as checkNumberTrunk with the range starting at pstnStart.
        String pstnNumber = LineStatus.getInstance().getPstnStart();
        int startNumber = 0;
        try {
            startNumber = Integer.valueOf(pstnNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int endNumber = 0;
        if (IGSysInformation.getInstance().getFxoGwLines() == 4) {
            endNumber = startNumber + 7;
        } else {
            endNumber = startNumber + 3;
        }
        if (!TextUtils.isEmpty(cs.number)) {
            try {
                int pstnnumber = Integer.valueOf(cs.number);
                if (pstnnumber >= startNumber && pstnnumber <= endNumber) {
                    return true;
                }
            } catch (NumberFormatException e) {

            }
        }
        return false;
    }
}
