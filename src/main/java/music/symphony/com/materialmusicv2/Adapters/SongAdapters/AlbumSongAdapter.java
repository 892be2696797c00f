/*
 * Lists an album's tracks as rows of track number, title, minutes:seconds length and file path,
 * inflating a dark or light row layout according to MainActivity.isDarkThemeEnabled. Row text
 * comes from albumSongs, while taps pass songs and the same adapter position onward, so both lists
 * must share order and length. A row tap plays songs from that position through
 * Controller.playSongList; the overflow button and a long press open MainActivity's song menu. The
 * context must be a MainActivity.
 */
package music.symphony.com.materialmusicv2.Adapters.SongAdapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import java.util.ArrayList;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Controller.Controller;
import music.symphony.com.materialmusicv2.Objects.AlbumSong;
import music.symphony.com.materialmusicv2.Objects.Song;
import music.symphony.com.materialmusicv2.R;

public class AlbumSongAdapter extends RecyclerView.Adapter<AlbumSongAdapter.ViewHolder> {

  /**
   * Both lists are stored as passed, not copied, so the caller and this adapter share them.
   */
  public ArrayList<AlbumSong> albumSongs;
  public ArrayList<Song> songs;
  private Context context;

  /**
   * Last animated position; -1 lets the first bound row animate as moving down the list.
   */
  private int lastPosition = -1;

  public AlbumSongAdapter(ArrayList<AlbumSong> thealbumsongs, ArrayList<Song> songs,
                          Context context) {
    albumSongs = thealbumsongs;
    this.songs = songs;
    this.context = context;
  }

  @Override
  public AlbumSongAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

    View view = LayoutInflater.from(viewGroup.getContext()).inflate((MainActivity.isDarkThemeEnabled)
        ? R.layout.album_songs_item_dark : R.layout.album_songs_item_light, viewGroup, false);
    return new ViewHolder(view);
  }

  @Override
  public void onViewDetachedFromWindow(final AlbumSongAdapter.ViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    holder.itemView.clearAnimation();
  }

  @Override
  public void onBindViewHolder(final AlbumSongAdapter.ViewHolder viewHolder, int i) {
    try {
      AlbumSong currSong = albumSongs.get(i);
      String dur, dursec;
      Long tdur, durs;
      int n;

      dur = currSong.getDuration();
      tdur = Long.parseLong(dur);
      // The length is treated as milliseconds: 215432 loses its remainder to 215000 and becomes
      // 215 s; 215 % 60 = 35 seconds and (215 - 35) / 60 = 3 minutes, shown as "3:35".
      tdur = (tdur - tdur % 1000) / 1000;
      durs = tdur % 60;
      // Seconds under 10 get a leading zero, so 5 shows as "05".
      if (durs >= 10) {
        dursec = durs.toString();
      } else {
        dursec = "0" + durs.toString();
      }
      tdur = (tdur - durs) / 60;

      dur = currSong.getNum();
      n = Integer.parseInt(dur);
      // Keeps only the last three digits, so 1005 shows as "5" and 2000 leaves "0", which the next
      // check turns into "-".
      dur = String.valueOf(n % 1000);

      if (dur.equals("0")) {
        dur = "-";
      }

      viewHolder.songnum.setText(dur);
      viewHolder.songname.setText(currSong.getTrack());
      viewHolder.songdur.setText(Long.toString(tdur) + ":" + dursec);
      viewHolder.songdata.setText(currSong.getPath());

      // A row at a higher position than the last animated one slides with up_from_bottom, a lower
      // one with down_from_top, and rebinding the same position doesn't replay.
      if (!MainActivity.disableScrollingAnimations &&
          viewHolder.getAdapterPosition() != lastPosition) {
        Animation animation = AnimationUtils
            .loadAnimation(context, (viewHolder.getAdapterPosition() > lastPosition)
                ? R.anim.up_from_bottom
                : R.anim.down_from_top);
        lastPosition = viewHolder.getAdapterPosition();
        viewHolder.itemView.startAnimation(animation);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // A missing or non-numeric length or number shows as "-", over the row's earlier song.
      viewHolder.songnum.setText("-");
      viewHolder.songname.setText(albumSongs.get(i).getTrack());
      viewHolder.songdur.setText("-");
      viewHolder.songdata.setText(albumSongs.get(i).getPath());
    }
  }

  @Override
  public int getItemCount() {
    return albumSongs.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.track_num)
    TextView songnum;
    @BindView(R.id.track_name)
    TextView songname;
    @BindView(R.id.track_duration)
    TextView songdur;
    @BindView(R.id.track_data)
    TextView songdata;
    @BindView(R.id.menu_overflow)
    ImageButton menu;

    public ViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }

    @OnClick({R.id.relativeLayout, R.id.menu_overflow})
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.relativeLayout:
          Controller.playSongList((Activity) context, songs, getAdapterPosition());
          break;
        // The third argument is 0 here and 1 in ArtistSongAdapter.
        case R.id.menu_overflow:
          ((MainActivity) context).showBottomMenuForSongs(songs, getAdapterPosition(), 0);
          break;

        default:
          break;
      }
    }

    @OnLongClick(R.id.relativeLayout)
    public boolean onLongClick() {
      // A long press acts like a tap on the overflow button, and returning true consumes it.
      menu.callOnClick();
      return true;
    }
  }
}
