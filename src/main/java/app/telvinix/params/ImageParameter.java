/*
 * Holds an image payload as raw bytes together with its content type, with value equality over
 * both fields.
 */
package app.telvinix.params;

import java.util.Objects;

import java.util.Arrays;

public final class ImageParameter {
    public final String contentType;
    public final byte[] data;

    public ImageParameter(String contentType, byte[] data) {
        this.contentType = contentType;
        this.data = data;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ImageParameter.class != obj.getClass()) {
            return false;
        }
        ImageParameter other = (ImageParameter) obj;
        return this.contentType.equals(other.contentType) && Arrays.equals(this.data, other.data);
    }

    public final int hashCode() {
        // Objects.hash of one value is 31 plus that value's hash, so the result is
        // Arrays.hashCode(data) + 31 × (31 + contentType.hashCode()).
        return Arrays.hashCode(this.data) + (Objects.hash(new Object[]{this.contentType}) * 31);
    }

    public final String toString() {
        // Prints only the byte count, not the bytes themselves.
        return "RaopRtpImageParameter{contentType='" + this.contentType + "', data.length=" + this.data.length + '}';
    }
}
