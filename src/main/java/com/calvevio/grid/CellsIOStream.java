package com.calvevio.grid;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Writes a computed grid to a stream and reads it back, in the form ReportCache keeps it in its
 * temp files (Java serialization). The streams stay open.
 */
public class CellsIOStream {
	public void write(MaxCells cells, OutputStream out) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(cells);
		oos.flush();
	}

	public MaxCells read(InputStream in) throws Exception {
		return (MaxCells) new ObjectInputStream(in).readObject();
	}
}
