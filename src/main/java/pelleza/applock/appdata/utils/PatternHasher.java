/*
 * Turns a drawn pattern into the string that pattern logins store and compare. Each cell becomes
 * one byte, and the bytes go through SHA-1 in drawing order. The 20-byte digest comes back as 40
 * lowercase hex digits, so the same cells drawn in another order give a different string.
 */
package pelleza.applock.appdata.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/** The string saved under "unlock_pattern": a SHA-1 hex of the cells' order. */
public class PatternHasher {

    public static String hash(List<LockPatternView.Cell> pattern) {
        byte[] cells = new byte[pattern.size()];
        for (int i = 0; i < cells.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // row * SIZE + column gives every cell its own byte value as long as columns stay
            // below SIZE.
            cells[i] = (byte) (cell.getRow() * LockPatternView.SIZE + cell.getColumn());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(cells)) {
                // For a byte, %02x prints the unsigned value in two digits, so negative bytes
                // still give exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
