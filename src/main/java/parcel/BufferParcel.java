/*
 * Versioned parcel over an Android Parcel that stores each field as a header of total size and
 * field id, followed by its data. o opens a field and back-patches the previous field's size
 * through finishField. h walks the headers forward to a requested id and leaves the parcel at that
 * field's data. Each read method mirrors the matching write.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.versionedparcelable.VersionedParcel;
import collection.ArrayMap2;

import java.lang.reflect.Method;

public final class BufferParcel extends VersionedParcel {
    public final SparseIntArray fieldOffsets = new SparseIntArray();
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public int readPosition;
    public final String prefix;
    /**
     * Both start at -1, meaning no field has been opened for writing and no header has been read
     * yet.
     */
    public int currentField = -1;
    public int readField = -1;

    public BufferParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap2<>(), new ArrayMap2<>(), new ArrayMap2<>());
    }

    public BufferParcel(Parcel parcel, int startPosition, int endPosition, String prefix, ArrayMap2<String, Method> readCache, ArrayMap2<String, Method> writeCache, ArrayMap2<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.readPosition = startPosition;
        this.prefix = prefix;
    }

    @Override
    public BufferParcel a() {
        Parcel parcel = this.parcel;
        // The child starts at the current data position and ends at the end of the field being
        // read, or at this parcel's end if no field has been read yet.
        BufferParcel p = new BufferParcel(parcel, parcel.dataPosition(), readPosition == startPosition ? endPosition : readPosition, prefix + "  ", a, b, c);
        return p;
    }

    @Override
    public boolean e() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] f() {
        int length = parcel.readInt();
        // A negative length is the null marker written by q, which writes -1 for a null array.
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        parcel.readByteArray(bytes);
        return bytes;
    }

    @Override
    public CharSequence g() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public boolean h(int fieldId) {
        // Walks the field headers (size, id) until the requested field is reached
        while (readPosition < endPosition) {
            if (readField == fieldId) {
                return true;
            }
            // Stops early, without reading further headers, when the last read id sorts after the
            // requested one as a decimal string.
            if (String.valueOf(readField).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }

            parcel.setDataPosition(readPosition);
            int size = parcel.readInt();
            readField = parcel.readInt();
            // The size includes the 8-byte header, so this lands on the next header, while the
            // parcel itself is left just after the id, at the field's data.
            readPosition += size;
        }

        return readField == fieldId;
    }

    @Override
    public int i() {
        return parcel.readInt();
    }

    @Override
    public <T extends Parcelable> T k() {
        ClassLoader loader = BufferParcel.class.getClassLoader();
        return parcel.readParcelable(loader);
    }

    @Override
    public String m() {
        return parcel.readString();
    }

    @Override
    public void o(int fieldId) {
        finishField();
        currentField = fieldId;
        fieldOffsets.put(fieldId, parcel.dataPosition());
        // Writes a placeholder 0 for the size, which finishField replaces once the field's data is
        // written.
        s(0);
        s(fieldId);
    }

    @Override
    public void p(boolean v) {
        parcel.writeInt(v ? 1 : 0);
    }

    @Override
    public void q(byte[] b) {
        if (b != null) {
            parcel.writeInt(b.length);
            parcel.writeByteArray(b);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void r(CharSequence s) {
        TextUtils.writeToParcel(s, parcel, 0);
    }

    @Override
    public void s(int v) {
        parcel.writeInt(v);
    }

    @Override
    public void u(Parcelable parcelable) {
        parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public void v(String s) {
        parcel.writeString(s);
    }

    /** Writes the size of the currently open field into its header. */
    public void finishField() {
        if (currentField >= 0) {
            int fieldStart = fieldOffsets.get(currentField);
            int end = parcel.dataPosition();
            parcel.setDataPosition(fieldStart);
            // Size is measured from the header start: a field at 100 holding one int ends at 112
            // and stores 12. The last field is patched only when finishField runs again, either
            // directly or from the next o call.
            parcel.writeInt(end - fieldStart);
            parcel.setDataPosition(end);
        }
    }
}
