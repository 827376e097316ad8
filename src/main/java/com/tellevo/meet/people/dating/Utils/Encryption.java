/*
 * Reversibly scrambles text: encrypt XORs each character with the key repeated cyclically and then
 * Base64-encodes the bytes, and decrypt undoes the two steps in reverse order.
 */
package com.tellevo.meet.people.dating.Utils;

import android.util.Base64;

import javax.annotation.Nonnull;

final class Encryption {

    @Nonnull
    static String encrypt(@Nonnull final String string, @Nonnull final String key) {
        return new String(Base64.encode(xor(string, key).getBytes(), Base64.DEFAULT));
    }

    @Nonnull
    static String decrypt(@Nonnull final String string, @Nonnull final String key) {
        return xor(new String(Base64.decode(string, Base64.DEFAULT)), key);
    }

    @Nonnull
    private static String xor(@Nonnull final String string, @Nonnull final String key) {
        char[] stringBytes = string.toCharArray();
        int sL = stringBytes.length;
        char[] keyBytes = key.toCharArray();
        int kL = keyBytes.length;
        char[] out = new char[sL];

        for (int i = 0; i < sL; i++) {

            out[i] = (char)(stringBytes[i] ^ keyBytes[i % kL]);
        }
        return new String(out);
    }
}
