/*
 * Removes a song from a playlist in MediaStore on a background thread. On the main thread it then
 * drops the matching entries from the static song list in PlaylistSongAdapter and refreshes the
 * list. The context has to be a MainActivity whose current fragment is a PlaylistSongsFragment, as
 * onPostExecute casts to both.
 */
package music.symphony.com.materialmusicv2.Asynctasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Adapters.SongAdapters.PlaylistSongAdapter;
import music.symphony.com.materialmusicv2.Fragments.PlaylistSongsFragment;

/**
 * Remove a song from playlist
 */

public class RemoveFromPlaylistTask extends AsyncTask<Void, Void, Boolean> {

    private ContentResolver resolver;
    private int audioId;
    private long playlistId;
    private Context context;
    private int position;

    public RemoveFromPlaylistTask(ContentResolver resolver,
                                  int audioId, long playlistId,
                                  Context context, int position) {

        this.resolver = resolver;
        this.audioId = audioId;
        this.playlistId = playlistId;
        this.context = context;
        this.position = position;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        final String[] cols = new String[]{
                "count(*)"
        };

        // The members URI of the playlist on external storage; both the count query and the delete
        // address it.
        final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                "external", playlistId);

        final Cursor cur = resolver.query(uri, cols, null, null, null);
        assert cur != null;
        cur.moveToFirst();
        cur.close();

        // The selection matches on audio id alone, so every row for that song in this playlist is
        // deleted, not just one position.
        resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID
                + " = " + audioId, null);
        // The result is always true, so the list update in onPostExecute always runs.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            // Every entry of the song leaves the in-memory list too, as the delete removed them all.
            for (int i = PlaylistSongAdapter.songs.size() - 1; i >= 0; i--)
                if (PlaylistSongAdapter.songs.get(i).getID() == audioId) PlaylistSongAdapter.songs.remove(i);
            ((PlaylistSongsFragment)((MainActivity)context).getCurrentFragment())
                    .songView.getAdapter().notifyDataSetChanged();
        }
    }


}
