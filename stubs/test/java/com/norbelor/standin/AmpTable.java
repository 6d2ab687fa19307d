/*
 * Part of the amplifier stand-ins (test scope): the settings a DSP amplifier keeps, as the 9-byte
 * records it sends back in a full dump, in the record order of DebugActivity.saveToPhone. Not the
 * amplifier's firmware: a plain table that follows what it is sent.
 */
package com.norbelor.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AmpTable {

    private static final int[] BANDS = {20, 25, 32, 40, 50, 63, 80, 100, 125, 160, 200, 250, 315, 400, 500,
            630, 800, 1000, 1250, 1600, 2000, 2500, 3150, 4000, 5000, 6300, 8000, 10000, 12500, 16000, 20000};

    /** Current records by key, in dump order; the 0E state record is made from the fields below. */
    private Map<String, byte[]> records = new LinkedHashMap<>();
    private final Map<Integer, Map<String, byte[]>> favorites = new LinkedHashMap<>();
    private final int[][] favoriteStates = new int[6][2];
    private int favorite = 1;
    private int eqState;
    private int crossoverState;
    private int source;

    public AmpTable() {
        for (int cmd = 1; cmd <= 3; cmd++) {
            for (int group = 0; group < 5; group++) {
                for (int band = 0; band < 31; band++) {
                    int value = cmd == 1 ? 0 : cmd == 2 ? BANDS[band] : 2000;
                    put(frame(group, cmd, band, value));
                }
            }
        }
        int[][] rows = {{0x07, 0}, {0x06, 0}, {0x08, 0}, {0x0A, 0}, {0x09, 1}, {0x04, 20}, {0x05, 20000}};
        for (int[] row : rows) {
            for (int group = 0; group < 5; group++) {
                put(frame(group, row[0], row[0] == 0x04 || row[0] == 0x05 ? 0 : group, row[1]));
            }
        }
        put(frame(0, 0x18, 0, -96));
        for (int n = 1; n <= 5; n++) {
            favorites.put(n, new LinkedHashMap<>(records));
        }
    }

    public static byte[] frame(int group, int cmd, int channel, int value) {
        return new byte[]{(byte) 0xAA, (byte) group, (byte) cmd, (byte) channel, (byte) value, (byte) (value >> 8),
                (byte) (value >> 16), (byte) (value >> 24), (byte) 0xBB};
    }

    private static String key(byte[] f) {
        int cmd = f[2];
        return cmd + "/" + f[1] + (cmd >= 1 && cmd <= 3 ? "/" + f[3] : "");
    }

    private void put(byte[] f) {
        records.put(key(f), f);
    }

    /**
     * Takes one frame the app sent. Returns true when it asks for a dump: the request AA000B, or
     * loading favorite n (AA 00 10 0n), which first makes favorite n current.
     */
    public synchronized boolean take(byte[] f) {
        if (f.length != 9 || (f[0] & 0xFF) != 0xAA || (f[8] & 0xFF) != 0xBB) {
            return false;
        }
        int group = f[1];
        switch (f[2]) {
            case 0x0B:
                return true;
            case 0x10:
                if (favorites.containsKey((int) f[3])) {
                    favorite = f[3];
                    records = new LinkedHashMap<>(favorites.get(favorite));
                    eqState = favoriteStates[favorite][0];
                    crossoverState = favoriteStates[favorite][1];
                }
                return true;
            case 0x11:
                if (favorites.containsKey((int) f[3])) {
                    favorites.put((int) f[3], new LinkedHashMap<>(records));
                    favoriteStates[f[3]][0] = eqState = f[4];
                    favoriteStates[f[3]][1] = crossoverState = f[5];
                }
                return false;
            case 0x12:
                if (group == 0 && f[3] == 0) {
                    source = f[4];
                }
                return false;
            default:
                int[] groups = group == 5 ? new int[]{0, 1} : group == 6 ? new int[]{2, 3}
                        : group == 7 ? new int[]{0, 1, 2, 3} : new int[]{group};
                for (int g : groups) {
                    byte[] record = f.clone();
                    record[1] = (byte) g;
                    if (records.containsKey(key(record))) {
                        put(record);
                    }
                }
                return false;
        }
    }

    /** The 502 records of a full dump, the 0E state record last. */
    public synchronized List<byte[]> dump() {
        List<byte[]> all = new ArrayList<>(records.values());
        all.add(new byte[]{(byte) 0xAA, 0, 0x0E, (byte) favorite, (byte) eqState, (byte) crossoverState,
                (byte) source, 0, (byte) 0xBB});
        return all;
    }
}
