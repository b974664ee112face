/*
 * Holds one process-wide voice number, starting at 0, in a single instance that is created eagerly
 * and returned by getInstance.
 */
package milatia.net.voicemorph;

public class DataHolder {
    private static DataHolder holder = new DataHolder();

    private int voicenum = 0;

    public int getVoiceNum() {
        return voicenum;
    }

    public void setVoiceNum(int value)
    {
        this.voicenum = value;
    }

    public  static DataHolder getInstance() {
        return holder;
    }
}
