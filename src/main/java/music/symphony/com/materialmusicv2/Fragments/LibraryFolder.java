/*
 * Browses the folder at MainActivity.defaultFolderPath. It lists that folder's visible
 * subdirectories and audio files, directories first, in a fast-scroll list, and shows the folder's
 * path as a horizontal breadcrumb row. onCreateView binds and colours the views and sets up the
 * breadcrumb row's layout and arrow dividers. It then calls Load only when external-storage read
 * permission is granted. Load does the file listing synchronously on the calling thread before
 * attaching both adapters.
 */
package music.symphony.com.materialmusicv2.Fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import music.symphony.com.materialmusicv2.Activities.MainActivity;
import music.symphony.com.materialmusicv2.Adapters.FolderAdapter;
import music.symphony.com.materialmusicv2.Adapters.FolderPathAdapter;
import music.symphony.com.materialmusicv2.Files.FileUtil;
import music.symphony.com.materialmusicv2.R;
import music.symphony.com.materialmusicv2.Utils.Utils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class LibraryFolder extends Fragment {

    public FolderAdapter folderAdapter;
    /**
     * Set by getFolderList to the listed folder and read by Load to build the breadcrumb path.
     */
    public File currentRootFile = null;
    @BindView(R.id.folder_path)
    public RecyclerView folderPathView;
    @BindView(R.id.emptyText)
    public TextView emptyText;
    @BindView(R.id.folder_list)
    public FastScrollRecyclerView folderView;
    @BindView(R.id.loading)
    ProgressBar loading;
    /**
     * Filled by getFolderList and handed to FolderAdapter; Load clears it first, since
     * getFolderList only appends.
     */
    public ArrayList<File> folderList;

    public LibraryFolder() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.folder_library, container, false);
        ButterKnife.bind(this, rootView);
        folderPathView.setBackgroundColor(MainActivity.colorPrimary);
        folderView.setThumbColor(MainActivity.colorAccent);
        folderView.setPopupBgColor(MainActivity.colorAccent);
        folderView.setPopupTextColor(Utils.ContrastColor(MainActivity.colorAccent));
        //initialize the folder list array
        folderList = new ArrayList<>();

        // The row is horizontal and stacked from the end, so the breadcrumb keeps its last,
        // deepest entries in view when the path is wider than the row.
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        llm.setStackFromEnd(true);
        folderPathView.setLayoutManager(llm);
        // The divider follows the row's orientation, so it is drawn between breadcrumb entries as
        // a separator.
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(
                folderPathView.getContext(),
                llm.getOrientation()
        );


        Drawable img = ContextCompat.getDrawable(getActivity(), R.drawable.ic_folder_next);
        img.setBounds(0, 0, 60, 60);
        // The arrow is tinted with the contrast colour of colorPrimary, which is the breadcrumb
        // row's background set above, so it stays visible.
        img.setColorFilter(Utils.ContrastColor(MainActivity.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        mDividerItemDecoration.setDrawable(img);

        folderPathView.addItemDecoration(mDividerItemDecoration);

        // The empty-state text colour is chosen by whether the dark theme is on.
        emptyText.setTextColor((MainActivity.isDarkThemeEnabled) ? Color.parseColor("#E0E0E0") : Color.parseColor("#212121"));

        //check permissions and load folders
        if (ContextCompat.checkSelfPermission(getActivity(),
                READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Load(getActivity());
        } else {
            loading.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Lists the default folder's entries into folderList, removes hidden entries and non-audio
     * files, then sorts what remains. An exception in the listing or filtering, such as listFiles
     * returning null for a missing or unreadable folder, is printed and empties folderList, so the
     * list shows nothing.
     */
    public void getFolderList() {
        try {
            String path = MainActivity.defaultFolderPath;
            File file = new File(path);

            currentRootFile = file;

            File[] directory_listing = file.listFiles();
            Collections.addAll(folderList, directory_listing);

            // keep visible directories and audio files only
            Iterator<File> i = folderList.iterator();
            while (i.hasNext()) {
                File s = i.next(); // must be called before you can call i.remove()

                // Hidden entries are dropped. Among visible entries, directories always stay, and
                // files stay only if FileUtil.isAudioFile accepts their path.
                if (!s.isHidden()) {
                    if (!s.isDirectory() && !FileUtil.isAudioFile(s.getAbsolutePath())) {
                        i.remove();
                    }
                } else {
                    i.remove();
                }
            }

            try {
                // Directories sort before files, and each group is ordered by lower-cased name:
                // "b.mp3", "Music", "a.mp3" becomes "Music", "a.mp3", "b.mp3". A sort failure is
                // only printed, and the filtered list is kept.
                Collections.sort(folderList, new Comparator<File>() {
                    public int compare(File a, File b) {
                        if (a.isDirectory() && b.isDirectory()) {
                            return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
                        } else if (a.isDirectory()) {
                            return -1;
                        } else if (b.isDirectory()) {
                            return 1;
                        } else {
                            return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            folderList.clear();
        }
    }

    /**
     * Runs entirely on the calling thread and, on every call, rebuilds folderList and replaces
     * both adapters.
     */
    public void Load(final Context context) {
        folderList.clear();
        folderList.trimToSize();
        getFolderList();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        folderAdapter = new FolderAdapter(folderList, context);
        folderView.setLayoutManager(mLayoutManager);
        folderView.setAdapter(folderAdapter);

        // Splitting on "/" gives one breadcrumb per segment; an absolute path such as "/a/b"
        // yields "", "a", "b", so the first entry is empty. The root itself splits into none.
        String[] folderNames = currentRootFile.getAbsolutePath().split("/");

        ArrayList<String> folderPath = new ArrayList<>();

        Collections.addAll(folderPath, folderNames);
        // An empty split gets one empty entry so the breadcrumb row still has an item.
        if (folderPath.isEmpty()) folderPath.add("");

        FolderPathAdapter folderPathAdapter = new FolderPathAdapter(folderPath, getActivity());
        folderPathView.setAdapter(folderPathAdapter);

        loading.setVisibility(View.GONE);
    }
}
