package unnamed;

import java.io.Serializable;

/** A song of a music search. */
public class SongItem implements Serializable {
    private String songId;
    private String songName;
    private String singer;

    public SongItem(String songId, String songName, String singer) {
        this.songId = songId;
        this.songName = songName;
        this.singer = singer;
    }

    public String getSongId() {
        return songId;
    }

    public String getSongName() {
        return songName;
    }

    public String getSinger() {
        return singer;
    }
}
