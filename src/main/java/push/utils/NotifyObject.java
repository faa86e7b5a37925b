/*
 * to writes the object with Java serialization and Base64-encodes the bytes on one line; from
 * decodes with the same flag and reads it back. The class declares no serialVersionUID, so a
 * change to its fields can make a string stored earlier fail to read.
 */
package push.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One local notification; it travels inside the alarm's intent as Base64 text.
 */
public class NotifyObject implements Serializable {
    public int type;
    public String title;
    public String subText;
    public String content;
    public String param;
    public long firstTime;
    public int icon;
    /**
     * A Class is serialized by name, so the named activity must exist when the string is read
     * back.
     */
    public Class<?> activityClass;

    public static String to(NotifyObject obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        // NO_WRAP keeps the whole text on one line, so it travels as a single intent extra.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static NotifyObject from(String str) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
        try {
            // The cast throws ClassCastException if the stream holds some other type.
            return (NotifyObject) in.readObject();
        } finally {
            // The stream is closed even when reading or the cast fails.
            in.close();
        }
    }
}
