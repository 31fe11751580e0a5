// Stands in for a call node of the measurement rule interpreter: a function name and arguments.
package engine;

import java.util.ArrayList;

public final class Message extends Request {
	public final String name;
	public final ArrayList args;

	public Message(String name, ArrayList args) {
		super(null);
		this.name = name;
		this.args = args;
	}
}
