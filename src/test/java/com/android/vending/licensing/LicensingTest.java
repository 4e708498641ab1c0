/*
 * Tests the licence check end to end. Answers signed with a fresh RSA key pair go straight to the
 * answer handler. A ServerManagedPolicy is driven directly through its response codes and limits.
 * LicenseChecker runs against a shadowed binding to the Market licensing service. Every policy
 * here shares one encoder built from the "app" and "device" strings, so answers one policy
 * instance stores are read by the next, and every result reaches the test by being appended to
 * heard.
 */
package com.android.vending.licensing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicensingTest {
    /**
     * One key pair serves the whole class, and KEY is its public half in Base64, the form
     * LicenseChecker is given.
     */
    static final KeyPair keys = makeKeys();
    static final String KEY = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    final Application app = RuntimeEnvironment.getApplication();
    final AESObfuscator obfuscator = new AESObfuscator(new byte[8], "app", "device");
    /**
     * Each result is appended with a trailing semicolon, so one string shows which results came
     * and how many.
     */
    String heard = "";
    final l callback = new l() {
        public void a() { heard += "allow;"; }
        public void b() { heard += "deny;"; }
        public void a(m reason) { heard += reason + ";"; }
    };

    static KeyPair makeKeys() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String sign(String data) {
        try {
            // The signature is SHA1withRSA over the UTF-8 bytes, returned in Base64 like the
            // answers carry it.
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(data.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** What the callback hears of an answer to the request (nonce 7, package "p"). */
    String answer(int code, String data, String signature) {
        heard = "";
        new n(new ServerManagedPolicy(app, obfuscator), callback, 7, "p")
                .a(keys.getPublic(), code, data, signature);
        return heard;
    }

    @Test
    public void unverifiableOrMismatchedAnswersNeverAllow() {
        // Each of these is denied: the signature covers other data, is not Base64, or is missing;
        // the nonce (8) or package (q) differs from the request's 7 and "p"; or the code inside
        // the data (1) differs from the response code (0).
        assertEquals("deny;", answer(0, "0|7|p", sign("0|7|q")));
        assertEquals("deny;", answer(0, "0|7|p", "%%"));
        assertEquals("deny;", answer(0, "0|7|p", null));
        assertEquals("deny;", answer(0, "0|8|p", sign("0|8|p")));
        assertEquals("deny;", answer(0, "0|7|q", sign("0|7|q")));
        assertEquals("deny;", answer(0, "1|7|p", sign("1|7|p")));
    }

    @Test
    public void eachResponseCode() {
        assertEquals("deny;", answer(1, "1|7|p", sign("1|7|p")));
        assertEquals("deny;", answer(2, null, null));
        assertEquals("NOT_MARKET_MANAGED;", answer(3, null, null));
        assertEquals("deny;", answer(9, "0|7|p", sign("0|7|p")));
        // The allowed code-0 answer is stored by the policy, so the code-2 answer after it is
        // allowed where the one above was denied.
        assertEquals("allow;", answer(0, "0|7|p:GR=0", sign("0|7|p:GR=0")));
        assertEquals("allow;", answer(2, null, null));
    }

    @Test
    public void policyAllowsOnlyALicenceWithinItsLimits() {
        ServerManagedPolicy policy = new ServerManagedPolicy(app, obfuscator);
        assertFalse(policy.allowAccess());
        String past = "" + (System.currentTimeMillis() - 1);
        String future = "" + (System.currentTimeMillis() + 60000);
        // A validity time already past allows nothing; each code-2 answer after it counts against
        // GR of 1, so the first allows and the second does not.
        policy.processResponse(0, Map.of("VT", past, "GR", "1"));
        assertFalse(policy.allowAccess());
        policy.processResponse(2, Map.of());
        assertTrue(policy.allowAccess());
        policy.processResponse(2, Map.of());
        assertFalse(policy.allowAccess());
        // With GT in the future, two code-2 answers still allow.
        policy.processResponse(0, Map.of("VT", past, "GT", future));
        policy.processResponse(2, Map.of());
        policy.processResponse(2, Map.of());
        assertTrue(policy.allowAccess());
        // A code-1 answer denies even with future limits.
        policy.processResponse(1, Map.of("VT", future, "GT", future));
        policy.processResponse(2, Map.of());
        assertFalse(policy.allowAccess());
    }

    @Test
    public void policyKeepsTheAnswerOnlyUnderItsKey() throws Exception {
        // A new instance reads what the last one stored, while one built from another device
        // string can neither read it nor decode its values without a GeneralSecurityException.
        new ServerManagedPolicy(app, obfuscator).processResponse(0, Map.of());
        assertTrue(new ServerManagedPolicy(app, obfuscator).allowAccess());
        AESObfuscator other = new AESObfuscator(new byte[8], "app", "other");
        assertFalse(new ServerManagedPolicy(app, other).allowAccess());
        assertEquals("x", obfuscator.unobfuscate(obfuscator.obfuscate("x")));
        try {
            other.unobfuscate(obfuscator.obfuscate("x"));
            fail();
        } catch (GeneralSecurityException expected) {
        }
    }

    /** What the callback hears of a check against the given service. */
    String check(String key, IBinder service) {
        // The licensing intent for the Market package binds to the given binder, and the main
        // looper then runs 9999 ms, just short of ten seconds.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "L"), service);
        new LicenseChecker(app, new ServerManagedPolicy(app, obfuscator), key).checkAccess(callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        return heard;
    }

    @Test
    public void checkWithoutKeyEndsInError() {
        assertEquals("INVALID_PUBLIC_KEY;", check("", null));
    }

    @Test
    public void unansweredCheckTimesOutAfterTenSeconds() {
        // A bare Binder never answers; one more millisecond reaches ten seconds, which denies the
        // check and unbinds its connection.
        assertEquals("", check(KEY, new Binder()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("deny;", heard);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void checkHearsTheServiceAnswer() {
        Binder licensed = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) {
                // The request is read as nonce, package name, then listener binder; the reply goes
                // through that listener as one-way transaction 1 with code 0 and signed data
                // "0|nonce|package".
                in.enforceInterface("com.android.vending.licensing.ILicensingService");
                String data = "0|" + in.readLong() + "|" + in.readString();
                Parcel out = Parcel.obtain();
                out.writeInterfaceToken("com.android.vending.licensing.ILicenseResultListener");
                out.writeInt(0);
                out.writeString(data);
                out.writeString(sign(data));
                try {
                    in.readStrongBinder().transact(1, out, null, IBinder.FLAG_ONEWAY);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return true;
            }
        };
        assertEquals("allow;", check(KEY, licensed));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
