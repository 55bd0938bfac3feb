/*
 * Builds the standard reflected CRC-32 table once, then advances three mixed 32-bit state words
 * for each byte.
 */
package app.util.crc;

public final class Crc32Checksum {
    public static final int[] crcTable;
    public final int[] state = new int[3];

    static {
        int[] table = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) == 1)
                    c = 0xEDB88320 ^ (c >>> 1);
                else
                    c >>>= 1;
            }
            table[n] = c;
        }
        crcTable = table;
    }

    public void update(byte i) {
        long n = crcTable[(state[0] ^ i) & 0xFF];
        state[0] = (int) (n ^ (state[0] >>> 8));
        // The second word mixes in the low byte of the just-updated first word, so the update
        // order matters; the third word's CRC step then takes its top byte.
        state[1] = (int) ((state[1] + (state[0] & 0xFF)) * 134775813L + 1);
        n = crcTable[(state[2] ^ (state[1] >> 24)) & 0xFF];
        state[2] = (int) (n ^ (state[2] >>> 8));
    }
}
