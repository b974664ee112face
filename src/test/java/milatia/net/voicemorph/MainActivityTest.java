/*
 * Checks the start screen under Robolectric: each test builds a fresh MainActivity and reads the
 * RecordFragment in its container, the action-bar title, the voice grid's click handling and the
 * effect grid's labels.
 */
package milatia.net.voicemorph;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs create, start and resume and makes the window visible, so the grids are laid
     * out and getChildAt returns real cells rather than null.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startShowsRecordFragmentAndItsTitle() {
        MainActivity activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecordFragment);
        assertEquals("Record", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void tapOnVoiceStoresItsPosition() {
        GridView voices = (GridView) start().findViewById(R.id.voiceGrid);
        assertEquals("Voice 3", ((TextView) voices.getChildAt(2).findViewById(R.id.VoiceName)).getText());
        // Calls the grid's item-click listener directly with position 2; no touch events are
        // involved.
        voices.performItemClick(voices.getChildAt(2), 2, 0);
        assertEquals(2, DataHolder.getInstance().getVoiceNum());
    }

    @Test
    public void effectCellsShowEffectNames() {
        GridView effects = (GridView) start().findViewById(R.id.effectGrid);
        assertEquals(3, effects.getChildCount());
        assertEquals("Reverb", ((TextView) effects.getChildAt(1).findViewById(R.id.EffectName)).getText());
    }
}
