package unnamed;

/**
 * A private RSA key with its Chinese Remainder Theorem values.
 */
public final class CrtKeyParams extends RsaKeyParams {

    public final BigNum p;
    public final BigNum q;
    public final BigNum dP;
    public final BigNum dQ;
    /**
     * dP and dQ are the private exponent reduced mod p−1 and q−1; qInv is the inverse of q mod p.
     */
    public final BigNum qInv;

    public CrtKeyParams(BigNum modulus, BigNum exponent, BigNum p, BigNum q, BigNum dP, BigNum dQ, BigNum qInv) {
        super(modulus, exponent);
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }
}
