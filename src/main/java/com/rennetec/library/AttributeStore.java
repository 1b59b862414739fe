package com.rennetec.library;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable values in the app's private files, one file per key.
 * Reading a key never written throws (FileNotFoundException).
 */
public class AttributeStore {
    private final File dir;

    public AttributeStore(Context context) {
        dir = new File(context.getFilesDir(), "proximity");
    }

    public Object read(String key) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, key)));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public void write(String key, Object value) throws IOException {
        dir.mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
        try {
            out.writeObject(value);
        } finally {
            out.close();
        }
    }
}
