package unnamed;

/**
 * this does your basic RSA algorithm.
 */
final class RsaEngine
{
  private RsaKeyParams key;
  private boolean forEncryption;

  /**
   * initialise the RSA engine.
   * 
   * @param isEncryption
   *          true if we are encrypting, false otherwise.
   * @param      parameters the necessary RSA key parameters.
   */
  public final void init(final boolean isEncryption, final CipherParams parameters)
  {
    // NullParams clears the key, so every later call that reads key.modulus will throw until init
    // is called again with a real key.
    if(parameters instanceof NullParams)
    {
      this.key = null;
    }
    else
    {
      this.key = (RsaKeyParams) parameters;
    }

    this.forEncryption = isEncryption;
  }

  /**
   * Return the maximum size for an input block to this engine. For RSA this is
   * always one byte less than the key size on encryption, and the same length
   * as the key size on decryption.
   * 
   * @return maximum size for an input block.
   */
  public final int getInputBlockSize()
  {
    final int bitSize = this.key.modulus.bitLength();

    if(this.forEncryption)
    {
      // Encryption takes one byte less than the modulus so the value stays below it. For example,
      // a 1024-bit modulus allows 127 bytes in and gives 128 bytes out.
      return ((bitSize + 7) / 8) - 1;
    }
    else
    {
      return (bitSize + 7) / 8;
    }
  }

  /**
   * Return the maximum size for an output block to this engine. For RSA this is
   * always one byte less than the key size on decryption, and the same length
   * as the key size on encryption.
   * 
   * @return maximum size for an output block.
   */
  public final int getOutputBlockSize()
  {
    final int bitSize = this.key.modulus.bitLength();

    if(this.forEncryption)
    {
      return (bitSize + 7) / 8;
    }
    else
    {
      return ((bitSize + 7) / 8) - 1;
    }
  }

  public final BigNum toInteger(final byte[] in, final int inOff, final int inLen)
  {
    // An input one byte over the input size is allowed only when encrypting, because that size is
    // one byte below the modulus length.
    if(inLen > (getInputBlockSize() + 1))
    {
      throw new CipherException("input too large for RSA cipher.");
    }
    else if(inLen == (getInputBlockSize() + 1) && !this.forEncryption)
    {
      throw new CipherException("input too large for RSA cipher.");
    }

    byte[] block;

    // The caller's array is used as is only when the whole array is the block; otherwise the slice
    // is copied.
    if(inOff != 0 || inLen != in.length)
    {
      block = new byte[inLen];

      System.arraycopy(in, inOff, block, 0, inLen);
    }
    else
    {
      block = in;
    }

    // Signum 1 reads the bytes as unsigned, so a leading high bit does not make the value
    // negative.
    final BigNum res = new BigNum(1, block);

    // The value must be below the modulus, or the result of modPow could not be turned back into
    // the same input.
    if(res.compareTo(this.key.modulus) >= 0)
    {
      throw new CipherException("input too large for RSA cipher.");
    }

    return res;
  }

  public final byte[] convertToBytes(final BigNum result)
  {
    // toByteArray can add a leading sign byte of 0 or drop leading zeros, so the output is trimmed
    // or left-padded to the output block size.
    final byte[] output = result.toByteArray();

    if(this.forEncryption)
    {
      if(output[0] == 0 && output.length > getOutputBlockSize()) // have to strip
      {
        //  leading zero
        final byte[] tmp = new byte[output.length - 1];

        System.arraycopy(output, 1, tmp, 0, tmp.length);

        return tmp;
      }
      else if(output.length < getOutputBlockSize()) // have to pad
      {
        final byte[] tmp = new byte[getOutputBlockSize()];

        System.arraycopy(output, 0, tmp, tmp.length - output.length, output.length);

        return tmp;
      }
    }
    else
    {
      // Decryption only strips the sign byte. Leading zeros of the plaintext are not restored.
      if(output[0] == 0) // have to strip leading zero
      {
        final byte[] tmp = new byte[output.length - 1];

        System.arraycopy(output, 1, tmp, 0, tmp.length);

        return tmp;
      }
    }

    return output;
  }

  public final BigNum processBlock(final BigNum input)
  {
    /*
     * if the CRT parameters are available do the CRT operation
     */
    if(this.key instanceof CrtKeyParams)
    {
      final CrtKeyParams crtKey = (CrtKeyParams) this.key;

      final BigNum p = crtKey.p;
      final BigNum q = crtKey.q;
      final BigNum dP = crtKey.dP;
      final BigNum dQ = crtKey.dQ;
      final BigNum qInv = crtKey.qInv;

      // mP = ((input mod p) ^ dP)) mod p
      // mQ = ((input mod q) ^ dQ)) mod q
      final BigNum mP = (input.remainder(p)).modPow(dP, p);
      final BigNum mQ = (input.remainder(q)).modPow(dQ, q);

      // h = qInv * (mP - mQ)
      final BigNum h = (mP.subtract(mQ)).multiply(qInv);
      // This is Garner's recombination: m = ((h mod p) * q) + mQ gives the result mod p*q.
      return (h.mod(p)).multiply(q).add(mQ);
    }
    else
    // do raw RSA
    {
      // Without CRT parameters this computes input^exponent mod modulus.
      return input.modPow(this.key.exponent, this.key.modulus);
    }
  }

}
