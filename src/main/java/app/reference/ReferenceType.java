/*
 * Kinds a parsed reference can take, each with a fixed integer code.
 */
package app.reference;

public enum ReferenceType {
	Value(0),
	Label(1),
	Propertie(2);
	private int code;

	ReferenceType(int code) {
		this.code = code;
	}
}
