package bps.module.erm.helpers;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

/**
 * Short unique ids for public links.
 */
public class UUIDUtil {

    /**
     * A random UUID as 22 URL-safe characters (base64url of its 128 bits, without padding).
     */
    public static String shortUUID() {
        UUID uuid = UUID.randomUUID();
        // 16 bytes: the most significant long first, then the least, big-endian as ByteBuffer
        // writes by default.
        ByteBuffer bytes = ByteBuffer.allocate(16);
        bytes.putLong(uuid.getMostSignificantBits());
        bytes.putLong(uuid.getLeastSignificantBits());
        // 128 bits over six-bit characters gives 21 full ones plus 2 bits, so 22 characters.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array());
    }
}
