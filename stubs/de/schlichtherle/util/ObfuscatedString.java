// Stand-in for the outside library class de.schlichtherle.util.ObfuscatedString, which decodes
// hidden strings. This stand-in never decodes: toString() gives a stable opaque token made from
// the longs, "x" followed by the 16 lowercase hex digits of the 64-bit FNV-1a hash over the
// 8 big-endian bytes of each long in order.
package de.schlichtherle.util;

public final class ObfuscatedString {
    private final long[] obfuscated;

    public ObfuscatedString(long[] obfuscated) {
        this.obfuscated = obfuscated.clone();
    }

    @Override
    public String toString() {
        long hash = 0xcbf29ce484222325L;
        for (long value : obfuscated) {
            for (int shift = 56; shift >= 0; shift -= 8) {
                hash ^= (value >>> shift) & 0xFF;
                hash *= 0x100000001b3L;
            }
        }
        String hex = Long.toHexString(hash);
        return "x" + "0000000000000000".substring(hex.length()) + hex;
    }
}
