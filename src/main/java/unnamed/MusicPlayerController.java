package unnamed;

/** The music player's state, as MusicService's broadcasts tell it. */
public class MusicPlayerController {
    public enum State { PREPARING, BUFFERING, PLAYING, STOPED, ERROR }

    public static class Player {
        public State state = State.STOPED;
    }

    private static final MusicPlayerController instance = new MusicPlayerController();
    public final Player player = new Player();

    public static MusicPlayerController getInstance() {
        return instance;
    }
}
