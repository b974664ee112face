/*
 * Shows the recordings in the external "Voice Magic" folder as a list. onCreateView sets the
 * toolbar title, builds a SavedRecordsAdapter, attaches it to a vertical RecyclerView with
 * dividers, and then fills it once from getFileNames. onDetach stops any playback through the
 * adapter.
 */
package milatia.net.voicemorph;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SavedRecordsFragment extends BaseFragment {

    private SavedRecordsAdapter savedRecordsAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.saved_record, container, false);
        // This relies on onAttach having already stored the host as the title listener, which
        // holds by the time onCreateView runs.
        setTitle("Saved Records");
        // A new adapter also resets the shared static record list, so each view creation rebuilds
        // the list from disk instead of appending to the old one.
        savedRecordsAdapter = new SavedRecordsAdapter();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Fixed size tells the RecyclerView that item changes do not alter its own size, so it can
        // skip relayout of itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(savedRecordsAdapter);
        recyclerView.invalidate();
        updateList();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any track still playing when the fragment leaves its host; the adapter is set only
        // in onCreateView, so a view must have been created.
        savedRecordsAdapter.stop();
    }

    /**
     * getFileNames is called twice here. A null result (folder absent or unreadable) leaves the
     * list empty.
     */
    private void updateList() {
        List<SavedRecord> savedRecordList = new ArrayList<>();
        if (getFileNames() != null) {
            String[] recordingList = getFileNames();
            // Each name becomes one SavedRecord; the adapter adds ".wav" back when playing,
            // deleting or sharing it.
            for (int i = 0; i < recordingList.length; i++) {
                SavedRecord savedRecord = new SavedRecord();
                savedRecord.setRecordingName(recordingList[i]);
                savedRecordList.add(savedRecord);
            }
            savedRecordsAdapter.updateRecyclerView(savedRecordList);
        }
    }

    /**
     * Returns null when the folder does not exist or cannot be listed. Otherwise returns sorted
     * names cut at the last dot, e.g. "take.1.wav" becomes "take.1".
     */
    public String[] getFileNames() {
        File root = Environment.getExternalStorageDirectory();

        File baseDir = new File(root.getAbsolutePath() + "/Voice Magic");
        String[] inFiles;
        if (!baseDir.exists())
            return null;
        else {
            inFiles = baseDir.list();
            if (inFiles == null)
                return null;
            // Names are sorted before the extension is cut, so the order follows the full file
            // names.
            if (inFiles.length > 0) {
                Arrays.sort(inFiles);
            }

            // strip the file extension
            for (int i = 0; i < inFiles.length; i++) {
                int ch = inFiles[i].lastIndexOf('.');

                // Names without a dot are kept whole, and a name that starts with its only dot,
                // such as ".nomedia", becomes empty.
                if (ch >= 0) {
                    inFiles[i] = inFiles[i].substring(0, ch);
                }
            }
        }
        return inFiles;
    }
}
