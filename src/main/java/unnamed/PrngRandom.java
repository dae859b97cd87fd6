/*
 * Extends java.util.Random so values come from a shared reseeding byte source instead of the
 * linear generator, with seeds fed to that source as extra material.
 */
package unnamed;

import java.util.Random;

/*
 <p>
 A Random backed by a RandomSource.
 </p>
 */
public final class PrngRandom extends Random
{

  private RandomSource source;

  private static final RandomSource defaultSource;
  static {
	  defaultSource = new ReseedingSource(new EntropySource());
	  new ReseedingSource(new PlatformEntropy());
  }
  
  
  /**
   * Creates a random number source.
   */
  public PrngRandom()
  {
    this(defaultSource);
    // Clock time is added to the shared source, so it affects all instances.
    setSeed(System.currentTimeMillis());
  }

  private PrngRandom(final RandomSource source)
  {
    super(0L);
    this.source = source;
  }

  public final void fillBytes(final byte[] bytes) {
	  
	  source.nextBytes(bytes);
  }


  @Override
  public final void setSeed(final long seed)
  {
    // A zero seed, such as the one passed to super, adds no material.
    if(seed != 0)
    {
      this.source.addSeedMaterial(seed);
    }
  }

  @Override
  public final int nextInt() {
    byte[] b = new byte[4];
    fillBytes(b);
    int result = 0;
    for (int i = 0; i < 4; i++) {
      result <<= 8;
      result += (b[i] & 0xFF);
    }
    return result;
}

  @Override
  protected final int next(final int nbits) {
    byte[] b = new byte[(nbits + 7) / 8];
    fillBytes(b);
    int result = 0;
    for (int i = 0; i < b.length; i++) {
      result <<= 8;
      result += (b[i] & 0xFF);
    }
    // Example: nbits 31 reads 4 bytes and masks with 0x7FFFFFFF, while nbits 32 gives mask -1 and
    // keeps all bits.
    return result & (int) ((1L << nbits) - 1);
}

}
