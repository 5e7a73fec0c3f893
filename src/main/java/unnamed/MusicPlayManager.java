package unnamed;

/** Which music message is playing (its id), so that its row shows the playing state. */
public class MusicPlayManager {
    private static final MusicPlayManager instance = new MusicPlayManager();
    private String playingMsgId;

    public static MusicPlayManager getInstance() {
        return instance;
    }

    public String getPlayingMsgId() {
        return playingMsgId;
    }
}
