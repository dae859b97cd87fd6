/*
 * An RSA key given as a modulus and an exponent, used as cipher parameters.
 */
package unnamed;

public class RsaKeyParams implements CipherParams {

    public final BigNum modulus;
    public final BigNum exponent;

    public RsaKeyParams(BigNum modulus, BigNum exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }
}
