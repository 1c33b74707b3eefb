/*
 * Plays one audio clip stored at a byte offset inside WordDatabase.expansionFile. playFromOffset
 * makes sure storage read permission is held, and saves the offset for replay when it has to ask.
 * It then writes the file's 36-byte header plus the clip's length-prefixed body to a temporary
 * cache file and plays it with SoundPool, or with a new MediaPlayer when useSoundPool is false.
 * All state is static and shared by every call, including the current temporary file, which each
 * new clip deletes and replaces.
 */
package app.data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.fenvezo.android.wordweb.db.WordDatabase;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    private static SoundPool soundPool = null;
    /**
     * Offset last read; a SoundPool call repeating it replays the loaded sound without reading the
     * file.
     */
    private static int lastOffset = -1;
    /**
     * Offset held while permission is requested, so replay can retry it.
     */
    private static int pendingOffset = -1;
    /**
     * Id from the latest SoundPool load, -1 before any; the load listener plays whatever id this
     * holds.
     */
    private static int soundId = -1;
    /**
     * Fixed for the process; when false every call uses MediaPlayer instead of SoundPool.
     */
    private static boolean useSoundPool = !android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung");
    private static MediaPlayer mediaPlayer = null;
    /**
     * Deleted once SoundPool has loaded it, once MediaPlayer finishes it, or before the next clip
     * is written.
     */
    private static File tempFile = null;

    /**
     * Full volume on both sides, priority 1, loop 0 (play once) and rate 1.0; does nothing until
     * the pool exists.
     */
    private static void playSoundPool() {
        if (soundPool != null) {
            soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    public static void playFromOffset(Context context, int offset) {

        try {
            // Without permission and with an Activity to ask from, the offset is saved, request
            // code 2 is sent and the call ends, to be repeated later by replay; any other kind of
            // Context goes on to read the file.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                //user must grant permission
                if (context instanceof Activity) {
                    pendingOffset = offset;
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            2);
                    return;
                }
            }

            if (useSoundPool) {
                if (soundPool == null) {
                    int maxStreams = 1;
                    // API 21 and later use the builder; older releases use the constructor with
                    // one stream on the music stream.
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        soundPool = new SoundPool.Builder().setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
                                .build();
                    } else {
                        soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
                    }

                    // Attached only when the pool is created, so it serves every clip the pool
                    // loads: it plays soundId and then removes the temporary file.
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            playSoundPool();
                            tempFile.delete(); //remove the temporary file
                        }
                    });
                } else {
                    // Same clip as last time: play it again without rereading or reloading.
                    if (offset == lastOffset) {
                        playSoundPool(); //sound already loaded
                        return;
                    }
                }
            } else {
                //not using SoundPool
                if (mediaPlayer != null) {
                    //free-up prior resources
                    if (mediaPlayer.isPlaying())
                        mediaPlayer.stop();
                    // Only one player exists at a time: the old one is stopped if needed and
                    // released before being replaced.
                    mediaPlayer.release();
                }

                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.d(TAG, "In on Complete Listener.....");
                            mp.stop();
                            mp.release();
                            mediaPlayer = null;
                            if (tempFile != null)
                                tempFile.delete(); //remove the temporary file
                        }
                });
            }


            lastOffset = offset;
            // The file starts with a 36-byte header shared by all clips; at absolute position
            // offset a two-byte little-endian length precedes the clip body. For offset 5000 the
            // code reads bytes 0-35, skips 4964 to reach 5000, reads the length from 5000-5001 and
            // the body from 5002.
            FileInputStream is = new FileInputStream(WordDatabase.expansionFile);

            byte[] header = new byte[36];
            is.read(header, 0, 36);

            is.skip(offset - 36); //move to the given offset

            //read the 2-byte little-endian data length
            byte[] fileLengthBuf = new byte[2];
            is.read(fileLengthBuf, 0, 2);
            // The length includes the 36 header bytes, so 1036 means a 1000-byte body.
            int fileLength = littleEndianToInt(fileLengthBuf);

            //the sound data is the header followed by the bytes after the length field
            byte[] soundData = new byte[fileLength + 36];
            System.arraycopy(header, 0, soundData, 0, 36);
            byte[] temp = new byte[fileLength - 36];
            is.read(temp, 0, fileLength - 36);
            System.arraycopy(temp, 0, soundData, 36, temp.length);
            is.close();

            File cacheDir = context.getCacheDir();

            //write the sound data to a temporary file
            try {
                if (tempFile != null)
                    tempFile.delete(); //no longer needed
            } catch (Exception ex) {
                //do nothing
            }
            tempFile = File.createTempFile("lexiclip", ".3gp", cacheDir);
            FileOutputStream fos = new FileOutputStream(tempFile);
            // Writes fileLength bytes: the header followed by the body, a complete clip.
            fos.write(soundData, 0, fileLength);
            fos.close();

            //play the file
            if (useSoundPool) {
                // load returns an id at once and finishes in the background; the listener then
                // plays it.
                soundPool.unload(soundId); //the last clip is no longer needed
                soundId = soundPool.load(tempFile.getAbsolutePath(), 1);
            }
            else {
                is = new FileInputStream(tempFile);
                FileDescriptor fd = is.getFD();
                mediaPlayer.setDataSource(fd);
                is.close();
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
            //Per the JavaDoc for load:
             //Note: loading the sound will be done asynchronously. Since SoundPool is also unable to play sounds in this loading state, the application must listen for SoundPool.OnLoadCompleteListener events to know when the sound has finished loading and is ready for playback.

        } catch(FileNotFoundException ex){
            // Only these three exception types are caught, each shown as a toast and logged.
            Toast.makeText(context, "Error in reading audio file." + ex, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Error in reading audio file." + ex);
        }
        catch(IOException ex){
            Log.e(TAG, "Error in reading audio file." + ex);
            Toast.makeText(context, "Error in reading audio file." + ex, Toast.LENGTH_SHORT).show();
        }
        catch(ArrayIndexOutOfBoundsException ex) {
            Log.e(TAG, "Error in reading audio file." + ex);
            Toast.makeText(context, "Error in reading audio file." + ex, Toast.LENGTH_SHORT).show();
        }
    }

    public static void replay(Context context) {
        // For use once the permission requested in playFromOffset has been granted; reruns it with
        // the saved offset.
        AudioPlayer.playFromOffset(context, AudioPlayer.pendingOffset); //for use after a permission request
    }

    /**
     * The last byte is most significant: {0x34, 0x12} gives 0x12, then 0x1234, which is 4660.
     */
    private static int littleEndianToInt(byte[] bytes) {
        int ret = 0;
        for (int i=bytes.length-1; i>=0; i--) {
            ret = (ret << 8) | (bytes[i] & 0xFF); //0xFF needed to treat the bytes as unsigned
        }
        return ret;
    }
}
