/*
 * Holds the app's shared compile-time constants: preference keys, feature flags, numeric codes for
 * call visual states, tones, forward types, voice-mail status and line LEDs, named dial targets
 * for eight PSTN and eight IPA lines, and bit flags for call options. There are no methods or
 * state; other classes read these fields directly. The two string arrays map a numeric code to its
 * constant's name by index, so their order must follow the codes exactly.
 */
package com.obbefen.config;

public class Config
{
	public static final String  APP_TYPE             = "APP_TYPE";
	public static final String  PREFS                = "PREFS";

	public static final int   TC_MIN_NUMBER_VOICE_MAIL = 0;
	public static final boolean BUGSENSE                = false;

	public static final boolean DISABLE_MEETINGROOM     = true;
	public static final boolean FORCE_PAIRING           = true;
	public static final int    MAX_CALL_LOG_SIZE       = 100;
	/**
	 * SIP lib's local status
	 */
	public static final int   TC_VISUAL_STATE_IDLE           = 0;
	public static final int   TC_VISUAL_STATE_WAIT_ANSWER    = 1;
	public static final int   TC_VISUAL_STATE_CONNECT        = 2;
	public static final int   TC_VISUAL_STATE_RINGING        = 3;
	public static final int   TC_VISUAL_STATE_LOCAL_REMOTE_HOLD   = 4;
	public static final int   TC_VISUAL_STATE_LOCAL_HOLD     = 5;
	public static final int   TC_VISUAL_STATE_REMOTE_HOLD    = 6;
	public static final int   TC_VISUAL_STATE_CONFERENCE     = 7;
	/**
	 * The value 8 is also the last index of TC_VISUAL_STATES, whose last entry is this constant's
	 * own name, so the array holds nine names. A new state has to take a code and an array slot
	 * before this one, or lookups by code return the wrong name.
	 */
	public static final int   TC_VISUAL_STATE_MAX            = 8;

	public static final String VM_NUMBER_NEW               = "vmNewNumber";

	/**
	 * Keep-alive intervals
	 */
	public static final int   IGCP_KEEP_ALIVE_TIME   = 15;
	public static final int   SIP_KEEP_ALIVE_TIME    = 25;
	/**
	 * Forward types
	 */
	public static final int   FORWARD_TYPE_ALL       = 0;
	public static final int   FORWARD_TYPE_ICM       = 1;
	public static final int   FORWARD_TYPE_TRUNK     = 2;
	public static final int   FORWARD_TYPE_NONE      = 3;

	/**
	 * Call targets are symbolic strings rather than digits. The pstn and ipa groups each run from
	 * 1 to 8, the same count as the TC_CM_CALL_OPT_TRUNK_LINE bits below.
	 */
	public static final String CALL_SYSTEM_BROAD_NUMBER  = "allpage";
	public static final String CALL_VOICE_MAIL_NUMBER    = "voicemail";
	public static final String CALL_MEETING_ROOM         = "meetingroom";
	public static final String CALL_LINE_1               = "pstn1";
	public static final String CALL_LINE_2               = "pstn2";
	public static final String CALL_LINE_3               = "pstn3";
	public static final String CALL_LINE_4               = "pstn4";
	public static final String CALL_LINE_5               = "pstn5";
	public static final String CALL_LINE_6               = "pstn6";
	public static final String CALL_LINE_7               = "pstn7";
	public static final String CALL_LINE_8               = "pstn8";

	public static final String CALL_LINE_TRUNK_1               = "ipa1";
	public static final String CALL_LINE_TRUNK_2               = "ipa2";
	public static final String CALL_LINE_TRUNK_3               = "ipa3";
	public static final String CALL_LINE_TRUNK_4               = "ipa4";
	public static final String CALL_LINE_TRUNK_5               = "ipa5";
	public static final String CALL_LINE_TRUNK_6               = "ipa6";
	public static final String CALL_LINE_TRUNK_7               = "ipa7";
	public static final String CALL_LINE_TRUNK_8               = "ipa8";

	public static final String  RIGHT_ARROW  = "right arrow";
	public static final String  LEFT_ARROW  = "left arrow";

	/**
	 * The values 1, 2 and 4 are distinct powers of two, so they can be ORed into one mask; for
	 * example, FULL combined with VOICE_MAIL gives 5.
	 */
	public static final int VOICE_MAIL_FULL                = 1;
	public static final int VOICE_MAIL_LACK_SPACE               = 2;
	public static final int VOICE_MAIL                     = 4;

	public static final int TC_VISUAL_RINGING_SUCCESS          = 1;


	/**
	 * The index equals the state code. For example, TC_VISUAL_STATES[TC_VISUAL_STATE_RINGING] is
	 * entry 3, "TC_VISUAL_STATE_RINGING".
	 */
	public static final String[] TC_VISUAL_STATES                 = new String[]{
		"TC_VISUAL_STATE_IDLE",
		"TC_VISUAL_STATE_WAIT_ANSWER",
		"TC_VISUAL_STATE_CONNECT",
		"TC_VISUAL_STATE_RINGING",
		"TC_VISUAL_STATE_LOCAL_REMOTE_HOLD",
		"TC_VISUAL_STATE_LOCAL_HOLD",
		"TC_VISUAL_STATE_REMOTE_HOLD",
		"TC_VISUAL_STATE_CONFERENCE",
		"TC_VISUAL_STATE_MAX"};
	public static final int TC_CM_TONE_NONE                = 0;
	public static final int TC_CM_TONE_NORING              = 1;
	public static final int TC_CM_TONE_DIAL                = 2;
	public static final int TC_CM_TONE_VM_DIAL             = 3;
	public static final int TC_CM_TONE_RINGING             = 4;
	public static final int TC_CM_TONE_BUSY                = 5;
	public static final int TC_CM_TONE_NETBUSY             = 6;
	public static final int TC_CM_TONE_REMINDER            = 7;
	public static final int TC_CM_TONE_CALLWAITING         = 8;
	public static final int TC_CM_TONE_REORDER             = 9;
	public static final int TC_CM_TONE_RINGBACK            = 10;

	/**
	 * There are eleven names for tone codes 0 to 10, indexed by code. For example,
	 * TC_CM_TONES[TC_CM_TONE_BUSY] reads entry 5.
	 */
	public static final String[] TC_CM_TONES                  = new String[]{
		"TC_CM_TONE_NONE",
		"TC_CM_TONE_NORING",
		"TC_CM_TONE_DIAL",
		"TC_CM_TONE_VM_DIAL",
		"TC_CM_TONE_RINGING",
		"TC_CM_TONE_BUSY",
		"TC_CM_TONE_NETBUSY",
		"TC_CM_TONE_REMINDER",
		"TC_CM_TONE_CALLWAITING",
		"TC_CM_TONE_REORDER",
		"TC_CM_TONE_RINGBACK"};
	public static final int TC_CM_CALL_OPT_VM_CALL                   =   (0x00000400);

	public static final int TC_CM_CALL_OPT_TRUNK_LINE1                =  (0x00000800);
	public static final int TC_CM_CALL_OPT_TRUNK_LINE2                =  (0x00001000);
	public static final int TC_CM_CALL_OPT_TRUNK_LINE3                =  (0x00002000);
	public static final int TC_CM_CALL_OPT_TRUNK_LINE4                =  (0x00004000);
	public static final int TC_CM_CALL_OPT_TRUNK_LINE5                =  (0x00008000);
	public static final int TC_CM_CALL_OPT_TRUNK_LINE6                =  (0x00010000);
	public static final int TC_CM_CALL_OPT_TRUNK_LINE7                =  (0x00020000);
	public static final int TC_CM_CALL_OPT_TRUNK_LINE8                =  (0x00040000);

	/**
	 * LED codes start at 1, and 0 has no constant.
	 */
	public static final int LINE_LED_GRAY        = 1;
	public static final int LINE_LED_RED         = 2;
	public static final int LINE_LED_RED_FAST    = 3;
	public static final int LINE_LED_RED_SLOW    = 4;
	public static final int LINE_LED_GREEN       = 5;
	public static final int LINE_LED_GREEN_FAST  = 6;
	public static final int LINE_LED_GREEN_SLOW  = 7;

	/**
	 * The fast period is half the slow one.
	 */
	public static final int LINE_TIME_FAST  = 250;
	public static final int LINE_TIME_SLOW  = 500;

}
