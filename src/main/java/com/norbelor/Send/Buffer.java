package com.norbelor.Send;

/**
 * Builds the 9-byte frames the amplifier reads: AA, group, command, channel, a 4-byte value with
 * the low byte first, BB.
 */
public class Buffer {

	private static byte[] frame(int group, int command, int channel, int value) {
		return new byte[] { (byte) 0xAA, (byte) group, (byte) command, (byte) channel,
				(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24),
				(byte) 0xBB };
	}

	/** Gain in dB of band seg of channel ch. */
	public static byte[] buffer_eq_gain_output(int value, int ch, int seg) {
		return frame(ch, 0x01, seg, value);
	}

	/** Centre frequency in Hz of band seg of channel ch. */
	public static byte[] buffer_eq_f0_output(int value, int ch, int seg) {
		return frame(ch, 0x02, seg, value);
	}

	/** Q times 1000 of band seg of channel ch. */
	public static byte[] buffer_eq_q_output(int value, int ch, int seg) {
		return frame(ch, 0x03, seg, value);
	}

	/** Bass (or, on the subwoofer, limiter) level of channel ch. */
	public static byte[] buffer_eq_bass_output(int value, int ch, int channel) {
		return frame(ch, 0x07, channel, value);
	}

	/** Noise gate level in dB: AA 00 18 00 value BB. */
	public static byte[] buffer_noise(int value) {
		return frame(0, 0x18, 0, value);
	}

	/** Stores the current settings as favorite n with the EQ and crossover link states. */
	public static byte[] buffer_favorite_save(int n, int eqState, int crossoverState) {
		return new byte[] { (byte) 0xAA, 0, 0x11, (byte) n, (byte) eqState,
				(byte) crossoverState, 0, 0, (byte) 0xBB };
	}

	/** Copies the EQ of channel from onto channel to. */
	public static byte[] buffer_eq_datacover(int from, int to) {
		return frame(from, 0x0C, to, 0);
	}

	/** Copies the crossover of channel from onto channel to. */
	public static byte[] buffer_crossover_datacover(int from, int to) {
		return frame(from, 0x0D, to, 0);
	}
}
