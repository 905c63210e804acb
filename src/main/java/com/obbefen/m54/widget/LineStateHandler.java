/*
 * Keeps up to eight line buttons and two paging arrows in step with per-line LED codes from
 * TcServiceCallback, and turns taps on those buttons into call actions. Codes for buttons one to
 * four arrive through onLedChanged and codes for five to eight through onFxoLineChanged. Both post
 * a runnable to mHandler, which draws a steady drawable or starts a self-reposting blink message
 * whose what value names the line, the colour and the speed. The code last applied to each line is
 * cached in state1..state8, and onClick reads that cache to choose what a tap does: a notice
 * through ErrorCodeSubject, a hold, resume or end through TcCallManager, a message to the
 * activity's handler, or starting DialingActivity. The static mLinePage picks which four buttons
 * are visible when the gateway reports four FXO lines, and destory unregisters the listeners and
 * returns every button to btn_line.
 */
package com.obbefen.m54.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.obbefen.ip3052.framework.service.PhoneStateListenerService;
import com.obbefen.ip3052.framework.service.TcCallManager;
import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.ip3052.framework.service.ObbefenApp;
import com.obbefen.ip3052.util.IGSysInformation;
import com.obbefen.ip3052.util.PhoneUtils;
import com.obbefen.m54.CallWaiting_hold;
import com.obbefen.m54.CallWaiting_ringing;
import com.obbefen.m54.CallWaiting_waitanswer;
import com.obbefen.m54.ConferenceActivity;
import com.obbefen.m54.DialingActivity;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.IncomingActivity;
import com.obbefen.m54.InterruptActivity;
import com.obbefen.m54.R;
import com.obbefen.m54.errorcode.ErrorCodeSubject;
import com.obbefen.m54.line.LineStatus;
import com.obbefen.m54.odp.OdpIncomingActivity;
import com.obbefen.m54.odp.control.ODPCallWaitingHold;
import com.obbefen.m54.odp.control.ODPCallWaitingRing;
import com.obbefen.m54.support.Settings;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One instance serves one screen. The constructor adds it to TcServiceCallback's LED and
 * line-status listener lists, so it keeps receiving callbacks until destory removes it. Taps are
 * handled on the thread that delivers clicks, while every drawable change that follows an LED
 * callback is posted to mHandler's looper.
 */
public class LineStateHandler implements View.OnClickListener, TcServiceCallback.ILedListener, TcServiceCallback.ILineStatus
{
    private static final String TAG = "LineStateHandler";

    /**
     * what codes for messages sent to mActivityHandler. onClick sends the literal values 0, 1, 3,
     * 6, 8 and 9, which equal MSG_LED_INTERRUPT_ACTIVITY, MSG_LED_CALLWAITING_HOLD_ACTIVITY,
     * MSG_LED_CALLWAITING_RINGING_ACTIVITY, MSG_LED_GREEN_SLOW_INCOMING_ACTIVITY,
     * MSG_LED_GREEN_SLOW_INCALL_ACTIVITY and MSG_LED_GREEN_SLOW_RESUME_INCALL_ACTIVITY. Changing a
     * constant here therefore does not change what is sent. Values 2, 5 and 44 are never sent from
     * this class.
     */
    public static final int MSG_LED_INTERRUPT_ACTIVITY = 0;
    public static final int MSG_LED_CALLWAITING_HOLD_ACTIVITY = 1;
    public static final int MSG_LED_CALLWAITING_WAITANSWER_ACTIVITY = 2;
    public static final int MSG_LED_CALLWAITING_RINGING_ACTIVITY = 3;
    public static final int MSG_LED_GREEN_SLOW_CALLWAITING_HOLD_ACTIVITY = 5;
    public static final int MSG_LED_GREEN_SLOW_INCOMING_ACTIVITY = 6;
    public static final int MSG_LED_GREEN_SLOW_INCALL_ACTIVITY = 8;
    public static final int MSG_LED_GREEN_SLOW_RESUME_INCALL_ACTIVITY = 9;
    public static final int MSG_LED_INCALL_ACTIVITY = 44;

    /**
     * Activity used for getString and startActivity. It is read once from the weak reference and
     * then held directly, so this object keeps the activity reachable for as long as it lives. If
     * the reference was already cleared the field is null, and every path that calls getString or
     * startActivity on it throws NullPointerException.
     */
    private Activity owner;

    /**
     * Asks the user whether to take the line while a second call exists. Neither button dials:
     * accept ends the current call and resumes the other one, and cancel only clears
     * InCallActivity.lineKeyforVmPage. The dialog uses the tapped view's context, and owner for
     * its message text.
     */
    private void ShowChooseAcceptLedForVmPageDialog(View v)
    {
        AlertDialog alertDialog = null;
        // The negative button, labelled setting_factory_ok, carries the accept action, and the
        // positive button, labelled setting_cancel, carries the cancel action. The roles follow
        // the listeners, not the Builder slots.
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext()).setMessage(owner.getString(R.string.choose_accept)).setNegativeButton(R.string.setting_factory_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Acts only when optionReason is non-empty. With an empty reason the
                        // accept button just closes the dialog and leaves lineKeyforVmPage
                        // unchanged.
                        if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason))
                        {
                            // The current call is ended at once, and the remaining call is resumed
                            // 10 ms later through message EndCurrentCallAndResumePSTNCall on
                            // handler. resumeCall is therefore issued only after endCall has
                            // returned and the looper has run again.
                            TcCallManager.GetInstance().endCall();
                            Message msg = new Message();
                            msg.what = EndCurrentCallAndResumePSTNCall;

                            // Set before the delayed message is queued, so the flag is already
                            // true when resumeCall runs.
                            InCallActivity.lineKeyforVmPage = true;
                            handler.sendMessageDelayed(msg, 10);
                        }
                    }
                }).setPositiveButton(R.string.setting_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // Cancel only clears the flag. No call is ended or resumed.
                InCallActivity.lineKeyforVmPage = false;
            }

        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Tag of the button tapped most recently, such as "pstn3". The delayed
     * EndCurrentCallAndAcceptPSTNCall message and getLineX read this field when they run, not when
     * they were queued. A second tap within the one-second delay therefore changes which line is
     * dialled.
     */
    private String callIdByView = "";

    /**
     * what code on handler that ends in resumeCall. Both it and EndCurrentCallAndAcceptPSTNCall
     * (100) are constant expressions, which is what lets the instance field also serve as a case
     * label in handler's switch.
     */
    protected static final int EndCurrentCallAndResumePSTNCall = 101;

    public final int EndCurrentCallAndAcceptPSTNCall = 100;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs
     * this object and runs the delayed resume and redial steps there. It is separate from
     * mHandler, which only draws and blinks the buttons.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case EndCurrentCallAndResumePSTNCall:
                    // Second half of the dialog's accept action: the call left after endCall is
                    // resumed.
                    TcCallManager.GetInstance().resumeCall();
                    break;

                case EndCurrentCallAndAcceptPSTNCall:
                {
                    // Second half of the dial-while-dialling case in onClick. The old dial was
                    // ended a second earlier, and DialingActivity is now opened again for the
                    // tapped line through owner, which must still be non-null.
                    Intent i = new Intent(owner, DialingActivity.class);
                    i.putExtra("com.astrotek.com.sap.CALLEE", "");

                    TcServiceCallback.getInstance();
                    // Trunk type 1 dials the trunk alias, so tag "pstn3" becomes CALL_NUMBER
                    // "ipa3", and a tag outside pstn1..pstn8 adds no CALL_NUMBER at all. Any other
                    // trunk type sends the tag itself, for example "pstn3".
                    if (TcServiceCallback.mTrunkType == 1)
                    {
                        if ("pstn1".equals(callIdByView))
                        {
                            i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa1");
                        }
                        else if ("pstn2".equals(callIdByView))
                        {
                            i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa2");
                        }
                        else if ("pstn3".equals(callIdByView))
                        {
                            i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa3");
                        }
                        else if ("pstn4".equals(callIdByView))
                        {
                            i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa4");
                        }
                        else if ("pstn5".equals(callIdByView))
                        {
                            i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa5");
                        }
                        else if ("pstn6".equals(callIdByView))
                        {
                            i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa6");
                        }
                        else if ("pstn7".equals(callIdByView))
                        {
                            i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa7");
                        }
                        else if ("pstn8".equals(callIdByView))
                        {
                            i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa8");
                        }
                    }
                    else
                    {
                        i.putExtra("com.astrotek.com.sap.CALL_NUMBER", callIdByView);
                    }

                    // The AVATAR, MAKE_CALL and CALL_TYPE_LINE extras match the ones onClick and
                    // getLineX put on their DialingActivity intents, so all three dial paths start
                    // the activity with the same flags.
                    i.putExtra("com.astrotek.com.sap.AVATAR", -1L);
                    i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
                    i.putExtra("com.astrotek.com.sap.CALL_TYPE_LINE", true);
                    owner.startActivity(i);
                }
                    break;
            }
        };
    };

    /**
     * Blocks only new work from setLineViewStatus, onLedChanged and onFxoLineChanged. Blink
     * messages already queued on mHandler keep toggling the buttons. LED codes delivered while
     * paused are dropped rather than cached, so resume has to read them again from
     * TcServiceCallback.
     */
    public void pause()
    {
        paused = true;
    }

    /**
     * The flag is cleared first because both calls below check it. setLineViewStatus posts the
     * layout runnable before autoFreshLedStutes posts the LED runnable, so on mHandler's looper
     * the buttons are shown or hidden before their codes are compared and redrawn.
     */
    public void resume()
    {
        paused = false;
        setLineViewStatus();
        autoFreshLedStutes();
    }

    /**
     * Unregisters the LED and line-status listeners, cancels the runnable held in mRunnable and
     * resets all lines. The idle drawables from recover are posted, so they are drawn after this
     * method returns.
     */
    public void destory()
    {
        TcServiceCallback.dellLedListener(this);
        TcServiceCallback.delLineStatus(this);
        if (mHandler != null)
        {
            // mRunnable holds only the runnable posted last by setLineViewStatus, onLedChanged or
            // onFxoLineChanged. Earlier runnables still in the queue are not removed and can run
            // after this point.
            mHandler.removeCallbacks(mRunnable);
        }
        recover();
    }

    /**
     * what codes for mHandler's blink messages, one for each line and pattern. The line number
     * minus one is added to a base of 1100 (red slow), 1110 (red fast), 1010 (green slow) or 1000
     * (green fast). For example, red slow on the first line is 1100 and red fast on the third line
     * is 1112. All 32 values differ, which lets removeMessages cancel one line's blink without
     * touching the others.
     */
    private static final int LINE_LED_RED_SLOW_1 = 1100;
    private static final int LINE_LED_RED_SLOW_2 = 1101;
    private static final int LINE_LED_RED_SLOW_3 = 1102;
    private static final int LINE_LED_RED_SLOW_4 = 1103;
    private static final int LINE_LED_RED_SLOW_5 = 1104;
    private static final int LINE_LED_RED_SLOW_6 = 1105;
    private static final int LINE_LED_RED_SLOW_7 = 1106;
    private static final int LINE_LED_RED_SLOW_8 = 1107;

    /**
     * Red fast messages re-post themselves every 250 ms instead of 500 ms. onLedChanged starts
     * this pattern for code 3.
     */
    private static final int LINE_LED_RED_FAST_1 = 1110;
    private static final int LINE_LED_RED_FAST_2 = 1111;
    private static final int LINE_LED_RED_FAST_3 = 1112;
    private static final int LINE_LED_RED_FAST_4 = 1113;
    private static final int LINE_LED_RED_FAST_5 = 1114;
    private static final int LINE_LED_RED_FAST_6 = 1115;
    private static final int LINE_LED_RED_FAST_7 = 1116;
    private static final int LINE_LED_RED_FAST_8 = 1117;

    /**
     * Green codes alternate btn_line_incoming_xml with btn_line, where red codes use
     * btn_line_busy_xml. Code 7 starts green slow.
     */
    private static final int LINE_LED_GREEN_SLOW_1 = 1010;
    private static final int LINE_LED_GREEN_SLOW_2 = 1011;
    private static final int LINE_LED_GREEN_SLOW_3 = 1012;
    private static final int LINE_LED_GREEN_SLOW_4 = 1013;
    private static final int LINE_LED_GREEN_SLOW_5 = 1014;
    private static final int LINE_LED_GREEN_SLOW_6 = 1015;
    private static final int LINE_LED_GREEN_SLOW_7 = 1016;
    private static final int LINE_LED_GREEN_SLOW_8 = 1017;

    /**
     * Green fast is started by code 6 and toggles every 250 ms.
     */
    private static final int LINE_LED_GREEN_FAST_1 = 1000;
    private static final int LINE_LED_GREEN_FAST_2 = 1001;
    private static final int LINE_LED_GREEN_FAST_3 = 1002;
    private static final int LINE_LED_GREEN_FAST_4 = 1003;
    private static final int LINE_LED_GREEN_FAST_5 = 1004;
    private static final int LINE_LED_GREEN_FAST_6 = 1005;
    private static final int LINE_LED_GREEN_FAST_7 = 1006;
    private static final int LINE_LED_GREEN_FAST_8 = 1007;

    /**
     * Handler on the looper passed to the constructor. Every LED runnable, layout runnable and
     * blink message runs on it and calls setBackgroundResource, setText or setVisibility. That
     * looper must therefore be one on which these views may be changed.
     */
    private Handler mHandler;
    /**
     * Latest runnable posted by setLineViewStatus, onLedChanged or onFxoLineChanged. Each of them
     * overwrites this field before posting.
     */
    private Runnable mRunnable;

    /**
     * Line buttons, null until addLine registers the button tagged pstn1..pstn8. recover and the
     * paging code use all eight, and a blink message uses its own button, all without null checks.
     * Each button must be registered before those paths reach it.
     */
    private Button mLine1;
    private Button mLine2;
    private Button mLine3;
    private Button mLine4;

    private Button mLine5;
    private Button mLine6;
    private Button mLine7;
    private Button mLine8;
    /**
     * Paging buttons registered under "left arrow" and "right arrow". In landscape they carry
     * up-arrow and down-arrow drawables instead.
     */
    private Button mLeftArrow;
    private Button mRightArrow;
    /**
     * Visible page: 1 shows buttons one to four and 2 shows five to eight. Because the field is
     * static, every instance shares it, and a newly built handler opens on the page last shown. It
     * moves to 2 only through the right arrow while getFxoGwLines() reports 4, and
     * setLineViewStatus forces it back to 1 for any other count.
     */
    private static int mLinePage = 1;

    /**
     * Blink phase for each line. When a blink message runs and the flag is true, it draws the lit
     * drawable and clears the flag; when the flag is false, it draws btn_line and sets it.
     * onLedChanged and onFxoLineChanged set the flag to true whenever that line's code changes.
     */
    private boolean line4on;
    private boolean line3on;
    private boolean line2on;
    private boolean line1on;

    private boolean line5on;
    private boolean line6on;
    private boolean line7on;
    private boolean line8on;
    /**
     * Handler of the hosting activity, which receives the forwarded tap messages. It stays null
     * with the two-argument constructor. Every send in onClick checks for null, so taps that would
     * be forwarded then end without effect.
     */
    private Handler mActivityHandler;


    /**
     * Builds a handler that can also forward tap results to activityHandler. The activity is read
     * from the weak reference only at this moment.
     */
    public LineStateHandler(WeakReference<Activity> activityWeakRef, Looper looper, Handler activityHandler) {
        mActivityHandler = activityHandler;
        this.owner = activityWeakRef.get();

        TcServiceCallback.addLedListener(this);
        TcServiceCallback.addLineStatus(this);

        // Blink loop: each message redraws one button, flips that line's phase flag and re-posts
        // itself with the same what code. A blink therefore runs until removeMessages cancels it
        // or the lineStatus gate drops it.
        mHandler = new Handler(looper)
        {
            public void handleMessage(Message msg)

            {
                TcServiceCallback.getInstance();
                // Blinks run only while lineStatus is 1. Otherwise the message is consumed without
                // being re-posted, so every running blink stops and its button keeps the drawable
                // it showed last. A blink starts again only when a later code change schedules a
                // new first message.
                if (TcServiceCallback.lineStatus == 1)
                {
                    switch (msg.what)
                    {
                        // Slow pattern: the message comes back every 500 ms, so one lit-plus-unlit
                        // cycle takes 1000 ms. Because the first message redraws the busy drawable
                        // that onLedChanged already drew, the first lit phase after a change lasts
                        // 1000 ms.
                        case LINE_LED_RED_SLOW_1:
                            mLine1.setBackgroundResource(line1on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line1on = !line1on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_1), 500);
                            break;

                        // Worked trace for code 3 on the first line. At 0 ms onLedChanged draws
                        // busy, sets line1on and queues this message for 250 ms. At 250 ms this
                        // case draws busy again and clears the flag. At 500 ms it draws btn_line
                        // and sets the flag, and at 750 ms it draws busy. The first lit phase is
                        // 500 ms, and after that lit and unlit alternate every 250 ms.
                        case LINE_LED_RED_FAST_1:
                            mLine1.setBackgroundResource(line1on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line1on = !line1on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_1), 250);
                            break;

                        // Same toggle on mLine2 with line2on. Each line has its own flag and its
                        // own message codes, so two lines with the same pattern blink
                        // independently and are cancelled separately.
                        case LINE_LED_RED_SLOW_2:
                            mLine2.setBackgroundResource(line2on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line2on = !line2on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_2), 500);
                            break;

                        // Red fast on the second line, started by code 3 in onLedChanged, with a
                        // 250 ms period like the first line.
                        case LINE_LED_RED_FAST_2:
                            mLine2.setBackgroundResource(line2on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line2on = !line2on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_2), 250);
                            break;

                        case LINE_LED_RED_SLOW_3:
                            mLine3.setBackgroundResource(line3on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line3on = !line3on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_3), 500);
                            break;

                        case LINE_LED_RED_FAST_3:
                            mLine3.setBackgroundResource(line3on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line3on = !line3on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_3), 250);
                            break;

                        case LINE_LED_RED_SLOW_4:
                            mLine4.setBackgroundResource(line4on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line4on = !line4on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_4), 500);
                            break;

                        case LINE_LED_RED_FAST_4:
                            mLine4.setBackgroundResource(line4on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line4on = !line4on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_4), 250);
                            break;

                        case LINE_LED_RED_SLOW_5:
                            mLine5.setBackgroundResource(line5on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line5on = !line5on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_5), 500);
                            break;

                        case LINE_LED_RED_FAST_5:
                            mLine5.setBackgroundResource(line5on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line5on = !line5on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_5), 250);
                            break;

                        case LINE_LED_RED_SLOW_6:
                            mLine6.setBackgroundResource(line6on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line6on = !line6on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_6), 500);
                            break;

                        case LINE_LED_RED_FAST_6:
                            mLine6.setBackgroundResource(line6on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line6on = !line6on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_6), 250);
                            break;

                        case LINE_LED_RED_SLOW_7:
                            mLine7.setBackgroundResource(line7on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line7on = !line7on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_7), 500);
                            break;

                        case LINE_LED_RED_FAST_7:
                            mLine7.setBackgroundResource(line7on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line7on = !line7on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_7), 250);
                            break;

                        case LINE_LED_RED_SLOW_8:
                            mLine8.setBackgroundResource(line8on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line8on = !line8on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_8), 500);
                            break;

                        case LINE_LED_RED_FAST_8:
                            mLine8.setBackgroundResource(line8on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line8on = !line8on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_8), 250);
                            break;

                        // Green cases mirror the red ones but alternate btn_line_incoming_xml with
                        // btn_line, at 500 ms for slow and 250 ms for fast.
                        case LINE_LED_GREEN_SLOW_1:
                            mLine1.setBackgroundResource(line1on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line1on = !line1on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_1), 500);
                            break;

                        case LINE_LED_GREEN_FAST_1:
                            mLine1.setBackgroundResource(line1on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line1on = !line1on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_1), 250);
                            break;

                        // Green slow on the second line, started by code 7. Its phase flag is the
                        // same line2on that a red pattern would use, which works because
                        // onLedChanged cancels the old pattern and resets the flag before starting
                        // a new one.
                        case LINE_LED_GREEN_SLOW_2:
                            mLine2.setBackgroundResource(line2on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line2on = !line2on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_2), 500);
                            break;

                        case LINE_LED_GREEN_FAST_2:
                            mLine2.setBackgroundResource(line2on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line2on = !line2on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_2), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_3:
                            mLine3.setBackgroundResource(line3on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line3on = !line3on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_3), 500);
                            break;

                        case LINE_LED_GREEN_FAST_3:
                            mLine3.setBackgroundResource(line3on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line3on = !line3on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_3), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_4:
                            mLine4.setBackgroundResource(line4on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line4on = !line4on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_4), 500);
                            break;

                        case LINE_LED_GREEN_FAST_4:
                            mLine4.setBackgroundResource(line4on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line4on = !line4on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_4), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_5:
                            mLine5.setBackgroundResource(line5on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line5on = !line5on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_5), 500);
                            break;

                        case LINE_LED_GREEN_FAST_5:
                            mLine5.setBackgroundResource(line5on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line5on = !line5on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_5), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_6:
                            mLine6.setBackgroundResource(line6on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line6on = !line6on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_6), 500);
                            break;

                        case LINE_LED_GREEN_FAST_6:
                            mLine6.setBackgroundResource(line6on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line6on = !line6on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_6), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_7:
                            mLine7.setBackgroundResource(line7on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line7on = !line7on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_7), 500);
                            break;

                        case LINE_LED_GREEN_FAST_7:
                            mLine7.setBackgroundResource(line7on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line7on = !line7on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_7), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_8:
                            mLine8.setBackgroundResource(line8on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line8on = !line8on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_8), 500);
                            break;

                        // Last line's green fast toggle. Messages with any other what value fall
                        // through the switch and are not re-posted.
                        case LINE_LED_GREEN_FAST_8:
                            mLine8.setBackgroundResource(line8on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line8on = !line8on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_8), 250);
                            break;
                    }
                }
            };
        };
    }

    /**
     * Same as the three-argument constructor but with no activity handler. mActivityHandler stays
     * null, so onClick never forwards a tap to the activity. The blink handler below repeats the
     * same switch.
     */
    public LineStateHandler(WeakReference<Activity> activityWeakRef, Looper looper)
    {
        this.owner = activityWeakRef.get();

        TcServiceCallback.addLedListener(this);
        TcServiceCallback.addLineStatus(this);


        // Copy of the blink switch in the other constructor. A change to timing or drawables has
        // to be made in both for the two kinds of instance to blink alike.
        mHandler = new Handler(looper)
        {
            public void handleMessage(Message msg)

            {
                TcServiceCallback.getInstance();
                // Same lineStatus gate: a blink message that runs while lineStatus is not 1 ends
                // that blink where it is.
                if (TcServiceCallback.lineStatus == 1)
                {
                    switch (msg.what)
                    {
                        // Red slow on the first line, started by code 4: busy and btn_line swap
                        // every 500 ms.
                        case LINE_LED_RED_SLOW_1:
                            mLine1.setBackgroundResource(line1on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line1on = !line1on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_1), 500);
                            break;

                        // Red fast on the first line, started by code 3: swaps every 250 ms.
                        case LINE_LED_RED_FAST_1:
                            mLine1.setBackgroundResource(line1on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line1on = !line1on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_1), 250);
                            break;

                        case LINE_LED_RED_SLOW_2:
                            mLine2.setBackgroundResource(line2on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line2on = !line2on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_2), 500);
                            break;

                        case LINE_LED_RED_FAST_2:
                            mLine2.setBackgroundResource(line2on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line2on = !line2on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_2), 250);
                            break;

                        case LINE_LED_RED_SLOW_3:
                            mLine3.setBackgroundResource(line3on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line3on = !line3on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_3), 500);
                            break;

                        case LINE_LED_RED_FAST_3:
                            mLine3.setBackgroundResource(line3on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line3on = !line3on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_3), 250);
                            break;

                        case LINE_LED_RED_SLOW_4:
                            mLine4.setBackgroundResource(line4on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line4on = !line4on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_4), 500);
                            break;

                        case LINE_LED_RED_FAST_4:
                            mLine4.setBackgroundResource(line4on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line4on = !line4on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_4), 250);
                            break;

                        case LINE_LED_RED_SLOW_5:
                            mLine5.setBackgroundResource(line5on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line5on = !line5on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_5), 500);
                            break;

                        case LINE_LED_RED_FAST_5:
                            mLine5.setBackgroundResource(line5on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line5on = !line5on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_5), 250);
                            break;

                        case LINE_LED_RED_SLOW_6:
                            mLine6.setBackgroundResource(line6on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line6on = !line6on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_6), 500);
                            break;

                        case LINE_LED_RED_FAST_6:
                            mLine6.setBackgroundResource(line6on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line6on = !line6on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_6), 250);
                            break;

                        case LINE_LED_RED_SLOW_7:
                            mLine7.setBackgroundResource(line7on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line7on = !line7on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_7), 500);
                            break;

                        case LINE_LED_RED_FAST_7:
                            mLine7.setBackgroundResource(line7on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line7on = !line7on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_7), 250);
                            break;

                        case LINE_LED_RED_SLOW_8:
                            mLine8.setBackgroundResource(line8on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line8on = !line8on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_8), 500);
                            break;

                        case LINE_LED_RED_FAST_8:
                            mLine8.setBackgroundResource(line8on ? R.drawable.btn_line_busy_xml : R.drawable.btn_line);
                            line8on = !line8on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_8), 250);
                            break;

                        // Green slow on the first line, started by code 7: btn_line_incoming_xml
                        // and btn_line swap every 500 ms.
                        case LINE_LED_GREEN_SLOW_1:
                            mLine1.setBackgroundResource(line1on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line1on = !line1on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_1), 500);
                            break;

                        // Green fast on the first line, started by code 6: swaps every 250 ms.
                        case LINE_LED_GREEN_FAST_1:
                            mLine1.setBackgroundResource(line1on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line1on = !line1on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_1), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_2:
                            mLine2.setBackgroundResource(line2on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line2on = !line2on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_2), 500);
                            break;

                        case LINE_LED_GREEN_FAST_2:
                            mLine2.setBackgroundResource(line2on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line2on = !line2on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_2), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_3:
                            mLine3.setBackgroundResource(line3on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line3on = !line3on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_3), 500);
                            break;

                        case LINE_LED_GREEN_FAST_3:
                            mLine3.setBackgroundResource(line3on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line3on = !line3on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_3), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_4:
                            mLine4.setBackgroundResource(line4on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line4on = !line4on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_4), 500);
                            break;

                        case LINE_LED_GREEN_FAST_4:
                            mLine4.setBackgroundResource(line4on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line4on = !line4on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_4), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_5:
                            mLine5.setBackgroundResource(line5on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line5on = !line5on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_5), 500);
                            break;

                        case LINE_LED_GREEN_FAST_5:
                            mLine5.setBackgroundResource(line5on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line5on = !line5on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_5), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_6:
                            mLine6.setBackgroundResource(line6on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line6on = !line6on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_6), 500);
                            break;

                        case LINE_LED_GREEN_FAST_6:
                            mLine6.setBackgroundResource(line6on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line6on = !line6on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_6), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_7:
                            mLine7.setBackgroundResource(line7on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line7on = !line7on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_7), 500);
                            break;

                        case LINE_LED_GREEN_FAST_7:
                            mLine7.setBackgroundResource(line7on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line7on = !line7on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_7), 250);
                            break;

                        case LINE_LED_GREEN_SLOW_8:
                            mLine8.setBackgroundResource(line8on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line8on = !line8on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_8), 500);
                            break;

                        // Last case of the copied switch, green fast for mLine8. As in the other
                        // copy, unknown what values fall through without re-posting.
                        case LINE_LED_GREEN_FAST_8:
                            mLine8.setBackgroundResource(line8on ? R.drawable.btn_line_incoming_xml : R.drawable.btn_line);
                            line8on = !line8on;
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_8), 250);
                            break;
                    }
                }
            };
        };
    }

    /**
     * Returns all eight lines to the btn_line state: the cached codes become 1, every blink
     * message is removed, and a posted runnable paints btn_line on all eight buttons. With the
     * cache at 1, a later LED update redraws only the lines whose code is not 1.
     */
    private void recover()
    {
        state8 = state7 = state6 = state5 = state4 = state3 = state2 = state1 = 1;
        if (mHandler != null)
        {
            // All four patterns are removed for each line, because a line may be running any one
            // of them. One left queued would keep that button blinking after the reset.
            mHandler.removeMessages(LINE_LED_GREEN_SLOW_1);
            mHandler.removeMessages(LINE_LED_RED_SLOW_1);
            mHandler.removeMessages(LINE_LED_RED_FAST_1);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_1);

            mHandler.removeMessages(LINE_LED_GREEN_SLOW_2);
            mHandler.removeMessages(LINE_LED_RED_SLOW_2);
            mHandler.removeMessages(LINE_LED_RED_FAST_2);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_2);

            mHandler.removeMessages(LINE_LED_GREEN_SLOW_3);
            mHandler.removeMessages(LINE_LED_RED_SLOW_3);
            mHandler.removeMessages(LINE_LED_RED_FAST_3);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_3);

            mHandler.removeMessages(LINE_LED_GREEN_SLOW_4);
            mHandler.removeMessages(LINE_LED_RED_SLOW_4);
            mHandler.removeMessages(LINE_LED_RED_FAST_4);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_4);

            mHandler.removeMessages(LINE_LED_GREEN_SLOW_5);
            mHandler.removeMessages(LINE_LED_RED_SLOW_5);
            mHandler.removeMessages(LINE_LED_RED_FAST_5);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_5);

            mHandler.removeMessages(LINE_LED_GREEN_SLOW_6);
            mHandler.removeMessages(LINE_LED_RED_SLOW_6);
            mHandler.removeMessages(LINE_LED_RED_FAST_6);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_6);

            mHandler.removeMessages(LINE_LED_GREEN_SLOW_7);
            mHandler.removeMessages(LINE_LED_RED_SLOW_7);
            mHandler.removeMessages(LINE_LED_RED_FAST_7);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_7);

            mHandler.removeMessages(LINE_LED_GREEN_SLOW_8);
            mHandler.removeMessages(LINE_LED_RED_SLOW_8);
            mHandler.removeMessages(LINE_LED_RED_FAST_8);
            mHandler.removeMessages(LINE_LED_GREEN_FAST_8);
            // Posted rather than drawn directly, so the painting runs on mHandler's looper after
            // anything already queued there. It uses all eight buttons, so all eight must have
            // been registered with addLine.
            mHandler.post(new Runnable() {
                public void run()
                {
                    mLine1.setBackgroundResource(R.drawable.btn_line);
                    mLine2.setBackgroundResource(R.drawable.btn_line);
                    mLine3.setBackgroundResource(R.drawable.btn_line);
                    mLine4.setBackgroundResource(R.drawable.btn_line);
                    mLine5.setBackgroundResource(R.drawable.btn_line);
                    mLine6.setBackgroundResource(R.drawable.btn_line);
                    mLine7.setBackgroundResource(R.drawable.btn_line);
                    mLine8.setBackgroundResource(R.drawable.btn_line);
                }
            });
        }
    }

    /**
     * Registers a button under its id: pstn1..pstn8 fill mLine1..mLine8, and "left arrow" and
     * "right arrow" fill the arrows. Any other id still gets the tag and this click listener but
     * no field, and tapping that button makes onClick throw IllegalArgumentException.
     */
    public void addLine(Button b, String callId)
    {
        // The tag is the only thing onClick reads to learn which button was tapped. getLineX and
        // the redial message read it again later through callIdByView.
        b.setTag(callId);
        if (callId.equals("pstn1"))
        {
            mLine1 = b;
        }
        else if (callId.equals("pstn2"))
        {
            mLine2 = b;
        }
        else if (callId.equals("pstn3"))
        {
            mLine3 = b;
        }
        else if (callId.equals("pstn4"))
        {
            mLine4 = b;
        }
        else if (callId.equals("pstn5"))
        {
            mLine5 = b;
        }
        else if (callId.equals("pstn6"))
        {
            mLine6 = b;
        }
        else if (callId.equals("pstn7"))
        {
            mLine7 = b;
        }
        else if (callId.equals("pstn8"))
        {
            mLine8 = b;
        }
        else if (callId.equals("left arrow"))
        {
            mLeftArrow = b;
        }
        else if (callId.equals("right arrow"))
        {
            mRightArrow = b;
        }
        // Registering the same id again replaces the field with the new button. The old button
        // keeps this listener.
        b.setOnClickListener(this);
        // Paints the current codes after each registration. A page is painted only once its fourth
        // button has been added, because autoFreshLedStutes waits for all four.
        autoFreshLedStutes();
    }

    /**
     * Re-applies the current codes from TcServiceCallback to the visible page only: codes for
     * buttons one to four while mLinePage is 1, and five to eight while it is 2. Nothing happens
     * until all four buttons of that page are registered. Because the change handlers compare
     * against the cached codes, a line whose code has not changed is left as it is, blink
     * included.
     */
    public void autoFreshLedStutes()
    {
        if ((mLine1 != null) && (mLine2 != null) && (mLine3 != null) && (mLine4 != null))
        {
            if (mLinePage == 1)
            {

                // Example: with cached codes 1, 1, 1, 1 and current colours 1, 6, 1, 1, only the
                // second button is redrawn, with btn_line_incoming_xml and a green fast blink.
                onLedChanged(TcServiceCallback.getInstance().line1Color, TcServiceCallback.getInstance().line2Color,
                        TcServiceCallback.getInstance().line3Color, TcServiceCallback.getInstance().line4Color);

            }
        }
        if ((mLine5 != null) && (mLine6 != null) && (mLine7 != null) && (mLine8 != null))
        {
            if (mLinePage == 2)
            {

                // Goes through the same method the listener callback uses, so state5..state8 are
                // updated too and later taps on buttons five to eight act on these codes.
                onFxoLineChanged(TcServiceCallback.getInstance().line5Color, TcServiceCallback.getInstance().line6Color,
                        TcServiceCallback.getInstance().line7Color, TcServiceCallback.getInstance().line8Color);
            }
        }
    }


    /**
     * Shows the buttons of the current page and sets the arrow drawables, on mHandler's looper.
     * Does nothing while paused. The runnable uses all eight line buttons and both arrows without
     * checks, so all ten must be registered before it runs.
     */
    public void setLineViewStatus()
    {
        if (!paused)
        {
            mRunnable = new Runnable() {
                public void run()
                {
                    TcServiceCallback.getInstance();
                    int status = TcServiceCallback.lineStatus;

                    // Paging is enabled only when the gateway reports exactly four FXO lines. Any
                    // other count goes to the last branch, which shows buttons one to four and
                    // disables both arrows.
                    if (IGSysInformation.getInstance().getFxoGwLines() == 4)
                    {
                        if (mLinePage == 1)
                        {
                            mLine1.setText(R.string.line_1);
                            mLine1.setVisibility(View.VISIBLE);
                            mLine2.setText(R.string.line_2);
                            mLine2.setVisibility(View.VISIBLE);
                            mLine3.setText(R.string.line_3);
                            mLine3.setVisibility(View.VISIBLE);
                            mLine4.setText(R.string.line_4);
                            mLine4.setVisibility(View.VISIBLE);
                            mLine5.setVisibility(View.GONE);
                            mLine6.setVisibility(View.GONE);
                            mLine7.setVisibility(View.GONE);
                            mLine8.setVisibility(View.GONE);
                            // Portrait uses left and right arrow drawables and landscape uses up
                            // and down ones. An orientation that is neither leaves both arrows
                            // with their old drawables, and on this page also leaves their
                            // visibility unchanged.
                            int rotation = ObbefenApp.getAppInstance().getResources().getConfiguration().orientation;
                            if(rotation == Configuration.ORIENTATION_PORTRAIT){
                                Log.i("tst", "portrait");
                                mLeftArrow.setBackgroundResource(R.drawable.btn_left_arrow_disable);
                                mLeftArrow.setVisibility(View.VISIBLE);

                                mRightArrow.setBackgroundResource(R.drawable.btn_right_arrow);
                                mRightArrow.setVisibility(View.VISIBLE);
                            }else if(rotation == Configuration.ORIENTATION_LANDSCAPE){
                                Log.i("tst", "landscape");
                                mLeftArrow.setBackgroundResource(R.drawable.btn_up_arrow_disable);
                                mLeftArrow.setVisibility(View.VISIBLE);

                                mRightArrow.setBackgroundResource(R.drawable.btn_down_arrow);
                                mRightArrow.setVisibility(View.VISIBLE);
                            }
                        }
                        else if (mLinePage == 2)
                        {
                            mLine1.setVisibility(View.GONE);
                            mLine2.setVisibility(View.GONE);
                            mLine3.setVisibility(View.GONE);
                            mLine4.setVisibility(View.GONE);

                            mLine5.setText(R.string.line_5);
                            mLine5.setVisibility(View.VISIBLE);
                            mLine6.setText(R.string.line_6);
                            mLine6.setVisibility(View.VISIBLE);
                            mLine7.setText(R.string.line_7);
                            mLine7.setVisibility(View.VISIBLE);
                            mLine8.setText(R.string.line_8);
                            mLine8.setVisibility(View.VISIBLE);
                            int rotation = ObbefenApp.getAppInstance().getResources().getConfiguration().orientation;
                            if(rotation == Configuration.ORIENTATION_PORTRAIT){
                                mLeftArrow.setBackgroundResource(R.drawable.btn_left_arrow);
                            }else if(rotation == Configuration.ORIENTATION_LANDSCAPE){
                                mLeftArrow.setBackgroundResource(R.drawable.btn_up_arrow);
                            }
                            mLeftArrow.setVisibility(View.VISIBLE);

                            if(rotation == Configuration.ORIENTATION_PORTRAIT){
                                mRightArrow.setBackgroundResource(R.drawable.btn_right_arrow_disable);
                            }else if(rotation == Configuration.ORIENTATION_LANDSCAPE){
                                mRightArrow.setBackgroundResource(R.drawable.btn_down_arrow_disable);
                            }
                            mRightArrow.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // Forces page 1, so a page 2 chosen while four lines were reported does
                        // not stay selected after the count changes. Both arrows are disabled, and
                        // onClick's right arrow repeats the four-line check, so the page cannot
                        // move either.
                        mLinePage = 1;
                        mLine1.setText(R.string.line_1);
                        mLine1.setVisibility(View.VISIBLE);
                        mLine2.setText(R.string.line_2);
                        mLine2.setVisibility(View.VISIBLE);
                        mLine3.setText(R.string.line_3);
                        mLine3.setVisibility(View.VISIBLE);
                        mLine4.setText(R.string.line_4);
                        mLine4.setVisibility(View.VISIBLE);
                        mLine5.setVisibility(View.GONE);
                        mLine6.setVisibility(View.GONE);
                        mLine7.setVisibility(View.GONE);
                        mLine8.setVisibility(View.GONE);
                        int rotation = ObbefenApp.getAppInstance().getResources().getConfiguration().orientation;
                        if(rotation == Configuration.ORIENTATION_PORTRAIT){
                            mLeftArrow.setBackgroundResource(R.drawable.btn_left_arrow_disable);
                        }else if(rotation == Configuration.ORIENTATION_LANDSCAPE){
                            mLeftArrow.setBackgroundResource(R.drawable.btn_up_arrow_disable);
                        }
                        mLeftArrow.setVisibility(View.VISIBLE);

                        if(rotation == Configuration.ORIENTATION_PORTRAIT){
                            mRightArrow.setBackgroundResource(R.drawable.btn_right_arrow_disable);
                        }else if(rotation == Configuration.ORIENTATION_LANDSCAPE){
                            mRightArrow.setBackgroundResource(R.drawable.btn_down_arrow_disable);
                        }
                        mRightArrow.setVisibility(View.VISIBLE);
                    }
                }
            };
            mHandler.post(mRunnable);
        }
    }

    /**
     * Set by pause and cleared by resume. It is checked only before a runnable is posted, not
     * inside runnables already queued.
     */
    private boolean paused;
    /**
     * Code last applied to each line, 1 to 7: 1 draws btn_line; 2 steady busy; 3 and 4 busy
     * blinking fast and slow; 5 steady incoming; 6 and 7 incoming blinking fast and slow. These
     * fields change only while lineStatus is 1. onClick reads them to decide what a tap does, and
     * recover resets all eight to 1.
     */
    private int state1 = 1;
    private int state2 = 1;
    private int state3 = 1;
    private int state4 = 1;

    private int state5 = 1;
    private int state6 = 1;
    private int state7 = 1;
    private int state8 = 1;

    /**
     * Handles taps on line and arrow buttons. An arrow changes the page and returns. For a line,
     * the cached code picks the branch: 2 and 5 only show a notice; 1 checks whether a new call
     * may start and then dials through getLineX; 3, 4, 6 and 7 act on the call or screen in
     * progress. Every notice uses ErrorCodeSubject with message type 0. Any other code falls
     * through all branches with no effect.
     */
    public void onClick(final View v)
    {
        int color;
        // The tag set by addLine. It is cast to String, so a button tagged with anything else
        // fails here with ClassCastException.
        callIdByView = (String) v.getTag();
        Log.i(TAG, "LineStateHandler onClick() callIdByView =" + callIdByView);
        Log.i(TAG, "owner.getClass()" + owner.getClass().toString());
        int lineId;

        if (callIdByView == "pstn1")
        {
            // color is the cached code, not a fresh read from TcServiceCallback, so a tap acts on
            // what was last applied to that button while lineStatus was 1.
            color = state1;
            lineId = 1;
        }
        else if (callIdByView == "pstn2")
        {
            color = state2;
            lineId = 2;
        }
        else if (callIdByView == "pstn3")
        {
            color = state3;
            lineId = 3;
        }
        else if (callIdByView == "pstn4")
        {
            color = state4;
            lineId = 4;
        }
        else if (callIdByView == "pstn5")
        {
            color = state5;
            lineId = 5;
        }
        else if (callIdByView == "pstn6")
        {
            color = state6;
            lineId = 6;
        }
        else if (callIdByView == "pstn7")
        {
            color = state7;
            lineId = 7;
        }
        else if (callIdByView == "pstn8")
        {
            color = state8;
            lineId = 8;
        }else if (callIdByView == "left arrow"){
            // Already on page 1: nothing changes and no LED refresh is done.
            if(mLinePage <= 1){
                return;
            }
            // The page 1 layout is drawn directly on the click thread, not posted to mHandler. It
            // matches what setLineViewStatus draws for page 1.
            mLinePage--;
            mLine1.setText(R.string.line_1);
            mLine1.setVisibility(View.VISIBLE);
            mLine2.setText(R.string.line_2);
            mLine2.setVisibility(View.VISIBLE);
            mLine3.setText(R.string.line_3);
            mLine3.setVisibility(View.VISIBLE);
            mLine4.setText(R.string.line_4);
            mLine4.setVisibility(View.VISIBLE);
            mLine5.setVisibility(View.GONE);
            mLine6.setVisibility(View.GONE);
            mLine7.setVisibility(View.GONE);
            mLine8.setVisibility(View.GONE);
            int rotation = ObbefenApp.getAppInstance().getResources().getConfiguration().orientation;
            if(rotation == Configuration.ORIENTATION_PORTRAIT){
                mLeftArrow.setBackgroundResource(R.drawable.btn_left_arrow_disable);
            }else if(rotation == Configuration.ORIENTATION_LANDSCAPE){
                mLeftArrow.setBackgroundResource(R.drawable.btn_up_arrow_disable);
            }
            mLeftArrow.setVisibility(View.VISIBLE);

            // The right arrow is enabled only when the four-line gateway allows page 2.
            if(IGSysInformation.getInstance().getFxoGwLines() == 4){
                if(rotation == Configuration.ORIENTATION_PORTRAIT){
                    mRightArrow.setBackgroundResource(R.drawable.btn_right_arrow);
                }else if(rotation == Configuration.ORIENTATION_LANDSCAPE){
                    mRightArrow.setBackgroundResource(R.drawable.btn_down_arrow);
                }
            }else{
                if(rotation == Configuration.ORIENTATION_PORTRAIT){
                    mRightArrow.setBackgroundResource(R.drawable.btn_right_arrow_disable);
                }else if(rotation == Configuration.ORIENTATION_LANDSCAPE){
                    mRightArrow.setBackgroundResource(R.drawable.btn_down_arrow_disable);
                }
            }
            mRightArrow.setVisibility(View.VISIBLE);

            // Repaints the codes for buttons one to four now that they are visible again.
            // Unchanged codes keep their current drawing.
            autoFreshLedStutes();
            return;
        }else if (callIdByView == "right arrow"){
            // Page 2 is reachable only with exactly four FXO gateway lines, and only from page 1.
            if(IGSysInformation.getInstance().getFxoGwLines() != 4){
                return;
            }
            if(mLinePage >= 2){
                return;
            }
            mLinePage++;
            mLine1.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);
            mLine3.setVisibility(View.GONE);
            mLine4.setVisibility(View.GONE);

            mLine5.setText(R.string.line_5);
            mLine5.setVisibility(View.VISIBLE);
            mLine6.setText(R.string.line_6);
            mLine6.setVisibility(View.VISIBLE);
            mLine7.setText(R.string.line_7);
            mLine7.setVisibility(View.VISIBLE);
            mLine8.setText(R.string.line_8);
            mLine8.setVisibility(View.VISIBLE);
            int rotation = ObbefenApp.getAppInstance().getResources().getConfiguration().orientation;
            if(rotation == Configuration.ORIENTATION_PORTRAIT){
                mLeftArrow.setBackgroundResource(R.drawable.btn_left_arrow);
            }else if(rotation == Configuration.ORIENTATION_LANDSCAPE){
                mLeftArrow.setBackgroundResource(R.drawable.btn_up_arrow);
            }
            mLeftArrow.setVisibility(View.VISIBLE);

            if(rotation == Configuration.ORIENTATION_PORTRAIT){
                mRightArrow.setBackgroundResource(R.drawable.btn_right_arrow_disable);
            }else if(rotation == Configuration.ORIENTATION_LANDSCAPE){
                mRightArrow.setBackgroundResource(R.drawable.btn_down_arrow_disable);
            }
            mRightArrow.setVisibility(View.VISIBLE);
            // Codes for buttons five to eight are fed through onFxoLineChanged. Lines whose code
            // has not changed keep their drawing and blink.
            autoFreshLedStutes();
            return;
        }else {
            // Reached only for a registered button whose tag matches none of the ten names above.
            throw new IllegalArgumentException("Invalid CallId: " + callIdByView);
        }
        // trunkCallId is used further down. A value above 0 allows forwarding to the activity
        // handler, and for a tap during a call, 2 or 1 picks message 8 or 9.
        int trunkCallId = PhoneUtils.getTrunkCallIndex(PhoneUtils.isCurrentLedForAction(), lineId);

        Log.e("draw", "truckCallId = " + trunkCallId);
        // Code 2, steady busy, only reports error_code_486; the tap does nothing else.
        if (color == 2)
        {
            ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
            subject.setMessage(owner.getString(R.string.error_code_486));
            subject.setMessageType(0);
            subject.notifyObservers();
        }
        else if (color == 5)
        {
            // Code 5, steady incoming, only reports line_is_use.
            ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
            subject.setMessage(owner.getString(R.string.line_is_use));
            subject.setMessageType(0);
            subject.notifyObservers();
        }
        else if (color == 1)
        {
            // Code 1: a new outgoing call on this line is allowed only if no screen or call state
            // forbids it. The checks run in the order shown, and the first one that fails posts a
            // notice and returns.
            TcServiceCallback.getInstance();

            // When lineStatus is not 1, the tap only reports is_in_call_1.
            if (TcServiceCallback.lineStatus != 1)
            {
                ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                subject.setMessage(owner.getString(R.string.is_in_call_1));
                subject.setMessageType(0);
                subject.notifyObservers();
            }
            else
            {
                // A dial already in progress blocks a second one.
                if (DialingActivity.isRunning == true)
                {
                    ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                    subject.setMessage(owner.getString(R.string.line_accept_one));
                    subject.setMessageType(0);
                    subject.notifyObservers();


                    return;
                }
                else if (InCallActivity.isRunning == true)
                {
                    // While InCallActivity runs, only an empty optionReason with call state 2
                    // blocks here. Otherwise the tap falls through to the LineStatus and
                    // optionReason checks below.
                    if (TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason) && (TcServiceCallback.getInstance().mCurrentCallState == 2))
                    {
                        ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                        subject.setMessage(owner.getString(R.string.line_accept_one));
                        subject.setMessageType(0);
                        subject.notifyObservers();

                        return;
                    }
                }
                else if (ConferenceActivity.isRunning == true)
                {
                    // A running conference blocks any new line call with max_call_reached.
                    ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                    subject.setMessage(owner.getString(R.string.max_call_reached));
                    subject.setMessageType(0);
                    subject.notifyObservers();

                    return;
                }
                // LineStatus state 3 blocks with line_accept_one.
                if (LineStatus.getInstance().getState() == 3)
                {
                    ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                    subject.setMessage(owner.getString(R.string.line_accept_one));
                    subject.setMessageType(0);
                    subject.notifyObservers();
                    return;
                }
                // A non-empty optionReason is refused with max_call_reached. Otherwise, call state
                // 2 or 6 is put on hold first and getLineX then dials; in any other state getLineX
                // dials without a hold.
                if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason))
                {
                    ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                    subject.setMessage(owner.getString(R.string.max_call_reached));
                    subject.setMessageType(0);
                    subject.notifyObservers();

                    return;
                }
                else if (TcServiceCallback.getInstance().mCurrentCallState == 2 ||
                        TcServiceCallback.getInstance().mCurrentCallState == 6)
                {
                    TcCallManager.GetInstance().holdCall();

                }
                // getLineX can also end calls it finds recorded as occupying a line before it
                // dials.
                getLineX(v);
            }

        }
        // 3/4: red blinking, 6/7: green blinking
        else if (color == 6 || color == 4 ||
                color == 3 || color == 7)
        {
            // Blinking codes are refused first while PhoneStateListenerService reports mobile
            // state 1; gsmForbiddenLineCall posts the notice itself.
            if (gsmForbiddenLineCall())
            {
                return;
            }
            Log.i(TAG, "BEFORE IP3051 led for TC_VISUAL_STATE_REMOTE_HOLD) {()lineColor =" + color);
            // App type 0 with call state 6 is refused with max_call_reached, whichever
            // optionReason applies.
            if (TcServiceCallback.appType == 0)
            {
                if (TcServiceCallback.getInstance().mCurrentCallState == 6)
                {
                    Log.i(TAG, "IP3051 led for TC_VISUAL_STATE_REMOTE_HOLD) {()");
                    ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                    subject.setMessage(owner.getString(R.string.max_call_reached));
                    subject.setMessageType(0);
                    subject.notifyObservers();
                    return;
                }

            }

            // An empty optionReason leads into the branch below. A non-empty one goes to the final
            // else, so every case there sees a non-empty reason.
            if (TcServiceCallback.getInstance().optionReason.equalsIgnoreCase("") == true) // only have one call
            {
                Log.i(TAG, "LineStateHander one call for led !");
                // While dialling, the dial is ended and DialingActivity is opened again for the
                // tapped line through handler message EndCurrentCallAndAcceptPSTNCall.
                if (DialingActivity.isRunning == true)
                {
                    Log.i(TAG, "led for DialingActivity()");
                    TcCallManager.GetInstance().endCall();
                    Message msg = new Message();
                    msg.what = EndCurrentCallAndAcceptPSTNCall;
                    // The new DialingActivity starts 1000 ms after endCall is issued. The number
                    // comes from callIdByView as it stands when the message runs.
                    handler.sendMessageDelayed(msg, 1000);
                }
                else if (InCallActivity.startTransfer == true)
                {
                    // A transfer started from InCallActivity blocks the tap with no_action.
                    ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                    subject.setMessage(owner.getString(R.string.no_action));
                    subject.setMessageType(0);
                    subject.notifyObservers();
                }
                else
                {
                    Log.i(TAG, "owner.getClass() =" + owner.getClass().toString());
                    // OdpIncomingActivity also leads into this branch, but both inner cases
                    // require IncomingActivity as well. With only OdpIncomingActivity running, the
                    // tap has no effect.
                    if ((IncomingActivity.isRunning == true) || (OdpIncomingActivity.isRunning == true))
                    {
                        Log.i(TAG, "led for IncomingActivity()");

                        // Only code 6 is forwarded, as MSG_LED_GREEN_SLOW_INCOMING_ACTIVITY, and
                        // only with a positive trunkCallId and an activity handler. Code 3 shows
                        // max_call_reached, and codes 4 and 7 do nothing here.
                        if (color == 6)
                        {
                            if (IncomingActivity.isRunning == true)
                            {
                                Log.i(TAG, "LineStateHander IncomingActivity for led (9) !");
                                if ((trunkCallId > 0) && (mActivityHandler != null))
                                {
                                    mActivityHandler.sendEmptyMessage(6);
                                }
                            }

                        }
                        else if (color == 3)
                        {


                            if (IncomingActivity.isRunning == true)
                            {
                                ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                                subject.setMessage(owner.getString(R.string.max_call_reached));
                                subject.setMessageType(0);
                                subject.notifyObservers();
                            }

                        }


                    }
                    else if (CallWaiting_waitanswer.isRunning == true)
                    {
                        // While the call-waiting answer screen is up, the tap is refused with
                        // max_call_reached.
                        Log.i(TAG, "led for CallWaiting_waitanswer()");

                        ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                        subject.setMessage(owner.getString(R.string.max_call_reached));
                        subject.setMessageType(0);
                        subject.notifyObservers();

                    }
                    else if ((ConferenceActivity.isRunning == true) && (TcServiceCallback.getInstance().mCurrentCallState != 7))
                    {
                        Log.i(TAG, "going conference, cann't accept pstn call.");

                        // A conference screen without call state 7 is refused with no_action.
                        ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                        subject.setMessage(owner.getString(R.string.no_action));
                        subject.setMessageType(0);
                        subject.notifyObservers();

                    }
                    else if (TcServiceCallback.getInstance().mCurrentCallState == 7)
                    {
                        Log.i(TAG, "led for ConferenceActivity.isRunning");
                        Log.i(TAG, "VM/Page/Conference/ owner = " + owner);

                        // Call state 7 is refused with line_accept_one whether or not
                        // ConferenceActivity runs, because the branch above excludes state 7.
                        ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                        subject.setMessage(owner.getString(R.string.line_accept_one));
                        subject.setMessageType(0);
                        subject.notifyObservers();

                    }
                    else
                    {
                        // From here the tap starts a new call on the line. During a call, a caller
                        // number whose PhoneUtils type is not NormalCall refuses it with
                        // line_accept_one.
                        if (InCallActivity.isRunning == true)
                        {
                            Log.i(TAG, "led for InCallActivity()");
                            PhoneUtils.PhoneType type = PhoneUtils.getPhoneType(TcServiceCallback.getInstance().mCallerNumber);
                            if (type != PhoneUtils.PhoneType.NormalCall)
                            {
                                Log.i(TAG, "!NormalCall VM/Page/Conference/ owner = " + owner);

                                ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                                subject.setMessage(owner.getString(R.string.line_accept_one));
                                subject.setMessageType(0);
                                subject.notifyObservers();

                                return;
                            }
                        }

                        if (InCallActivity.isRunning == true)
                        {
                            // The stored call state decides the next step. State 2 refuses the
                            // tap. State 5 with code 7 resumes the held call and brings
                            // InCallActivity forward instead of dialling. Any other state, or a
                            // null state, holds the current call and marks a second call before
                            // dialling.
                            TcServiceCallback.CallState cs = Settings.getInstance().getCallState2();
                            if (cs != null)
                            {
                                if (cs.state == 2)
                                {
                                    ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                                    subject.setMessage(v.getContext().getString(R.string.line_accept_one));
                                    subject.setMessageType(0);
                                    subject.notifyObservers();

                                    return;
                                } else if ((cs.state == 5) && (color == 7)){
                                    System.out.println("lineColor == Config.LINE_LED_GREEN_SLOW " +
                                                    "TcCallManager.GetInstance().resumeCall()");
                                    TcCallManager.GetInstance().resumeCall();
                                    // Started from the tapped view's context rather than from
                                    // owner.
                                    v.getContext().startActivity(new Intent(v.getContext(), InCallActivity.class));
                                    return;
                                }

                            }

                            // Flags on InCallActivity recording that a second call is being
                            // placed. They are set before holdCall and before DialingActivity
                            // starts.
                            InCallActivity.hasMake2ndCall = true;
                            InCallActivity.startMake2ndCall = true;
                            TcCallManager.GetInstance().holdCall();
                        }

                        Log.i(TAG, "LineStateHander idle for led !");
                        // Same DialingActivity request as handler's
                        // EndCurrentCallAndAcceptPSTNCall case, built without a delay.
                        Intent i = new Intent(v.getContext(), DialingActivity.class);
                        i.putExtra("com.astrotek.com.sap.CALLEE", "");

                        TcServiceCallback.getInstance();
                        if (TcServiceCallback.mTrunkType == 1)
                        {
                            if ("pstn1".equals(callIdByView))
                            {
                                i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa1");
                            }
                            else if ("pstn2".equals(callIdByView))
                            {
                                i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa2");
                            }
                            else if ("pstn3".equals(callIdByView))
                            {
                                i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa3");
                            }
                            else if ("pstn4".equals(callIdByView))
                            {
                                i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa4");
                            }
                            else if ("pstn5".equals(callIdByView))
                            {
                                i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa5");
                            }
                            else if ("pstn6".equals(callIdByView))
                            {
                                i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa6");
                            }
                            else if ("pstn7".equals(callIdByView))
                            {
                                i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa7");
                            }
                            else if ("pstn8".equals(callIdByView))
                            {
                                i.putExtra("com.astrotek.com.sap.CALL_NUMBER", "ipa8");
                            }
                        }
                        else
                        {
                            // Example: tag "pstn6" dials "pstn6" here, and "ipa6" when the trunk
                            // type is 1.
                            i.putExtra("com.astrotek.com.sap.CALL_NUMBER", callIdByView);
                        }
                        i.putExtra("com.astrotek.com.sap.AVATAR", -1L);
                        i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
                        i.putExtra("com.astrotek.com.sap.CALL_TYPE_LINE", true);
                        owner.startActivity(i);
                    }
                }
            }
            else
            // have two call
            {

                // With a non-empty optionReason, a tap while dialling is refused with
                // line_accept_one.
                if (DialingActivity.isRunning == true)
                {
                    ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                    subject.setMessage(v.getContext().getString(R.string.line_accept_one));
                    subject.setMessageType(0);
                    subject.notifyObservers();

                    return;
                }
                else if ((InCallActivity.isRunning == true) && (color == 7))
                {
                    // Code 7 while InCallActivity runs: a NormalCall caller number forwards to the
                    // activity handler according to trunkCallId, and any other number only gets a
                    // notice chosen by trunkCallId.
                    PhoneUtils.PhoneType type = PhoneUtils.getPhoneType(TcServiceCallback.getInstance().mCallerNumber);
                    Log.d("draw", "#########################" + TcServiceCallback.getInstance().mCallerNumber);
                    if (type != PhoneUtils.PhoneType.NormalCall)
                    {
                        Log.d("draw", "truckCallId = " + trunkCallId);
                        // trunkCallId 2 sends message 8 (MSG_LED_GREEN_SLOW_INCALL_ACTIVITY) and 1
                        // sends message 9 (MSG_LED_GREEN_SLOW_RESUME_INCALL_ACTIVITY), each with
                        // trunkCallId in arg1. Any other value sends nothing.
                        if (trunkCallId == 2)
                        {
                            // Nothing is forwarded here: trunkCallId 2 gives line_accept_one and
                            // any other value gives max_call_reached.
                            ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                            subject.setMessage(owner.getString(R.string.line_accept_one));
                            subject.setMessageType(0);
                            subject.notifyObservers();
                        }
                        else
                        {
                            ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                            subject.setMessage(owner.getString(R.string.max_call_reached));
                            subject.setMessageType(0);
                            subject.notifyObservers();
                        }
                        Log.d("draw", "#########################");
                    }
                    else
                    {
                        Log.i(TAG, "LineStateHander IncallActivity for led (9) !lineColor =" + color);
                        if (trunkCallId == 2)
                        {
                            Message msg = new Message();
                            msg.what = 8;
                            msg.arg1 = trunkCallId;
                            if (mActivityHandler != null)
                            {
                                mActivityHandler.sendMessage(msg);
                            }
                        }
                        else if (trunkCallId == 1)
                        {
                            Message msg = new Message();
                            msg.what = 9;
                            msg.arg1 = trunkCallId;
                            if (mActivityHandler != null)
                            {
                                mActivityHandler.sendMessage(msg);
                            }
                        }

                    }
                }
                else if (TcServiceCallback.getInstance().mCurrentCallState == 7)
                {
                    Log.i(TAG, "led for ConferenceActivity.isRunning 2");
                    Log.i(TAG, "VM/Page/Conference/ owner 2 = " + owner);

                    // Call state 7 is refused with line_accept_one, as in the empty-reason branch.
                    ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                    subject.setMessage(v.getContext().getString(R.string.line_accept_one));
                    subject.setMessageType(0);
                    subject.notifyObservers();

                }
                else
                {
                    // Stored second call state, read once and used by the state-5 resume case
                    // below.
                    TcServiceCallback.CallState cs = Settings.getInstance().getCallState2();
                    if (!TextUtils.isEmpty(TcServiceCallback.getInstance().optionReason))
                    {
                        PhoneUtils.PhoneType type = PhoneUtils.getPhoneType(TcServiceCallback.getInstance().mCallerNumber);
                        // A caller number that is not NormalCall ends the tap with
                        // max_call_reached before any forwarding is tried.
                        if (type != PhoneUtils.PhoneType.NormalCall)
                        {

                            Log.i(TAG, "!NormalCall VM/Page/Conference/ owner = " + owner);

                            ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                            subject.setMessage(owner.getString(R.string.max_call_reached));
                            subject.setMessageType(0);
                            subject.notifyObservers();

                            Log.i(TAG, "LineStateHander two call for led (8) !");
                            return;
                        }
                        else if ((cs.state == 5) && (color == 7))
                        {
                            // Call state 5 with code 7 resumes the held call directly; unlike the
                            // empty-reason branch, no activity is started.
                            Log.i(TAG, "LineStateHander two call for led (7) !");
                            System.out.println("two call lineColor == Config.LINE_LED_GREEN_SLOW " +
                            		"TcCallManager.GetInstance().resumeCall()");
                            TcCallManager.GetInstance().resumeCall();
                            return;
                        }
                        else if (InterruptActivity.isRunning == true && (color == 6))
                        {
                            Log.i(TAG, "LineStateHander InterruptActivity for led (1) !");
                            // The interrupt screen with code 6 forwards message 0 with no
                            // arguments. The tap returns whether or not anything was sent.
                            if ((trunkCallId > 0) && (mActivityHandler != null))
                            {
                                mActivityHandler.sendEmptyMessage(0);
                            }
                            return;
                        }
                        else if ((CallWaiting_hold.isRunning == true || ODPCallWaitingHold.isRunning) &&
                                ((color == 6) ||
                                        (color == 3)))
                        {
                            Log.i(TAG, "LineStateHander CallWaiting_hold for led (2) !lineColor =" + color);
                            // Either call-waiting hold screen with code 6 or 3 forwards message 1
                            // with no arguments, then returns.
                            if ((trunkCallId > 0) && (mActivityHandler != null))
                            {
                                mActivityHandler.sendEmptyMessage(1);
                            }
                            return;
                        }
                        else if ((CallWaiting_ringing.isRunning == true || ODPCallWaitingRing.isRunning) &&
                                ((color == 6) ||
                                        (color == 3)))
                        {
                            Log.i(TAG, "LineStateHander two call for led (4) ! lineColor =" + color);
                            // Either call-waiting ringing screen with code 6 or 3 forwards message
                            // 3, carrying trunkCallId in arg1 unlike the empty messages above.
                            if (trunkCallId > 0)
                            {
                                Message msg = new Message();
                                msg.what = 3;
                                msg.arg1 = trunkCallId;
                                if (mActivityHandler != null)
                                {
                                    mActivityHandler.sendMessage(msg);
                                }
                            }
                            return;
                        }
                        else if (color == 7 && InCallActivity.isRunning == true)
                        {
                            Log.i(TAG, "LineStateHander two call for led (5) !");
                            return;
                        }
                        else if (color == 6 && CallWaiting_hold.isRunning == true)
                        {
                            Log.i(TAG, "LineStateHander CallWaiting_hold for led (6) !");
                            return;
                        }

                    }

                    // Every case above that did not return ends here with max_call_reached. An
                    // example is code 4 while InCallActivity runs with a NormalCall caller number.
                    Log.i(TAG, "LineStateHander two call for led !");
                    ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
                    subject.setMessage(v.getContext().getString(R.string.max_call_reached));
                    subject.setMessageType(0);
                    subject.notifyObservers();

                }
            }
        }
    }


    /**
     * Dials the tapped line by number. The base is the trunk start number for trunk type 1 and the
     * PSTN start number otherwise, plus the line index minus one. Before DialingActivity starts,
     * recorded line occupations may end the current call. After it starts, the tapped line is
     * marked as occupied with preOccput.
     */
    private void getLineX(final View v)
    {
        Log.d("LineX", "getLineX()!");
        Log.d("LineX", "initOccput");
        LineStatus.getInstance().printOccput();
        Intent i = new Intent(v.getContext(), DialingActivity.class);
        i.putExtra("com.astrotek.com.sap.CALLEE", "");
        // Fallback base, used when the configured start does not parse as an integer. Tag pstn3
        // then dials 702.
        int pstnNumber_int = 700;
        int number = 0;
        try
        {
            TcServiceCallback.getInstance();
            // Example: for any trunk type other than 1, a PSTN start of "200" and tag pstn4 give
            // CALL_NUMBER "203".
            if (TcServiceCallback.mTrunkType == 1)
            {
                pstnNumber_int = Integer.valueOf(LineStatus.getInstance().getTrunkStart()).intValue();
            }
            else
            {
                pstnNumber_int = Integer.valueOf(LineStatus.getInstance().getPstnStart()).intValue();
            }
        }
        catch (NumberFormatException e)
        {

        }
        // number is the 1-based line index later passed to preOccput. For a tag outside
        // pstn1..pstn8 it stays 0 and the base is used unchanged.
        if ("pstn1".equals(callIdByView))
        {
            pstnNumber_int = pstnNumber_int + 0;
            number = 1;
        }
        else if ("pstn2".equals(callIdByView))
        {
            pstnNumber_int = pstnNumber_int + 1;
            number = 2;
        }
        else if ("pstn3".equals(callIdByView))
        {
            pstnNumber_int = pstnNumber_int + 2;
            number = 3;
        }
        else if ("pstn4".equals(callIdByView))
        {
            pstnNumber_int = pstnNumber_int + 3;
            number = 4;
        }
        else if ("pstn5".equals(callIdByView))
        {
            pstnNumber_int = pstnNumber_int + 4;
            number = 5;
        }
        else if ("pstn6".equals(callIdByView))
        {
            pstnNumber_int = pstnNumber_int + 5;
            number = 6;
        }
        else if ("pstn7".equals(callIdByView))
        {
            pstnNumber_int = pstnNumber_int + 6;
            number = 7;
        }
        else if ("pstn8".equals(callIdByView))
        {
            pstnNumber_int = pstnNumber_int + 7;
            number = 8;
        }
        // The number is sent as decimal text, for example "702".
        i.putExtra("com.astrotek.com.sap.CALL_NUMBER", String.valueOf(pstnNumber_int));
        // Walks the occupancy map returned by LineStatus. For each entry whose value is 1 the same
        // test on the stored call state is made, and that test does not depend on the entry. When
        // it passes, every such entry triggers endCall and is removed, and linex keeps the key
        // removed last; when nothing matches, linex stays 0.
        HashMap<Integer, Integer> occput = LineStatus.getInstance().getLineOccupt();
        Iterator<Integer> it = occput.keySet().iterator();
        int linex = 0;
        while (it.hasNext())
        {
            Integer key = it.next();
            int value = occput.get(key);
            if (value == 1)
            {
                if (LineStatus.getInstance().checkNumberPstnForEndCall(Settings.getInstance().getCallState2()) ||
                        LineStatus.getInstance().checkNumberTrunkForEndCall(Settings.getInstance().getCallState2()))
                {
                    TcCallManager.GetInstance().endCall();
                    // Entries are removed through the iterator, which is how a HashMap can be
                    // changed during iteration without ConcurrentModificationException.
                    it.remove();
                    linex = key;
                }
            }
        }
        // resetOccput receives 0 when no entry was ended.
        LineStatus.getInstance().resetOccput(linex);
        Log.d("LineX", "resetOccput");
        LineStatus.getInstance().printOccput();
        i.putExtra("com.astrotek.com.sap.AVATAR", -1L);
        i.putExtra("com.astrotek.com.sap.MAKE_CALL", true);
        i.putExtra("com.astrotek.com.sap.CALL_TYPE_LINE", true);
        // DialingActivity is started before preOccput records the new line, so the last
        // printOccput shows the state after the mark.
        owner.startActivity(i);
        Log.d("LineX", "preOccput");
        LineStatus.getInstance().preOccput(number);
        LineStatus.getInstance().printOccput();
    }

    /**
     * Returns true while PhoneStateListenerService.MobilePhoneState is 1, after posting
     * max_call_reached; onClick then drops the tap on a blinking line. Returns false with no
     * notice otherwise.
     */
    private boolean gsmForbiddenLineCall()
    {
        if (PhoneStateListenerService.MobilePhoneState == 1)
        {
            ErrorCodeSubject subject = ErrorCodeSubject.getInstance();
            subject.setMessage(owner.getString(R.string.max_call_reached));
            subject.setMessageType(0);
            subject.notifyObservers();
            return true;
        }
        return false;
    }



    /**
     * Receives codes for buttons one to four. The work is posted to mHandler, so the calling
     * thread only queues a runnable. While paused nothing is posted and the cache is not updated.
     */
    @Override
    public void onLedChanged(final int led1, final int led2, final int led3, final int led4)
    {
        Log.e(getClass().getSimpleName(), "---> onLedChanged: " + led1 + ", " + led2 + ", " + led3 + ", " + led4);

        if (!paused)
        {
            mRunnable = new Runnable() {
                public void run()
                {
                    TcServiceCallback.getInstance();
                    // With lineStatus other than 1 the runnable does nothing and the cache keeps
                    // its old codes. The next update after lineStatus returns to 1 is compared
                    // against those old codes.
                    if (TcServiceCallback.lineStatus != 1)
                    {
                    }
                    else
                    {
                        // Only a changed code is redrawn. The old blink is cancelled first,
                        // whichever of the four patterns it was, and the phase flag is reset to
                        // true so a new blink starts from its lit phase.
                        if (led1 != state1)
                        {
                            mHandler.removeMessages(LINE_LED_GREEN_SLOW_1);
                            mHandler.removeMessages(LINE_LED_RED_SLOW_1);
                            mHandler.removeMessages(LINE_LED_RED_FAST_1);
                            mHandler.removeMessages(LINE_LED_GREEN_FAST_1);
                            line1on = true;
                            Log.i(TAG, "line1:" + String.valueOf(led1));
                            // 1 draws btn_line; 2 and 5 draw steady busy and incoming; 3 and 4
                            // start red fast and slow blinks; 6 and 7 start green fast and slow
                            // blinks. Any other value leaves the old drawable in place with its
                            // blink already cancelled.
                            switch (led1)
                            {
                                case 1:
                                    mLine1.setBackgroundResource(R.drawable.btn_line);
                                    break;
                                case 2:
                                    mLine1.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    break;
                                case 3:
                                    mLine1.setBackgroundResource(R.drawable.btn_line_busy_xml);

                                    // The first message runs 250 ms later and redraws the same
                                    // busy drawable, so the first lit phase is twice as long as
                                    // the later ones.
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_1), 250);
                                    break;
                                case 4:
                                    mLine1.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_1), 500);
                                    break;
                                case 5:
                                    mLine1.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    break;
                                case 6:
                                    mLine1.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_1), 250);
                                    break;
                                case 7:
                                    mLine1.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_1), 500);
                                    break;
                            }
                        }
                        // The second button follows the same steps with its own flag, cache field
                        // and message codes, so lines never cancel each other's blinks.
                        if (led2 != state2)
                        {
                            mHandler.removeMessages(LINE_LED_GREEN_SLOW_2);
                            mHandler.removeMessages(LINE_LED_RED_SLOW_2);
                            mHandler.removeMessages(LINE_LED_RED_FAST_2);
                            mHandler.removeMessages(LINE_LED_GREEN_FAST_2);
                            line2on = true;
                            Log.i(TAG, "line2:" + String.valueOf(led2));
                            switch (led2)
                            {
                                case 1:
                                    mLine2.setBackgroundResource(R.drawable.btn_line);
                                    break;
                                case 2:
                                    mLine2.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    break;
                                case 3:
                                    mLine2.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_2), 250);
                                    break;
                                case 4:
                                    mLine2.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_2), 500);
                                    break;
                                case 5:
                                    mLine2.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    break;
                                case 6:
                                    mLine2.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_2), 250);
                                    break;
                                case 7:
                                    mLine2.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_2), 500);
                                    break;
                            }
                        }
                        if (led3 != state3)
                        {
                            mHandler.removeMessages(LINE_LED_GREEN_SLOW_3);
                            mHandler.removeMessages(LINE_LED_RED_SLOW_3);
                            mHandler.removeMessages(LINE_LED_RED_FAST_3);
                            mHandler.removeMessages(LINE_LED_GREEN_FAST_3);
                            line3on = true;
                            Log.i(TAG, "line3:" + String.valueOf(led3));
                            switch (led3)
                            {
                                case 1:
                                    mLine3.setBackgroundResource(R.drawable.btn_line);
                                    break;
                                case 2:
                                    mLine3.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    break;
                                case 3:
                                    mLine3.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_3), 250);
                                    break;
                                case 4:
                                    mLine3.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_3), 500);
                                    break;
                                case 5:
                                    mLine3.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    break;
                                case 6:
                                    mLine3.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_3), 250);
                                    break;
                                case 7:
                                    mLine3.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_3), 500);
                                    break;
                            }
                        }
                        if (led4 != state4)
                        {
                            mHandler.removeMessages(LINE_LED_GREEN_SLOW_4);
                            mHandler.removeMessages(LINE_LED_RED_SLOW_4);
                            mHandler.removeMessages(LINE_LED_RED_FAST_4);
                            mHandler.removeMessages(LINE_LED_GREEN_FAST_4);
                            line4on = true;
                            Log.i(TAG, "line4:" + String.valueOf(led4));
                            switch (led4)
                            {
                                case 1:
                                    mLine4.setBackgroundResource(R.drawable.btn_line);
                                    break;
                                case 2:
                                    mLine4.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    break;
                                case 3:
                                    mLine4.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_4), 250);
                                    break;
                                case 4:
                                    mLine4.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_4), 500);
                                    break;
                                case 5:
                                    mLine4.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    break;
                                case 6:
                                    mLine4.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_4), 250);
                                    break;
                                case 7:
                                    mLine4.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_4), 500);
                                    break;

                            }
                        }
                        // The cache is written for all four lines after drawing, also for values
                        // outside 1 to 7. A repeat of such a value is therefore not processed
                        // again.
                        state1 = led1;
                        state2 = led2;
                        state3 = led3;
                        state4 = led4;
                    }
                }
            };
            mHandler.post(mRunnable);
        }
    }

    /**
     * Same handling as onLedChanged for buttons five to eight, with state5..state8 and
     * line5on..line8on. Nothing here checks mLinePage, so these buttons are drawn and blink even
     * while page 1 hides them.
     */
    @Override
    public void onFxoLineChanged(final int led5, final int led6, final int led7, final int led8)
    {
        Log.e(getClass().getSimpleName(), "---> onFxoLedChanged: " + led5 + ", " + led6 + ", " + led7 + ", " + led8);

        if (!paused)
        {
            mRunnable = new Runnable() {
                public void run()
                {
                    TcServiceCallback.getInstance();
                    if (TcServiceCallback.lineStatus != 1)
                    {
                    }
                    else
                    {
                        // All four blink patterns for the fifth line are cancelled before the new
                        // code is drawn, as for buttons one to four.
                        if (led5 != state5)
                        {
                            mHandler.removeMessages(LINE_LED_GREEN_SLOW_5);
                            mHandler.removeMessages(LINE_LED_RED_SLOW_5);
                            mHandler.removeMessages(LINE_LED_RED_FAST_5);
                            mHandler.removeMessages(LINE_LED_GREEN_FAST_5);
                            line5on = true;
                            Log.i(TAG, "line5:" + String.valueOf(led5));
                            switch (led5)
                            {
                                case 1:
                                    mLine5.setBackgroundResource(R.drawable.btn_line);
                                    break;
                                case 2:
                                    mLine5.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    break;
                                case 3:

                                    mLine5.setBackgroundResource(R.drawable.btn_line_busy_xml);

                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_5), 250);
                                    break;
                                case 4:
                                    mLine5.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_5), 500);
                                    break;
                                case 5:
                                    mLine5.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    break;
                                case 6:
                                    mLine5.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_5), 250);
                                    break;
                                case 7:
                                    mLine5.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_5), 500);
                                    break;
                            }
                        }
                        // The sixth line uses its own flag and message codes; a change here leaves
                        // the other hidden buttons' blinks running.
                        if (led6 != state6)
                        {
                            mHandler.removeMessages(LINE_LED_GREEN_SLOW_6);
                            mHandler.removeMessages(LINE_LED_RED_SLOW_6);
                            mHandler.removeMessages(LINE_LED_RED_FAST_6);
                            mHandler.removeMessages(LINE_LED_GREEN_FAST_6);
                            line6on = true;
                            Log.i(TAG, "line6:" + String.valueOf(led6));
                            switch (led6)
                            {
                                case 1:
                                    mLine6.setBackgroundResource(R.drawable.btn_line);
                                    break;
                                case 2:
                                    mLine6.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    break;
                                case 3:
                                    mLine6.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_6), 250);
                                    break;
                                case 4:
                                    mLine6.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_6), 500);
                                    break;
                                case 5:
                                    mLine6.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    break;
                                case 6:
                                    mLine6.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_6), 250);
                                    break;
                                case 7:
                                    mLine6.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_6), 500);
                                    break;
                            }
                        }
                        if (led7 != state7)
                        {
                            mHandler.removeMessages(LINE_LED_GREEN_SLOW_7);
                            mHandler.removeMessages(LINE_LED_RED_SLOW_7);
                            mHandler.removeMessages(LINE_LED_RED_FAST_7);
                            mHandler.removeMessages(LINE_LED_GREEN_FAST_7);
                            line7on = true;
                            Log.i(TAG, "line7:" + String.valueOf(led7));
                            switch (led7)
                            {
                                case 1:
                                    mLine7.setBackgroundResource(R.drawable.btn_line);
                                    break;
                                case 2:
                                    mLine7.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    break;
                                case 3:
                                    mLine7.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_7), 250);
                                    break;
                                case 4:
                                    mLine7.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_7), 500);
                                    break;
                                case 5:
                                    mLine7.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    break;
                                case 6:
                                    mLine7.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_7), 250);
                                    break;
                                case 7:
                                    mLine7.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_7), 500);
                                    break;
                            }
                        }
                        if (led8 != state8)
                        {
                            mHandler.removeMessages(LINE_LED_GREEN_SLOW_8);
                            mHandler.removeMessages(LINE_LED_RED_SLOW_8);
                            mHandler.removeMessages(LINE_LED_RED_FAST_8);
                            mHandler.removeMessages(LINE_LED_GREEN_FAST_8);
                            line8on = true;
                            Log.i(TAG, "line8:" + String.valueOf(led8));
                            switch (led8)
                            {
                                case 1:
                                    mLine8.setBackgroundResource(R.drawable.btn_line);
                                    break;
                                case 2:
                                    mLine8.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    break;
                                case 3:
                                    mLine8.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_FAST_8), 250);
                                    break;
                                case 4:
                                    mLine8.setBackgroundResource(R.drawable.btn_line_busy_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_RED_SLOW_8), 500);
                                    break;
                                case 5:
                                    mLine8.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    break;
                                case 6:
                                    mLine8.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_FAST_8), 250);
                                    break;
                                case 7:
                                    mLine8.setBackgroundResource(R.drawable.btn_line_incoming_xml);
                                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LINE_LED_GREEN_SLOW_8), 500);
                                    break;

                            }
                        }
                        // As in onLedChanged, the cache is written only here, inside the
                        // lineStatus gate, so codes seen while lineStatus is not 1 are not
                        // remembered.
                        state5 = led5;
                        state6 = led6;
                        state7 = led7;
                        state8 = led8;
                    }
                }
            };
            mHandler.post(mRunnable);
        }
    }

    /**
     * A change in FXO gateway status runs the layout again, which forces page 1 when the gateway
     * no longer reports four lines.
     */
    @Override
    public void onFxoGwStatusChange()
    {
        setLineViewStatus();
    }

    /**
     * Only line value 0 is handled: the latest layout or LED runnable is removed and every line is
     * reset through recover. Other values are ignored.
     */
    @Override
    public void onLineStatus(int line)
    {
        if (line == 0)
        {
            if (mHandler != null)
            {
                mHandler.removeCallbacks(mRunnable);
            }
            recover();
        }
    }
}
