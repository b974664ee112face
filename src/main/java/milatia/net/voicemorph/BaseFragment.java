/*
 * Lets a fragment set the host's toolbar title: onAttach keeps the host as a ToolBarTitleListener,
 * and setTitle passes the title to it, so setTitle works only after attachment.
 */
package milatia.net.voicemorph;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment  {
    private ToolBarTitleListener toolBarTitleListener;

 @Override
 public void onAttach(Context context) {
 super.onAttach(context);
 toolBarTitleListener = (ToolBarTitleListener) context;
 }

 public void setTitle(String title) {
 toolBarTitleListener.setToolBarTitle(title);
 }

    public interface ToolBarTitleListener {
        void setToolBarTitle(String title);
    }
}
