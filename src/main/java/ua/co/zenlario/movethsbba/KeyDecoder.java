package ua.co.zenlario.movethsbba;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands where the code's own key decoder was. The key stays hidden: decode decodes nothing and
 * gives an empty key, so the licence check ends in its error path and every purchase
 * notification is refused. It also keeps the nonces already used, each being valid once.
 */
final class KeyDecoder {
    private static final Set<Long> usedNonces = new HashSet<Long>();

    static String decode(String encoded) {
        return "";
    }

    static synchronized boolean isNonceValid(long nonce) {
        return !usedNonces.contains(nonce);
    }

    static synchronized void addNonce(long nonce) {
        usedNonces.add(nonce);
    }
}
