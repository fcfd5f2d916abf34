/*
 * Mutable holder for one object reference, which may be null.
 */
package mcc.tools;

public class OO {

	public Object o;
	
	public OO(Object o) {
		this.o=o;
	}
}
