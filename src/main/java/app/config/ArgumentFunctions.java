package app.config;

import java.util.Map;
import java.util.function.Function;

/**
 * A function with a bound argument. Kind 2 removes every match of the bound pattern from a name
 * and trims it; kinds 1 and 3 look the bound key up in a map (the service's custom actions).
 */
public final class ArgumentFunctions implements Function<Object, Object> {
	public final Object argument;
	public final int kind;

	public ArgumentFunctions(Object argument, int kind) {
		this.argument = argument;
		this.kind = kind;
	}

	@Override
	public Object apply(Object value) {
		switch (kind) {
			case 2:
				return ((String) value).replaceAll((String) argument, "").trim();
			default:
				return ((Map) value).get(argument);
		}
	}
}
