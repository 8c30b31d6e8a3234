package ua.tallerex.dio.minipos.connectivity;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base connector: opens and closes the link to a device (pinpad or printer) and gives the streams
 * the device managers talk over.
 */
public abstract class AbstractConnector {

    protected final Context context;

    public AbstractConnector(Context context) {
        this.context = context;
    }

    public abstract void connect() throws IOException;

    public abstract void close() throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;
}
