// Stand-in for ringdroid's CheapAMR (com.ringdroid.soundfile), which no registry serves: reads an AMR-NB file's frames.
package com.ringdroid.soundfile;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Counts an AMR-NB file's frames as ringdroid does: 40 samples at 8 kHz (5 ms) each, four per 20 ms AMR frame. */
public class CheapAMR {

	// Payload bytes of each AMR-NB frame type (after the one-byte frame header).
	private static final int[] FRAME_BYTES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	private int numFrames;

	public void ReadFile(File file) throws FileNotFoundException, IOException {
		numFrames = 0;
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			byte[] magic = new byte[6];
			in.readFully(magic);
			if (!"#!AMR\n".equals(new String(magic, "US-ASCII"))) {
				throw new IOException("not an AMR-NB file");
			}
			while (true) {
				int header;
				try {
					header = in.readUnsignedByte();
				} catch (EOFException e) {
					break;
				}
				int size = FRAME_BYTES[(header >> 3) & 0x0F];
				if (in.skipBytes(size) < size) {
					break;
				}
				numFrames += 4;
			}
		} finally {
			in.close();
		}
	}

	public int getNumFrames() {
		return numFrames;
	}
}
