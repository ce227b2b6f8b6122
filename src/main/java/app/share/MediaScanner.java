/*
 * Makes a saved file known to the media store by two routes at once: a MediaScannerConnection
 * whose client scans lastPath once it connects, and an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
 * scanFile ignores a repeat of the previous path, disconnects any connected connection, then opens
 * a new connection and sends the broadcast.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import app.util.AppUtils;

public class MediaScanner {
    private MediaScannerConnection connection;
    private final String filePath;
    private String lastPath;

    private MediaScannerConnection.MediaScannerConnectionClient scannerClient
            = new MediaScannerConnection.MediaScannerConnectionClient() {
        public void onMediaScannerConnected() {
            if(connection.isConnected()) {
                // scanFile sets lastPath before it connects, so the path scanned here is the one
                // most recently passed to scanFile.
                connection.scanFile(lastPath, filePath);
            }
        }

        public void onScanCompleted(String path, Uri uri) {
            // Disconnects after the first completed scan; each scanFile call opens a new
            // connection.
            connection.disconnect();
        }
    };

    public MediaScanner(String resultSavePath) {
        this.filePath = resultSavePath;
    }


    private void sendScanBroadcast(Context context, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileUri = Uri.fromFile(new File(filePath));
        scanIntent.setData(fileUri);
        if (AppUtils.isContextAlive(context,null)){
            context.sendBroadcast(scanIntent);
        }

    }

    public void scanFile(Context context, String filePath) {
        // Two calls in a row with the same path scan it only once; a different path in between
        // lets it be scanned again.
        if(lastPath != null && lastPath.equals(filePath)) {
            return;
        }
        lastPath = filePath;
        // Exceptions from connecting or broadcasting are printed and swallowed. lastPath is
        // already updated at this point, so a retry with the same path returns without scanning.
        try{
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
            connection = new MediaScannerConnection(context, scannerClient);
            connection.connect();
            sendScanBroadcast(context, filePath);

        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
