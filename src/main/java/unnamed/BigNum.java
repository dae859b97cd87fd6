/*
 * Immutable wrapper over BigInteger: each operation returns a new BigNum.
 */
package unnamed;

import java.math.BigInteger;

/**
 * Arbitrary-precision integer over java.math.BigInteger.
 */
public final class BigNum {

    private final BigInteger value;

    /**
     * The magnitude is big-endian; BigInteger rejects a signum outside -1..1, or signum 0 with a
     * nonzero magnitude.
     */
    public BigNum(int signum, byte[] magnitude) {
        this(new BigInteger(signum, magnitude));
    }

    private BigNum(BigInteger value) {
        this.value = value;
    }

    public BigNum add(BigNum other) {
        return new BigNum(value.add(other.value));
    }

    public BigNum subtract(BigNum other) {
        return new BigNum(value.subtract(other.value));
    }

    public BigNum multiply(BigNum other) {
        return new BigNum(value.multiply(other.value));
    }

    /**
     * mod needs a positive modulus and never returns a negative result: -7 mod 3 gives 2.
     */
    public BigNum mod(BigNum m) {
        return new BigNum(value.mod(m.value));
    }

    /**
     * The result keeps the dividend's sign: -7 remainder 3 gives -1.
     */
    public BigNum remainder(BigNum m) {
        return new BigNum(value.remainder(m.value));
    }

    public BigNum modPow(BigNum exponent, BigNum m) {
        return new BigNum(value.modPow(exponent.value, m.value));
    }

    public int compareTo(BigNum other) {
        return value.compareTo(other.value);
    }

    public int bitLength() {
        return value.bitLength();
    }

    /**
     * Two's complement, big-endian; a positive value may gain a leading zero byte.
     */
    public byte[] toByteArray() {
        return value.toByteArray();
    }
}
