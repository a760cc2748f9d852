/*
 * Lists the entries of one directory for a ListView file browser, keeping subdirectories plus
 * files whose names end in the given extension, or every entry when the extension is empty. The
 * names are read and sorted when the adapter is built and again on each setDirectory call, which
 * also swaps the directory used to resolve rows. getView picks an icon and arrow per entry and
 * records the entry's name and folder flag as view tags, since getItem and getItemId return no
 * data.
 */
package me.renberia.colorqq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.renberia.colorqq.R;

public class FileListAdapter extends BaseAdapter {
    /**
     * Used only to inflate rows.
     */
    private Context context;
    /**
     * Bare entry names relative to directory, in display order.
     */
    private List<String> files = new ArrayList<>();
    private String directory;
    /**
     * Suffix filter; an empty string turns filtering off.
     */
    private String extension;

    public FileListAdapter(String dir, Context context, final String ext) {
        this.directory = dir;
        this.context = context;
        this.extension = ext;
        // File.list returns null when the path is not a readable directory, which lists nothing;
        // the list is filled once and only refilled by setDirectory.
        String[] names = new File(dir).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                File file = new File(dir, filename);
                // With ext ".mp3", "song.mp3" and any folder are kept while "notes.txt" is
                // dropped; the suffix match is case-sensitive.
                return "".equals(ext) || (file.isDirectory() || filename.endsWith(ext));
            }
        });
        files.addAll(Arrays.asList(names != null ? names : new String[0]));
        // Directories first, then by name ignoring case
        Collections.sort(this.files, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareFiles((String) o1, (String) o2);
            }

            public int compareFiles(String s1, String s2) {
                File file1 = new File(directory, s1);
                File file2 = new File(directory, s2);
                if (file1.isDirectory() && file2.isFile()) {
                    return -1;
                }
                if (file1.isFile() && file2.isDirectory()) {
                    return 1;
                }

                // For example, folder "Music" sorts before "a.mp3", and "a.mp3" before "B.mp3"
                // because both names are lowercased first.
                return s1.toLowerCase().compareTo(s2.toLowerCase());
            }
        });
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the holder stored in a recycled row's tag, inflating and looking up views only
        // for new rows.
        FileViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.file_list_row, parent, false);
            holder = new FileViewHolder();
            holder.iconView = (ImageView)view.findViewById(R.id.list_icon);
            holder.arrowView = (ImageView)view.findViewById(R.id.file_list_arrow);
            holder.nameView = (TextView)view.findViewById(R.id.file_list_name);
            view.setTag(holder);
        } else {
            holder = (FileViewHolder)view.getTag();
        }

        // The name is joined with "/" to the current directory to test whether the entry is a
        // folder.
        File file = new File(directory + "/" + files.get(position));
        if (file.isDirectory()) {
            holder.iconView.setImageResource(R.drawable.ic_folder);
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            // File icons depend only on the ".mp3" or ".zip" suffix; anything else gets the
            // generic icon.
            if (file.getPath().endsWith(".mp3")) {
                holder.iconView.setImageResource(R.drawable.ic_music_note);
            } else if (file.getPath().endsWith(".zip")) {
                holder.iconView.setImageResource(R.drawable.ic_folder_zip);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_file);
            }
            // Set explicitly because a recycled row may still show a folder's arrow.
            holder.arrowView.setVisibility(View.GONE);
        }

        holder.nameView.setText(files.get(position));

        // Position data is exposed through these tags: whether the entry is a folder and its bare
        // name.
        view.setTag(R.id.tag_is_dir, file.isDirectory());
        view.setTag(R.id.tag_name, files.get(position));

        return view;
    }

    /**
     * Repeats the constructor's listing, filtering and sorting for dir, then redraws; the
     * comparator reads the field, so directory is assigned first.
     */
    public void setDirectory(final String dir) {
        directory = dir;
        files.clear();
        // A folder that cannot be listed (File.list gives null) shows as empty.
        String[] names = new File(dir).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                File file = new File(dir, filename);
                return "".equals(extension) || (file.isDirectory() || filename.endsWith(extension));
            }
        });
        files.addAll(Arrays.asList(names != null ? names : new String[0]));
        // Directories first, then by name ignoring case
        Collections.sort(this.files, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareFiles((String) o1, (String) o2);
            }

            public int compareFiles(String s1, String s2) {
                File file1 = new File(directory, s1);
                File file2 = new File(directory, s2);
                if (file1.isDirectory() && file2.isFile()) {
                    return -1;
                }
                if (file1.isFile() && file2.isDirectory()) {
                    return 1;
                }

                return s1.toLowerCase().compareTo(s2.toLowerCase());
            }
        });
        // Needed here, unlike in the constructor, because a list view may already be showing the
        // old entries.
        this.notifyDataSetChanged();
    }

    class FileViewHolder {
        ImageView iconView;
        ImageView arrowView;
        TextView nameView;
    }
}
