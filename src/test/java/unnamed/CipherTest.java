/*
 * Checks RsaEngine and PrngRandom. A 512-bit RSA key is built from a seeded Random and a short
 * message is encrypted with the public exponent. It is then decrypted twice, once with the private
 * exponent and once with CRT parameters, and an input longer than the modulus must be refused.
 */
package unnamed;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;

public class CipherTest {
    /**
     * Wraps the two's-complement bytes of value in a BigNum. For these positive numbers the bytes
     * may start with a 0 sign byte.
     */
    private static BigNum num(BigInteger value) {
        return new BigNum(1, value.toByteArray());
    }

    @Test
    public void rsaDecryptsWithThePrivateKeyAndWithCrt() {
        // Seed 7 makes p, q and so the whole key the same on each run.
        Random random = new Random(7);
        BigInteger p = BigInteger.probablePrime(256, random), q = BigInteger.probablePrime(256, random);
        BigInteger n = p.multiply(q), e = BigInteger.valueOf(65537);
        BigInteger d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
        byte[] message = "secret".getBytes();

        RsaEngine engine = new RsaEngine();
        engine.init(true, new RsaKeyParams(num(n), num(e)));
        byte[] cipher = engine.convertToBytes(engine.processBlock(engine.toInteger(message, 0, message.length)));
        // Two 256-bit primes give a modulus of at most 512 bits, so the ciphertext is expected to
        // fill all 64 bytes.
        assertEquals(64, cipher.length);

        engine.init(false, new RsaKeyParams(num(n), num(d)));
        assertArrayEquals(message, engine.convertToBytes(engine.processBlock(engine.toInteger(cipher, 0, cipher.length))));

        // The CRT parameters are d mod (p-1), d mod (q-1) and the inverse of q mod p, each wrapped
        // through num.
        engine.init(false, new CrtKeyParams(num(n), num(d), num(p), num(q), num(d.mod(p.subtract(BigInteger.ONE))),
                num(d.mod(q.subtract(BigInteger.ONE))), num(q.modInverse(p))));
        assertArrayEquals(message, engine.convertToBytes(engine.processBlock(engine.toInteger(cipher, 0, cipher.length))));

        try {
            // 65 bytes is one more than the 64-byte modulus.
            engine.toInteger(new byte[65], 0, 65);
            fail();
        } catch (CipherException expected) {
        }
    }

    @Test
    public void prngGivesBytesInRange() {
        // The two fills are expected to differ, each nextInt(10) to fall in 0..9, and nextLong to
        // be non-zero.
        PrngRandom random = new PrngRandom();
        byte[] a = new byte[16], b = new byte[16];
        random.fillBytes(a);
        random.fillBytes(b);
        assertFalse(java.util.Arrays.equals(a, b));
        for (int i = 0; i < 50; i++) {
            int value = random.nextInt(10);
            assertTrue(value >= 0 && value < 10);
        }
        assertNotEquals(0L, random.nextLong());
    }
}
