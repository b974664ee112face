/*
 * Holds the display name of one saved recording, without its file extension.
 */
package milatia.net.voicemorph;

public class SavedRecord {

    private String recordingName;

    public String getRecordingName() {
        return recordingName;
    }

    public void setRecordingName(String recordingName) {
        this.recordingName = recordingName;
    }

}
