package app.norviren.stream;

import o9.h_2;
import o9.i_2;

/**
 * Closes the object taken from the reader on every call.
 */
public final class StreamCloser implements i_2
{
    @Override
    public void a(h_2 reader)
    {
        reader.a().close();
    }
}
