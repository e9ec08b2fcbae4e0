/*
 * Resolves game files by name, looking first in the app's files folder and then in the bundled
 * assets. It turns those files into bitmaps or script lines, and a read failure gives null instead
 * of an exception. Global data and save slots are Java-serialized objects stored under fixed names
 * in the files folder. XML list resources are read into rows split at commas.
 */
package net.torrario.avg.idea_gp;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Files of the game: downloaded data in the app's files folder, else the assets; global data and
 * save slots in the files folder.
 */
public class TStorage {
    private Context context;

    TStorage(Context c) {
        context = c;
    }

    private InputStream open(String name) throws IOException {
        File f = new File(context.getFilesDir(), name);
        // A file in the files folder shadows the asset of the same name. If neither exists, the
        // assets open throws IOException, which the callers turn into null.
        return f.exists() ? new FileInputStream(f) : context.getAssets().open(name);
    }

    // name.png, or null when neither the files folder nor the assets hold it
    public Bitmap loadImage(String name) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inScaled false keeps the PNG at its own pixel size rather than scaling it for screen
        // density, so image pixels match canvas coordinates.
        opts.inScaled = false;
        try (InputStream in = open(name + ".png")) {
            // decodeStream can itself return null for data it cannot decode.
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    // the lines of name.txt, or null when there is no such script
    public String[] loadScript(String name) {
        ArrayList<String> lines = new ArrayList<String>();
        // The text is read as UTF-8. readLine strips the line endings, so no stored line holds a
        // newline.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(open(name + ".txt"), "UTF-8"))) {
            for (String s; (s = r.readLine()) != null; ) {
                lines.add(s);
            }
        } catch (IOException e) {
            // Any read error, a missing file included, discards the lines read so far and reports
            // that there is no script.
            return null;
        }
        return lines.toArray(new String[0]);
    }

    public boolean checkFile(String name) {
        return new File(context.getFilesDir(), name).exists();
    }

    // the text of each "item" tag of a list, split at commas
    public ArrayList<String[]> readList(int id) {
        ArrayList<String[]> list = new ArrayList<String[]>();
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                // An item "a,b,,d" gives {"a", "b", "", "d"}. String.split keeps inner empty
                // fields but drops trailing ones, so "a,b," gives only two fields.
                if (event == XmlPullParser.START_TAG && xml.getName().equals("item")) {
                    list.add(xml.nextText().split(","));
                }
            }
        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        }
        xml.close();
        return list;
    }

    public void saveGlobalData() {
        save("global.dat", Avg.avg(context).globaldata);
    }

    public GlobalData loadGlobalData() {
        Object o = load("global.dat");
        // A missing or unreadable file, or one holding another type, gives a fresh GlobalData.
        return o instanceof GlobalData ? (GlobalData) o : new GlobalData();
    }

    public void saveData(int slot, LocalData data) {
        save("save" + slot + ".dat", data);
    }

    // null for an empty slot
    public LocalData loadData(int slot) {
        // Slot 0 maps to save0.dat. load turns a missing or unreadable file into null, which
        // callers read as an empty slot.
        return (LocalData) load("save" + slot + ".dat");
    }

    private void save(String name, Object o) {
        // Each save rewrites the whole file. A write error is swallowed, so the caller gets no
        // sign of it.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(o);
        } catch (IOException e) {
        }
    }

    private Object load(String name) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), name)))) {
            // An exception of any kind, a missing class included, yields null.
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
