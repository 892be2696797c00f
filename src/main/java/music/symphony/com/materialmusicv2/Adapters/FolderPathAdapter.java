/*
 * Shows a folder's absolute path as a list of path segments, one item per segment, with the empty
 * first segment labelled Root. Tapping a segment rebuilds the path up to that segment and lists
 * its visible subfolders and audio files, folders first and then by lower-cased name. It hands
 * that list to the library folder view through MainActivity's libraryFragment and records the
 * folder as currentRootFile. The same tap replaces this adapter with a new FolderPathAdapter for
 * the chosen folder, so each instance shows one fixed path. The context must be a MainActivity,
 * because the click handler casts it.
 */
package music.symphony.com.materialmusicv2.Adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Files.FileUtil;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

public class FolderPathAdapter extends RecyclerView.Adapter<FolderPathAdapter.ViewHolder> {

    /**
     * A copy of the list passed in, so later changes to the caller's list don't change the
     * segments shown.
     */
    private ArrayList<String> folderPath;
    private Context context;
    /**
     * Position of the last animated item; -1 means none yet, so the first bound item counts as
     * moving forward.
     */
    private int lastPosition = -1;


    public FolderPathAdapter(ArrayList<String> theFolderPath, Context context) {
        folderPath = new ArrayList<>(theFolderPath);
        this.context = context;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView folderPathSplit;

        public ViewHolder(View view) {
            super(view);

            RelativeLayout relativeLayout = view.findViewById(R.id.relativeLayout);

            folderPathSplit = relativeLayout.findViewById(R.id.folderPathSplit);

            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String path = "";

                    // Joins segments 0 through the tapped index, each with a leading slash: for
                    // ["", "sdcard", "Music"] and a tap on index 2 this gives "//sdcard/Music",
                    // which File normalizes to /sdcard/Music, and a tap on Root gives "/".
                    for (int i = 0; i <= getAdapterPosition(); i++) {
                        path += "/" + folderPath.get(i);
                    }

                    File file = new File(path);
                    // Taps whose rebuilt path is not a directory do nothing.
                    if (file.isDirectory()) {

                        ArrayList<File> folderList = new ArrayList<File>();
                        try {
                            // listFiles returns null for a folder it cannot read;
                            // Collections.addAll then throws, and the catch turns that into an
                            // empty listing.
                            File[] files = file.listFiles();
                            Collections.addAll(folderList, files);

                            Iterator<File> i = folderList.iterator();
                            while (i.hasNext()) {
                                File s = i.next();

                                // Hidden entries are dropped; of the visible ones, folders are
                                // kept, and files are kept only if FileUtil.isAudioFile accepts
                                // their path.
                                if (!s.isHidden()) {
                                    if (!s.isDirectory() && !FileUtil.isAudioFile(s.getAbsolutePath())) {
                                        i.remove();
                                    }
                                } else {
                                    i.remove();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            folderList.clear();
                        }
                        try {
                            // Folders sort before files, and each group sorts by lower-cased name:
                            // dirs "Zed" and "alpha" plus file "Beta.mp3" order as alpha, Zed,
                            // Beta.mp3.
                            Collections.sort(folderList, new Comparator<File>() {
                                @Override
                                public int compare(File item, File another) {
                                    if (item.isDirectory() && another.isDirectory()) {
                                        return item.getName().toLowerCase().compareTo(another.getName().toLowerCase());
                                    } else {
                                        if (item.isDirectory()) {
                                            return -1;
                                        } else if (another.isDirectory()) {
                                            return +1;
                                        } else {
                                            return item.getName().toLowerCase().compareTo(another.getName().toLowerCase());
                                        }
                                    }


                                }
                            });
                        } catch (Exception e) { e.printStackTrace();}


                        ((MainActivity)context).libraryFragment.libraryFolder.currentRootFile = file;

                        // Gives the library folder view a new FolderAdapter and layout manager for
                        // the tapped folder.
                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                        ((MainActivity)context).libraryFragment.libraryFolder.folderAdapter = new FolderAdapter(folderList, context);
                        ((MainActivity)context).libraryFragment.libraryFolder.folderView.setLayoutManager(mLayoutManager);
                        ((MainActivity)context).libraryFragment.libraryFolder.folderView.setAdapter(((MainActivity)context).libraryFragment.libraryFolder.folderAdapter);

                        // Splitting an absolute path on "/" yields an empty first segment, which
                        // onBindViewHolder shows as "Root"; the root itself splits into none.
                        String[] pathParts = file.getAbsolutePath().split("/");
                        ArrayList<String> folderPath = new ArrayList<>();
                        Collections.addAll(folderPath, pathParts);
                        // Adding "" for the root path gives the new path list a single Root item
                        // instead of none.
                        if (folderPath.isEmpty()) folderPath.add("");

                        // The new adapter replaces this one, so the segment row now ends at the
                        // tapped folder.
                        FolderPathAdapter folderPathAdapter = new FolderPathAdapter(folderPath, context);
                        ((MainActivity)context).libraryFragment.libraryFolder.folderPathView.setAdapter(folderPathAdapter);
                    }
                }
            });

        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public FolderPathAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.folder_path_layout, parent, false);

        // create ViewHolder
        FolderPathAdapter.ViewHolder viewHolder = new FolderPathAdapter.ViewHolder(itemLayoutView);
        return viewHolder;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // An empty segment comes from the leading slash of an absolute path.
        if (folderPath.get(viewHolder.getAdapterPosition()).equals("")) {
            viewHolder.folderPathSplit.setText("Root");
        } else {
            viewHolder.folderPathSplit.setText(folderPath.get(viewHolder.getAdapterPosition()));
        }
        // The text colour is derived from MainActivity.colorPrimary through Utils.ContrastColor.
        viewHolder.folderPathSplit.setTextColor(Utils.ContrastColor(MainActivity.colorPrimary));


        // Animates only when the position differs from the last animated one: a higher position
        // uses left_from_right, a lower one right_from_left, and rebinding the same position does
        // not replay.
        if (!MainActivity.disableScrollingAnimations && viewHolder.getAdapterPosition() != lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, (viewHolder.getAdapterPosition() > lastPosition)
                    ? R.anim.left_from_right
                    : R.anim.right_from_left);
            viewHolder.itemView.startAnimation(animation);
            lastPosition = viewHolder.getAdapterPosition();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return folderPath.size();
    }

    @Override
    public void onViewDetachedFromWindow(final FolderPathAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running slide so a detached view doesn't come back mid-animation.
        holder.itemView.clearAnimation();
    }

}
