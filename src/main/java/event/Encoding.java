/*
 * Immutable value wrapping a required encoding name; two instances are equal exactly when their
 * names are equal, and the hash depends only on the name, so it can serve as a map key.
 */
package event;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        Encoding that = ((Encoding) o);
        return (this.name.equals(that.name));
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= name.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
