/*
 * Feeds an array of effect names to an AdapterView, making one activity_nrtgrid cell per name and
 * setting the cell's EffectName label to that name.
 */
package milatia.net.voicemorph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class NrtAdapter extends BaseAdapter {
    String Effects[];
    Context context;
    LayoutInflater inflator;

    public NrtAdapter(Context ApplicationContext, String[] Effects) {
        this.context = ApplicationContext;
        this.Effects = Effects;
        inflator = (LayoutInflater.from(ApplicationContext));
    }

    /**
     * The count comes straight from the array length, so a null array fails here and an empty one
     * shows no cells.
     */
    @Override
    public int getCount() {
        return Effects.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public int getItemCount() {
        return Effects.length;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // A new cell is inflated on every call and convertView is replaced rather than reused;
        // position indexes Effects directly, so it must be below Effects.length.
        convertView = inflator.inflate(R.layout.activity_nrtgrid,null);
        TextView EffectName = (TextView)convertView.findViewById(R.id.EffectName);
        EffectName.setText(Effects[position]);
        return convertView;
    }
}
