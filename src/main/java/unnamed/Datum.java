/*
 * Base for values that must define content-based hashCode and equals and write themselves to a
 * DataWriter.
 */
package unnamed;

import java.io.IOException;

public abstract class Datum extends Node {
	
	public final Datum self() {
		return this;
	}
	
	public abstract int hashCode();	
	
	public abstract boolean equals(Object anObject);
	
	abstract void write(DataWriter out) throws IOException;
}
