/*
 * Checks the exact bytes Buffer builds and both TransUtils conversions against hand-worked frames,
 * with no Android code involved.
 */
package com.norbelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norbelor.Send.Buffer;
import com.norbelor.blelib.TransUtils;

import org.junit.Test;

public class FrameRulesTest {

    private static String hex(byte[] frame) {
        return TransUtils.Bytes2Hex(frame, frame.length);
    }

    @Test
    public void hexTextAndBytesConvertBothWays() {
        // Lower-case "0e" and "bb" are read the same as upper case.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x00, 0x0B, 0x0e, (byte) 0xBB},
                TransUtils.hexStringToBytes("AA000B0ebb"));
        // Only the first 4 bytes are converted, and -1 prints as FF because of the & 0xFF mask.
        assertEquals("AA000EFF", TransUtils.Bytes2Hex(new byte[]{(byte) 0xAA, 0, 0x0E, -1, 0x55}, 4));
        assertEquals("AA000B0000000000BB", hex(TransUtils.hexStringToBytes("AA000B0000000000BB")));
    }

    @Test
    public void settingFramesCarryGroupCommandChannelAndLowByteFirstValue() {
        // -3 is FFFFFFFD, so low byte first it reads FD FF FF FF; 1000 is 0x3E8, giving E8 03 00
        // 00; channel 30 is 1E.
        assertEquals("AA030105FDFFFFFFBB", hex(Buffer.buffer_eq_gain_output(-3, 3, 5)));
        assertEquals("AA07021EE8030000BB", hex(Buffer.buffer_eq_f0_output(1000, 7, 30)));
        assertEquals("AA040300D0070000BB", hex(Buffer.buffer_eq_q_output(2000, 4, 0)));
        assertEquals("AA0507000C000000BB", hex(Buffer.buffer_eq_bass_output(12, 5, 0)));
        // -96 is 0xFFFFFFA0, so the value bytes read A0 FF FF FF.
        assertEquals("AA001800A0FFFFFFBB", hex(Buffer.buffer_noise(-96)));
    }

    @Test
    public void favoriteAndCopyFramesFollowTheirOwnLayouts() {
        // The favorite frame holds its two link states in bytes 4 and 5 instead of a 4-byte value,
        // and the copy frames put the source in the group byte and the destination in the channel
        // byte.
        assertEquals("AA00110302010000BB", hex(Buffer.buffer_favorite_save(3, 2, 1)));
        assertEquals("AA010C0000000000BB", hex(Buffer.buffer_eq_datacover(1, 0)));
        assertEquals("AA020D0300000000BB", hex(Buffer.buffer_crossover_datacover(2, 3)));
    }
}
