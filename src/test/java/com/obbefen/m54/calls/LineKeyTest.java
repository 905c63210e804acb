package com.obbefen.m54.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obbefen.ip3052.framework.service.TcServiceCallback;
import com.obbefen.m54.InCallActivity;
import com.obbefen.m54.MainActivity;
import com.obbefen.m54.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/**
 * An idle line key on the main screen dials its trunk line; the line's key turns green; once the call
 * ends, the closed in-call screen's line keys no longer listen for line status.
 */
@RunWith(RobolectricTestRunner.class)
public class LineKeyTest {

    @Test
    public void aLineKeyDialsItsLine() {
        Phone phone = new Phone();
        phone.click(R.id.line1);
        InCallActivity inCall = phone.until(InCallActivity.class);
        assertTrue(phone.gatewayLog().contains("MakeCall '801'"));
        phone.runUntil("line in use", () -> shadowOf(phone.view(R.id.line1).getBackground())
                .getCreatedFromResId() == R.drawable.btn_line_incoming_xml, 5000);
        phone.click(R.id.end);
        phone.until(MainActivity.class);
        phone.run(500);
        assertEquals(R.drawable.btn_line, shadowOf(phone.view(R.id.line1).getBackground()).getCreatedFromResId());
        assertTrue(inCall.isDestroyed());
        Set<?> lineStatusListeners = ReflectionHelpers.getStaticField(TcServiceCallback.class, "mOnLineStatus");
        assertFalse("the closed in-call screen's line keys still listen for line status",
                lineStatusListeners.contains(ReflectionHelpers.getField(inCall, "lineHandler")));
    }
}
