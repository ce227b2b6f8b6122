package app.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a file in an app the user picks.
 */
public class FileOpener {

    public void open(Context context, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
