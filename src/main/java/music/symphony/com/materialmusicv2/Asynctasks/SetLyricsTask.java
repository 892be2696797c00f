/*
 * Reads a song's lyrics tag with JAudioTagger in the background and shows the text with a circular
 * reveal. doInBackground returns the trimmed first lyrics field, or "" on any failure.
 * onPostExecute shows text of more than 100 characters and writes it to a private file named after
 * the song ID. Shorter text shows a not-found message and makes the now-playing fragment's lyric
 * buttons visible instead.
 */
package music.symphony.com.materialmusicv2.Asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.github.hendraanggrian.circularrevealanimator.CircularRevealAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Use JAudioTagger to get the lyrics for the currently playing song
 */

public class SetLyricsTask extends AsyncTask<Void, Void, String> {


    /**
     * Both views are held weakly; onPostExecute stops early if either has been collected.
     */
    private final WeakReference<TextView> textViewWeakReference;
    private final WeakReference<RelativeLayout> relativeLayoutWeakReference;
    private String pathString;
    private Long ID;
    private Activity activity;

    public SetLyricsTask(TextView textView, RelativeLayout relativeLayout, String pathString, Long ID, Activity activity){

        textViewWeakReference = new WeakReference<>(textView);
        relativeLayoutWeakReference = new WeakReference<>(relativeLayout);
        this.pathString = pathString;
        this.ID = ID;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... params) {
        String lyrics;

        try{
            File audio = new File(pathString);
            // Any failure here, such as a missing path, an unsupported format or a file with no
            // tag, throws. The catch then turns the result into an empty string.
            AudioFile f = AudioFileIO.read(audio);
            assert f != null;
            Tag tag = f.getTag();
            // Only the first lyrics value is used, and trimming removes surrounding whitespace
            // before the length test in onPostExecute.
            lyrics = tag.getFirst(FieldKey.LYRICS).trim();

        } catch (Exception e) {
                lyrics = "";
                e.printStackTrace();
        }

        return lyrics;
    }

    @Override
    protected void onPostExecute(String lyrics) {
        TextView lyricsText = textViewWeakReference.get();
        // The views are gone when the screen was left before the task finished.
        if (lyricsText == null || relativeLayoutWeakReference.get() == null) return;
        // The placeholder layout is hidden and the text shown before the reveal starts from the
        // text view.
        relativeLayoutWeakReference.get().setVisibility(View.INVISIBLE);
        lyricsText.setVisibility(View.VISIBLE);
        lyricsText.setMovementMethod(new ScrollingMovementMethod());
        // Scrolling back to the top clears any offset left from lyrics shown earlier.
        lyricsText.scrollTo(0, 0);
        // The reveal is centred on the view's midpoint; with left 0 and right 1080, x is 540.
        CircularRevealAnimator.of(activity).duration(500)
                .reveal(R.id.lyricsText, (lyricsText.getLeft() + lyricsText.getRight()) / 2,
                        (lyricsText.getTop() + lyricsText.getBottom()) / 2);
        // Text of 100 characters or fewer is treated as no lyrics, so an 80-character result shows
        // the not-found message.
        if (lyrics.length() > 100) {
            lyricsText.setText(lyrics);
            if (!lyrics.equals("No Lyrics Found!!!")) {
                try {
                    // getDir creates the app-private directory if needed, and the file name is the
                    // song ID, for example 42 gives "42.txt".
                    File directory = (new ContextWrapper(activity)).getDir("SymphonyLyrics", Context.MODE_PRIVATE);
                    File myFile = new File(directory, Long.toString(ID) + ".txt");
                    // createNewFile returns false when the file already exists, so saved lyrics
                    // are never overwritten.
                    if (myFile.createNewFile()) {
                        FileOutputStream fOut = new FileOutputStream(myFile);
                        OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                        try {
                            myOutWriter.append(lyrics);
                        } finally {
                            // The writer is closed before the stream, and both are closed even if
                            // the append throws.
                            myOutWriter.close();
                            fOut.close();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        } else {
            lyricsText.setText("No Lyrics Found!!!");
            ((MainActivity)activity).fragmentNowPlaying.buttonsContainerLyrics.setVisibility(View.VISIBLE);
        }
    }

}
