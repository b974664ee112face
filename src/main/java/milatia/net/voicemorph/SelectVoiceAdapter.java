/*
 * Feeds an array of voice names to an AdapterView, making one activity_gridview cell per name and
 * setting its VoiceName label to that name.
 */
package milatia.net.voicemorph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class SelectVoiceAdapter extends BaseAdapter {
    String Voices[];
    Context context;
    LayoutInflater inflator;

    public SelectVoiceAdapter(Context ApplicationContext, String[] Voices) {
        this.context = ApplicationContext;
        this.Voices = Voices;
        inflator = (LayoutInflater.from(ApplicationContext));
    }

    @Override
    public int getCount() {
        return Voices.length;
    }

    /**
     * getItem and getItemId carry no per-row data: they return null and 0 for every position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public int getItemCount() {
        return Voices.length;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // A new cell is inflated on each call, ignoring convertView, and with a null parent the
        // layout's root params are not applied; position must be below Voices.length.
        convertView = inflator.inflate(R.layout.activity_gridview,null);
        TextView VoiceName = (TextView)convertView.findViewById(R.id.VoiceName);
        VoiceName.setText(Voices[position]);
        return convertView;
    }
}
