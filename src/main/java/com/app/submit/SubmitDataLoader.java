/*
 * Loads an XML submit list and exposes its entries one at a time through a cursor. The
 * loadSubmitData overloads pass data along a chain: a file name opens a stream, the stream is read
 * fully into memory, and those bytes are parsed into document and submitList. Callers then reset
 * with fistSubmitData, check hasmoreSubmitData, read getSubmitValue and advance with
 * nextSubmitData.
 */
package com.app.submit;

import com.maxcontrol.maxsubmitdata.TmaxSubmitListDocument;
import com.calvevio.submitdata.MaxSubmitDataManagerFace;
import com.calvevio.submitdata.MaxSubmitValueFace;
import com.calvevio.util.MaxMessageResources;
import com.torvemex.util.AppConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class SubmitDataLoader implements MaxSubmitDataManagerFace {
	private MaxMessageResources messages = AppConstants.max_ResMessage;
	private TmaxSubmitListDocument document = null;
	private TmaxSubmitListDocument.TmaxSubmitList submitList = null;

	/**
	 * Zero-based cursor into the submit data array; loading new data does not reset it.
	 */
	private int index = 0;

	public SubmitDataLoader() {
	}

	public void loadSubmitData(String filename) throws Exception {
		// Try-with-resources closes the file even when parsing throws.
		try (FileInputStream fis = new FileInputStream(filename)) {
			loadSubmitData(fis);
		}
	}

	public void loadSubmitData(InputStream in) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len = 0;
		// Reads chunks of up to 1024 bytes until end of stream; the caller's stream is left open.
		while ((len = in.read(buff)) != -1) {
			baos.write(buff, 0, len);
		}
		baos.close();
		loadSubmitData(baos);
	}

	public void loadSubmitData(ByteArrayOutputStream value) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(value.toByteArray());
		try {
			document = TmaxSubmitListDocument.Factory.parse(bais);
			submitList = document.getTmaxSubmitList();
		} catch (Exception e) {
			// The message carries the parse error and the raw content, decoded by toString with
			// the platform default charset.
			throw new Exception(messages.getMessage("submit.data.loaddata",e.getMessage(), value.toString()));
		}
	}

	public void fistSubmitData() {
		this.index = 0;
	}

	public void nextSubmitData() {
		this.index++;
	}

	/**
	 * True only when a list is loaded and 0 <= index < size; with 3 entries, index 3 gives false.
	 */
	private boolean hasCurrentSubmitData() {
		if (submitList == null)
			return false;
		if (submitList.sizeOfTmaxSubmitDataArray() <= this.index)
			return false;
		if (this.index < 0)
			return false;
		return true;
	}

	public MaxSubmitValueFace getSubmitValue() {
		if (!hasCurrentSubmitData())
			return null;
		com.maxcontrol.maxsubmitdata.TmaxSubmitData td = this.submitList.getTmaxSubmitDataArray(this.index);
		return new SubmitValueWrapper(td);
	}

	/**
	 * Reports whether the cursor points at an entry, not whether another follows; with 2 entries
	 * it is true at index 0 and 1.
	 */
	public boolean hasmoreSubmitData() {
		if (!hasCurrentSubmitData())
			return false;
		return true;
	}

	public static void main(String[] args) throws Exception {
		
		try {
			SubmitDataLoader sdl = new SubmitDataLoader();
			sdl.loadSubmitData("c:\\a1.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		com.maxcontrol.maxsubmitdata.TmaxSubmitListDocument document = com.maxcontrol.maxsubmitdata.TmaxSubmitListDocument.Factory.newInstance();
		document.addNewTmaxSubmitList();
	}

}
