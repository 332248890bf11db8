/*
 * Plays audio from container storage. Both data-source hooks of AudioPlayer give MediaPlayer a
 * MediaDataSource that reads the file through the container RandomAccessFile, so the player pulls
 * bytes by offset instead of opening a path itself.
 */
package gd.media;

import android.content.Context;
import android.media.MediaDataSource;
import android.net.Uri;

import app.media.audio.AudioPlayer;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.RandomAccessFile;

import java.io.IOException;

public class GdMediaPlayer extends AudioPlayer {
    @Override
    protected void setDataSourceFromUri(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // The whole URI string, scheme included, is used as the file path.
        getMediaPlayer().setDataSource(new GdFileMediaDataSource(uri.toString()));
    }

    @Override
    protected void setDataSourceFromPath(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        getMediaPlayer().setDataSource(new GdFileMediaDataSource(path));
    }

    private static class GdFileMediaDataSource extends MediaDataSource {
        private long fileSize;
        private RandomAccessFile file;

        public GdFileMediaDataSource(String path) throws IOException {
            File file = new File(path);
            // The size is fixed when the source opens, and getSize keeps reporting this value.
            fileSize = file.length();
            this.file = new RandomAccessFile(file, "r");
        }

        @Override
        public void close() throws IOException {
            if (file != null) {
                file.close();
                file = null;
            }
        }

        @Override
        public long getSize() throws IOException {
            return fileSize;
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            if (file != null) {
                this.file.seek(position);
                return file.read(buffer, offset, size);
            }

            // After close, reads return -1, which MediaDataSource treats as end of stream.
            return -1;
        }
    }
}
