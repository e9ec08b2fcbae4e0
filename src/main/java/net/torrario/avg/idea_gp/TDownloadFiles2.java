/*
 * start reads the list of names, shows a cancellable progress dialog and fetches each name from
 * settings.server + name into the app's files directory. The fetches run one THttp.get at a time
 * on a worker thread. Progress and the final result are posted through a Handler made on the
 * calling thread, which therefore must have a Looper. Callers poll isBusy until it is false and
 * then read getResult; downloadedFiles is set and saved only on full success.
 */
package net.torrario.avg.idea_gp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches the game's files from the download server under a progress dialog: the "file" tags of
 * R.xml.xml_downloadfiles2 when bought, the "trial" tags otherwise. Result 0 when all arrived,
 * 1 on a failed fetch or a cancel.
 */
public class TDownloadFiles2 {
    private Context context;
    /**
     * These are written on one thread and read on the other, so they are volatile.
     */
    private volatile boolean busy;
    private volatile boolean canceled;
    /**
     * Meaningful only once busy is false, since it is set on the handler thread just before busy
     * clears.
     */
    private int result;
    private ProgressDialog dialog;

    TDownloadFiles2(Context c) {
        context = c;
    }

    public void start(final boolean bought) {
        final Avg avg = Avg.avg(context);
        final ArrayList<String> files = new ArrayList<String>();
        XmlResourceParser xml = context.getResources().getXml(R.xml.xml_downloadfiles2);
        try {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                // Only the tag for the purchase state is collected. A parse error keeps the names
                // read so far, and an empty list runs no fetch and counts as success.
                if (event == XmlPullParser.START_TAG && xml.getName().equals(bought ? "file" : "trial")) {
                    files.add(xml.nextText());
                }
            }
        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        }

        busy = true;
        canceled = false;
        dialog = new ProgressDialog(context);
        dialog.setMessage("Downloading...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(files.size());
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Cancel sets the flag and aborts the fetch under way, so the worker stops after it
            // instead of finishing the file.
            public void onCancel(DialogInterface d) {
                canceled = true;
                avg.tHttp.cancel(true);
            }
        });
        dialog.show();

        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                boolean ok = true;
                for (String name : files) {
                    // canceled is checked before each file. The first failure ends the loop, and
                    // files fetched before it stay on disk.
                    ok = !canceled && avg.tHttp.get(avg.settings.server + name,
                            new File(context.getFilesDir(), name));
                    if (!ok) {
                        break;
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.incrementProgressBy(1);
                        }
                    });
                }
                final boolean done = ok;
                handler.post(new Runnable() {
                    public void run() {
                        // canceled is checked again because a cancel may come after the last fetch
                        // returned true. Example: a complete full-version run stores 2.
                        if (done && !canceled) {
                            avg.globaldata.environment.setDownloadedFiles(bought ? 2 : 1);
                            avg.tstorage.saveGlobalData();
                            result = 0;
                        } else {
                            result = 1;
                        }
                        dialog.dismiss();
                        busy = false;
                    }
                });
            }
        }).start();
    }

    public boolean isBusy() {
        return busy;
    }

    public int getResult() {
        return result;
    }
}
