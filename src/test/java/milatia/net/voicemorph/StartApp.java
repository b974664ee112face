/*
 * start() fills the storage folder and then drives the activity, calling show() for the record
 * screen and again once idling the main looper has run the menu's transaction. show() prints the
 * action-bar title, then print() walks the container's view tree depth-first, printing each
 * TextView's text; finally the whole decor view is drawn into a bitmap and saved as PNG.
 */
package milatia.net.voicemorph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command, not a test (its name keeps it out of the test run): copies the .wav files of
 * the folder -Drecordings=DIR into "Voice Magic" on external storage, starts the app in Robolectric,
 * opens Saved Records from the options menu, and prints and draws each screen to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Voice Magic");
        // With no property the working directory is scanned; listFiles returns null when the path
        // is not a readable directory, and the loop then treats it as empty.
        File[] recordings = new File(System.getProperty("recordings", ".")).listFiles();
        for (File recording : recordings != null ? recordings : new File[0]) {
            if (recording.getName().endsWith(".wav")) {
                folder.mkdirs();
                // Files.copy without options throws FileAlreadyExistsException if the folder
                // already holds a file of that name.
                Files.copy(recording.toPath(), new File(folder, recording.getName()).toPath());
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity, "record");
        shadowOf(activity).clickMenuItem(R.id.savedRecords);
        shadowOf(getMainLooper()).idle();
        show(activity, "saved_records");
    }

    private void show(MainActivity activity, String name) throws IOException {
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        print(activity.findViewById(R.id.container));
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException on a zero width or height, so this relies
        // on setup() having laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream throws FileNotFoundException if
        // target/ does not exist.
        FileOutputStream out = new FileOutputStream("target/" + name + ".png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   drawn to target/" + name + ".png");
    }

    private void print(View view) {
        if (view instanceof TextView) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
