/*
 * Builds the record screen: titles it, fills one grid with voice names and one with effect names
 * from string-array resources, and records the tapped voice's position in the DataHolder
 * singleton.
 */
package milatia.net.voicemorph;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * First screen: the voices to choose from and the effects. The effects are static so that
 * SavedRecordsAdapter.stop() can release them.
 */
public class RecordFragment extends BaseFragment {

    /**
     * Static, so shared process-wide; SavedRecordsTest sets equalizer directly and expects Back
     * during playback to release it.
     */
    static Equalizer equalizer;
    static PresetReverb mReverb;
    static BassBoost mBoost;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container; attaching here as well would give the view a second parent.
        View view = inflater.inflate(R.layout.record, container, false);
        setTitle("Record");
        GridView voiceGrid = (GridView) view.findViewById(R.id.voiceGrid);
        voiceGrid.setAdapter(new SelectVoiceAdapter(getActivity(), getResources().getStringArray(R.array.voices)));
        voiceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Zero-based index into the voices array, so tapping the third cell stores 2; each
                // tap overwrites the previous choice.
                DataHolder.getInstance().setVoiceNum(position);
            }
        });
        GridView effectGrid = (GridView) view.findViewById(R.id.effectGrid);
        effectGrid.setAdapter(new NrtAdapter(getActivity(), getResources().getStringArray(R.array.effects)));
        return view;
    }
}
